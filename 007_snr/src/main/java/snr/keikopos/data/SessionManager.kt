package snr.keikopos.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity


/**
 * The session of this program: who is logged in, the licence, and the settings the screens read.
 * Each value is snapshot state, so screens keyed on it recompose, and each stored value is written
 * through to [AppSettingService].
 */
class SessionManager {
    private val setting = AppSettingService()

    companion object {
        @get:JvmName("sessionInstance")
        val instance: SessionManager by lazy { SessionManager() }

        fun getInstance(): SessionManager = instance
    }

    private val tersimpanSemua = mutableListOf<Tersimpan>()

    /**
     * A value kept under [key] in the settings store.
     */
    private inner class Tersimpan(val key: String) : ReadWriteProperty<Any?, String?> {
        var nilai by mutableStateOf(setting.getItem(key))
        fun muat() { nilai = setting.getItem(key) }
        override fun getValue(thisRef: Any?, property: KProperty<*>) = nilai
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            nilai = value
            setting.setItem(key, value)
        }
    }

    private fun tersimpan(key: String) = Tersimpan(key).also { tersimpanSemua += it }

    /** Reads every stored value again, as after a reset or a switch of tenant. */
    fun refreshLocalData() = tersimpanSemua.forEach { it.muat() }


    var id by tersimpan("UID")
    var userId by tersimpan("userId")
    var userName by tersimpan("user_name")
    var level by tersimpan("level")
    var keikoToken by tersimpan("keiko_token")
    var rememberedUserName by tersimpan("rememberedUserName")
    var rememberedPassword by tersimpan("rememberedPassword")
    var rememberMeUser: Boolean
        get() = rememberMeUserTeks == "true"
        set(v) { rememberMeUserTeks = v.toString() }
    private var rememberMeUserTeks by tersimpan("isRememberMeUser")

    var muEmail by tersimpan("muEmail")
    var muType by tersimpan("muType")
    var muExpired by tersimpan("muExpired")
    var muRegistered by tersimpan("muRegistered")
    var jwtToken by tersimpan("jwt_token")

    /**
     * The access rights of the logged-in user; held for this run only.
     */
    var currentHakAkses by mutableStateOf<HakAksesEntity?>(null)

    var themeOption: String
        get() = themeOptionTersimpan ?: "light"
        set(v) { themeOptionTersimpan = v }
    private var themeOptionTersimpan by tersimpan("theme_option")

    var operationMode: String
        get() = operationModeTersimpan ?: "CLOUD_VPS"
        set(v) { operationModeTersimpan = v }
    private var operationModeTersimpan by tersimpan("operation_mode")

    var localServerIp: String
        get() = localServerIpTersimpan ?: ""
        set(v) { localServerIpTersimpan = v }
    private var localServerIpTersimpan by tersimpan("local_server_ip")

    /**
     * Root of the sync server in CLOUD_VPS mode; unset, [snr.keikopos.services.BaseUrl] uses its default.
     */
    var cloudServerUrl by tersimpan("cloud_server_url")

    var deviceId: String
        get() = deviceIdTersimpan ?: ""
        set(v) { deviceIdTersimpan = v }
    private var deviceIdTersimpan by tersimpan("device_id")

    var hardwareId: String
        get() = hardwareIdTersimpan ?: ""
        set(v) { hardwareIdTersimpan = v }
    private var hardwareIdTersimpan by tersimpan("hardware_id")

    /** "K1" until a terminal ID is stored. */
    var terminalId: String
        get() = terminalIdTersimpan ?: "K1"
        set(v) { terminalIdTersimpan = v }
    private var terminalIdTersimpan by tersimpan("Terminal_ID")

    /** The location code; "TK" (the store) until one is stored. */
    var lokasi: String
        get() = lokasiTersimpan ?: "TK"
        set(v) { lokasiTersimpan = v }
    private var lokasiTersimpan by tersimpan("Lokasi")

    var desktopSidebarExpanded: Boolean
        get() = desktopSidebarExpandedTeks != "false"
        set(v) { desktopSidebarExpandedTeks = v.toString() }
    private var desktopSidebarExpandedTeks by tersimpan("desktop_sidebar_expanded")

    var storeName by tersimpan("store_name")
    var storeAddress by tersimpan("store_address")
    var storePhone by tersimpan("store_phone")
    var storeNpwp by tersimpan("store_npwp")

    /**
     * The company of the tenant; its id is the session's id.
     */
    var currentPerusahaan by mutableStateOf<PerusahaanEntity?>(null)
        private set

    fun saveCurrentPerusahaan(perusahaan: PerusahaanEntity) {
        currentPerusahaan = perusahaan
        id = perusahaan.id
    }

    /** Reads the company of the session's id again from the database. */
    suspend fun refreshPerusahaan() {
        val perusahaanId = id ?: return
        RepositoryHelper.perusahaanRepository.getPerusahaanById(perusahaanId).getOrThrow()
            ?.let { saveCurrentPerusahaan(it) }
    }

    /**
     * The look of the screens; "glass" chooses the WinUI glass style.
     */
    var styleVariant by tersimpan("style_variant")

    /** Pickers may take several items at once; off until set. */
    var multiSelect: Boolean
        get() = multiSelectTeks == "true"
        set(v) { multiSelectTeks = v.toString() }
    private var multiSelectTeks by tersimpan("multi_select")

    /** The item picker shows each item's stock per location; on until set off. */
    var tampilkanStokPencarian: Boolean
        get() = tampilkanStokPencarianTeks != "false"
        set(v) { tampilkanStokPencarianTeks = v.toString() }
    private var tampilkanStokPencarianTeks by tersimpan("tampilkan_stok_pencarian")
    /** Rupiah per point of the member programme; 0 while points are off. */
    var pointKonversi: Double
        get() = pointKonversiTeks?.toDoubleOrNull() ?: 0.0
        set(v) { pointKonversiTeks = v.toString() }
    private var pointKonversiTeks by tersimpan("point_konversi")

    /** Whether the item form may change opening stock ([StokAwalStatus]). */
    var stokAwalStatus by tersimpan("stok_awal_status")
}

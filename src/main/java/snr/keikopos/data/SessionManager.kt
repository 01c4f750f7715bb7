package snr.keikopos.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.models.ReceiptFormat
import snr.keikopos.shared.hpp.MetodeHpp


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
    /** The primary colour of the colour scheme ("#RRGGBB"); unset, the scheme's own. */
    var primaryColor by tersimpan("primary_color")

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

    /** A stored text, [awal] until one is stored. */
    private fun teks(key: String, awal: String = "") = object : ReadWriteProperty<Any?, String> {
        val t = tersimpan(key)
        override fun getValue(thisRef: Any?, property: KProperty<*>) = t.nilai ?: awal
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) = t.setValue(thisRef, property, value)
    }

    /** A stored switch, off until set. */
    private fun saklar(key: String) = object : ReadWriteProperty<Any?, Boolean> {
        val t = tersimpan(key)
        override fun getValue(thisRef: Any?, property: KProperty<*>) = t.nilai.equals("true", ignoreCase = true)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) = t.setValue(thisRef, property, value.toString())
    }

    // The settings of the settings screen, under the keys AppSettingService reads.
    var layoutMode by teks("layout_mode")
    var multiLokasi by saklar("multi_lokasi")
    var printerName by teks("PrinterType")
    var barcodePrinterName by teks("BarcodePrinterType")
    var printerWidth by teks("printer_width", "58")
    var printerSupportAutocut by saklar("PrinterSupportAutocut")
    var barcodePrinterWidth by teks("barcode_printer_width", "58")
    var fakturPrinterName by teks("FakturPrinterType")
    var fakturCpl by teks("faktur_cpl", "84")
    var notaTitipPrinter by teks("nota_titip_printer", "POS")
    var pph23Rate by teks("pph23_rate", "2.0")
    var manualPrice by saklar("ManualPrice")
    var sellBelowLowest by saklar("SellBelowLowest")
    var jualStokKosong by teks("JualStokKosong", "IZINKAN")
    var flexiblePrice by saklar("FlexiblePrice")
    var wajibSalesOrder by saklar("wajib_sales_order")
    var peringatanPiutang by saklar("peringatan_piutang")
    var autoQty by saklar("AutoQty")
    var autoSatuan by saklar("AutoSatuan")
    var autoDisc by saklar("AutoDisc")
    var bukaMalam by saklar("BukaMalam")
    var supportCashDrawer by saklar("support_cash_drawer")
    var cashDrawerOpenWithoutPrint by saklar("cash_drawer_open_without_print")
    var supportPoleDisplay by saklar("support_pole_display")
    var poleDisplayComPort by teks("pole_display_com_port")

    var hppMetode: MetodeHpp
        get() = MetodeHpp.dariKode(hppMetodeTeks)
        set(v) { hppMetodeTeks = v.kode }
    private var hppMetodeTeks by tersimpan("hpp_metode")

    var voidSupervisorLimit: Double
        get() = voidSupervisorLimitTeks?.toDoubleOrNull() ?: 0.0
        set(v) { voidSupervisorLimitTeks = v.toString() }
    private var voidSupervisorLimitTeks by tersimpan("void_supervisor_limit")

    /** The receipt layout; POS until one is stored. */
    var printerFormat: ReceiptFormat
        get() = ReceiptFormat.entries.firstOrNull { it.name == printerFormatTeks } ?: ReceiptFormat.POS
        set(v) { printerFormatTeks = v.name }
    private var printerFormatTeks by tersimpan("receipt_format")

    var pulsaUpsell by teks("pulsaUpsell")
    var postpaidUpsell by teks("postpaidUpsell")
    var plnUpsell by teks("plnUpsell")
    var etollUpsell by teks("etollUpsell")
    var dataUpsell by teks("dataUpsell")
    var gameUpsell by teks("gameUpsell")
    var voucherUpsell by teks("voucherUpsell")
    var pgnUpsell by teks("pgnUpsell")
    var emeteraiUpsell by teks("emeteraiUpsell")
    var otherUpsell by teks("otherUpsell")

    /** The PPOB provider's (IAK) credentials. */
    var iakPhone by tersimpan("iak_phone")
    var iakApiKey by tersimpan("iak_api_key")

    /** The OCR provider of the purchase scan. */
    var ocrApiKey by teks("ocr_api_key")
    var ocrModel by teks("ocr_model")
    var ocrProviders by teks("ocr_providers")
    var ocrBaseUrl by teks("ocr_base_url")

    /** Clears every value this session stores. */
    fun clear() = tersimpanSemua.forEach { it.nilai = null; setting.setItem(it.key, null) }
}

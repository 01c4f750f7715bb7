package snr.keikopos.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import snr.keikopos.db.entities.HakAksesEntity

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

    /**
     * A value kept under [key] in the settings store.
     */
    private fun tersimpan(key: String) = object : ReadWriteProperty<Any?, String?> {
        var nilai by mutableStateOf(setting.getItem(key))
        override fun getValue(thisRef: Any?, property: KProperty<*>) = nilai
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            nilai = value
            setting.setItem(key, value)
        }
    }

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

    var terminalId: String
        get() = terminalIdTersimpan ?: "K1"
        set(v) { terminalIdTersimpan = v }
    private var terminalIdTersimpan by tersimpan("Terminal_ID")

    /**
     * The look of the screens; "glass" chooses the WinUI glass style.
     */
    var styleVariant by tersimpan("style_variant")
}

/*
 * Keeps the POS app's settings in a key-value Settings store, scoping most keys to the current
 * tenant while leaving per-machine keys shared by every tenant on the device. Every accessor
 * passes its key through kunci(), which takes the tenant from tenantPaksa or else from
 * pemasokTenant, and turns a key like store_name into t:tenant|store_name. Reads look at the
 * scoped key first and then at the unscoped global key. Typed reads and writes try the store's
 * native boolean or double calls and fall back to strings when those throw. The tenant supplier,
 * the forced tenant and the inheritance switch live in the companion, so every instance shares
 * them.
 */
package snr.keikopos.data

import com.russhwolf.settings.Settings
import snr.keikopos.getSettings
import snr.keikopos.hardware.LabelLayoutSettings
import snr.keikopos.hardware.LabelSize
import snr.keikopos.hardware.PriceLabelLayoutSettings
import snr.keikopos.services.BaseUrl

/**
 * The store defaults to whatever getSettings() returns. Two instances built over the same store
 * see the same values, because scoping state is held in the companion rather than per instance.
 */
class AppSettingService(private val settings: Settings = getSettings()) {

    companion object {
        /**
         * Text returned by notaTitipFooter when no footer has been stored for the active scope.
         */
        const val DEFAULT_NOTA_TITIP_FOOTER: String =
            "Barang titipan tetap milik Toko sampai ada serah terima kembali. " +
            "Mohon periksa jumlah & kondisi saat menerima."

        /**
         * Supplies the tenant whenever tenantPaksa is null or blank. The default returns null,
         * which leaves every key unscoped until the supplier is replaced. Its result is trimmed
         * and lowercased later, in kunciTerskope.
         */
        @kotlin.concurrent.Volatile
        var pemasokTenant: () -> String? = { null }

        private const val PREFIX_TENANT = "t:"

        /**
         * Keys in this set are never prefixed, so every tenant on the machine shares one value for
         * each of them. The tenant bookkeeping keys (tenant_aktif, tenant_dikenal) are in the set,
         * so the choice of tenant is not itself scoped by tenant.
         */
        private val KUNCI_PER_MESIN = setOf(
            "theme_option", "primary_color", "style_variant", "layout_mode",
            "desktop_zoom", "desktop_density", "desktop_sidebar_expanded",
            "Terminal_ID",
            "PrinterType", "printer_width",
            "FakturPrinterType", "faktur_cpl",
            "KitchenPrinterName",
            "BarcodePrinterType", "barcode_printer_width",
            "barcode_label_size", "barcode_printer_mode", "barcode_label_gap_mm",
            "price_label_printer", "price_label_paper_mm", "price_label_print_method", "price_label_layout",
            "price_label_image_size",
            "PrinterSupportRaw", "PrinterSupportBitmap", "PrinterSupportAutocut",
            "nota_titip_printer",
            "surat_pesanan_format",
            "support_cash_drawer", "cash_drawer_open_without_print",
            "support_pole_display", "pole_display_com_port",
            "device_id", "hardware_id",
            "operation_mode", "local_server_ip", "cloud_server_url", "enable_debug_log",
            "sync_tarik_terakhir", "sync_kirim_terakhir",
            "hide_versi_aplikasi_lainnya",
            "tenant_aktif", "tenant_dikenal", "tenant_jendela",
            "support_token", "support_sampai", "support_tenant",
            "support_email", "support_password",
        )

        /**
         * Families of per-machine keys matched by prefix, for example barcode_layout_ followed by
         * a size key.
         */
        private val AWALAN_PER_MESIN = listOf(
            "barcode_layout_", "price_label_image_layout_", "desktop_grid_layout_",
        )

        /**
         * When non-blank after trimming, this overrides pemasokTenant for every instance.
         */
        @kotlin.concurrent.Volatile
        var tenantPaksa: String? = null

        /**
         * When true, getItem returns null for a missing scoped key instead of inheriting the
         * global value. getBooleanItem and getDecimalItem do not read this flag and still fall
         * back to the global key.
         */
        @kotlin.concurrent.Volatile
        var tanpaWarisanGlobal: Boolean = false

        // Per-machine keys stay unscoped; all other keys are prefixed with the tenant.
        private fun kunciTerskope(key: String, tenant: String?): String {
            if (key in KUNCI_PER_MESIN) return key
            if (AWALAN_PER_MESIN.any { key.startsWith(it) }) return key
            val t = tenant?.trim()?.lowercase()
            if (t.isNullOrEmpty()) return key
            return "$PREFIX_TENANT$t|$key"
        }
    }

    /**
     * Only tenantPaksa is trimmed here; the supplier's result is normalised later by
     * kunciTerskope.
     */
    private fun tenantSekarang(): String? {
        tenantPaksa?.let { if (it.trim().isNotEmpty()) return it.trim() }
        return pemasokTenant()
    }

    /**
     * Returns the physical key actually read or written for the current tenant.
     */
    fun kunci(key: String): String = kunciTerskope(key, tenantSekarang())

    /**
     * Passing null removes only the scoped key. Any global value under the raw key remains, so a
     * later getItem can inherit it again unless tanpaWarisanGlobal is set.
     */
    fun setItem(key: String, value: String?) {
        val k = kunci(key)
        if (value == null) {
            settings.remove(k)
        } else {
            settings.putString(k, value)
        }
    }

    // Falls back to the unscoped (global) value unless inheritance is disabled.
    fun getItem(key: String): String? {
        val k = kunci(key)
        // With tenant a and key store_name, this reads t:a|store_name first. It falls to the plain
        // store_name only when the key was actually scoped (k != key).
        bacaString(k)?.let { return it }
        if (k != key && !tanpaWarisanGlobal) return bacaString(key)
        return null
    }

    /**
     * If getStringOrNull throws, the value is read again through getString, with the marker as
     * default, and the marker is mapped back to null. A stored value equal to the marker text
     * therefore reads as null.
     */
    private fun bacaString(k: String): String? = try {
        settings.getStringOrNull(k)
    } catch (e: Throwable) {
        val marker = "__KEIKO_POS__NULL__MARKER__"
        val v = settings.getString(k, marker)
        if (v == marker) null else v
    }

    /**
     * The fallback passes the raw key to setItem, which scopes it again. The value ends up under
     * the same scoped key, stored as the string true or false.
     */
    fun setBooleanItem(key: String, value: Boolean) {
        val k = kunci(key)
        try {
            settings.putBoolean(k, value)
        } catch (e: Throwable) {
            setItem(key, value.toString())
        }
    }

    /**
     * Picks the source key in this order: the scoped key if present, otherwise the global key if
     * it differs and exists, otherwise the default. If a typed read fails, for example because the
     * value was stored as a string, only a case-insensitive "true" counts as true.
     */
    fun getBooleanItem(key: String, default: Boolean = false): Boolean {
        val k = kunci(key)
        val sumber = when {
            hasKey(k) -> k
            k != key && hasKey(key) -> key
            else -> return default
        }
        return try {
            settings.getBoolean(sumber, default)
        } catch (e: Throwable) {
            bacaString(sumber)?.equals("true", ignoreCase = true) ?: default
        }
    }

    /**
     * When the store's hasKey throws, presence is decided by whether a string value can be read.
     */
    private fun hasKey(k: String): Boolean = try {
        settings.hasKey(k)
    } catch (e: Throwable) {
        bacaString(k) != null
    }

    /**
     * The fallback writes value.toString() under the same scoped key, so 2.5 is stored as the
     * string 2.5.
     */
    fun setDecimalItem(key: String, value: Double) {
        val k = kunci(key)
        try {
            settings.putDouble(k, value)
        } catch (e: Throwable) {
            setItem(key, value.toString())
        }
    }

    /**
     * Chooses the source key the same way as getBooleanItem.
     */
    fun getDecimalItem(key: String, default: Double = 0.0): Double {
        val k = kunci(key)
        val sumber = when {
            hasKey(k) -> k
            k != key && hasKey(key) -> key
            else -> return default
        }
        return try {
            settings.getDouble(sumber, default)
        } catch (e: Throwable) {
            val s = bacaString(sumber) ?: return default
            when {
                s.equals("true", ignoreCase = true) -> 1.0
                s.equals("false", ignoreCase = true) -> 0.0
                else -> s.toDoubleOrNull() ?: default
            }
        }
    }

    /**
     * Removes both the scoped and the global key, so no inherited value reappears afterwards. The
     * global value is removed for every tenant that inherits it, not only the current one.
     */
    fun removeItem(key: String) {
        val k = kunci(key)
        settings.remove(k)
        if (k != key) settings.remove(key)
    }

    /**
     * A fixed list used by clearAll and kunciSetelanGlobalKe. Keys absent from it, such as
     * promo_text, JualStokKosong or SellBelowLowest, are left untouched by both.
     */
    fun semuaKunci(): List<String> = listOf(
        "UID", "userId", "user_name", "level",
        "muEmail", "muPassword", "muRegistered", "muExpired", "muType", "naPer",
        "isRememberMeMaster", "rememberedUserName", "rememberedPassword", "isRememberMeUser",
        "keiko_token",
        "theme_option", "primary_color", "style_variant", "layout_mode",
        "Terminal_ID", "Lokasi",
        "PrinterType", "printer_width",
        "FakturPrinterType", "faktur_cpl",
        "nota_titip_printer", "nota_titip_footer", "pph23_rate",
        "BarcodePrinterType", "barcode_printer_width",
        "ManualPrice", "AutoQty", "AutoSatuan", "AutoDisc", "BukaMalam",
        "PrinterSupportRaw", "PrinterSupportBitmap", "PrinterSupportAutocut",
        "pulsaUpsell", "postpaidUpsell", "plnUpsell", "etollUpsell",
        "dataUpsell", "gameUpsell", "voucherUpsell", "pgnUpsell",
        "emeteraiUpsell", "otherUpsell",
        "iak_phone", "iak_api_key",
        "ppob_server_alamat", "ppob_server_kode_agen", "ppob_server_kode_akses",
        "ppob_server_terverifikasi",
        "ppob_server_ref_urut", "ppob_server_token_klaim", "ppob_server_email",
        "ppob_expanded", "customer_info_expanded",
        "store_name", "store_address", "store_phone", "store_npwp",
        "operation_mode", "local_server_ip", "cloud_server_url",
        "kredit_nota_title", "enable_debug_log"
    )

    /**
     * A failure on one key is swallowed so the remaining keys are still cleared. Since removeItem
     * also drops global keys, the global copies of listed keys are cleared too.
     */
    fun clearAll() {
        semuaKunci().forEach { try { removeItem(it) } catch (e: Throwable) {} }
    }

    /**
     * True only when both email and password are non-null and non-empty in the current scope or
     * inherited from global.
     */
    fun hasMasterLogin(): Boolean = !getItem("muEmail").isNullOrEmpty() && !getItem("muPassword").isNullOrEmpty()
    fun clearMasterLogin() { removeItem("muEmail"); removeItem("muPassword") }

    fun getUid(): String? = getItem("UID")
    fun setUid(uid: String) = setItem("UID", uid)
    fun getLokasi(): String? = getItem("Lokasi")
    fun setLokasi(lokasi: String) = setItem("Lokasi", lokasi)
    fun getUserName(): String? = getItem("user_name")
    fun setUserName(name: String) = setItem("user_name", name)
    fun getUserId(): String? = getItem("userId")
    fun setUserId(userId: String) = setItem("userId", userId)
    fun getLevel(): String? = getItem("level")
    fun setLevel(level: String) = setItem("level", level)
    /**
     * Terminal_ID is per machine and reads as K1 when unset.
     */
    var terminalId: String      get() = getItem("Terminal_ID") ?: "K1"; set(v) = setItem("Terminal_ID", v)
    fun getMuEmail(): String? = getItem("muEmail")
    fun setMuEmail(email: String) = setItem("muEmail", email)
    fun getMuPassword(): String? = getItem("muPassword")
    fun setMuPassword(password: String) = setItem("muPassword", password)
    fun getMuRegistered(): String? = getItem("muRegistered")
    fun setMuRegistered(key: String) = setItem("muRegistered", key)
    fun getMuExpired(): String? = getItem("muExpired")
    fun setMuExpired(key: String) = setItem("muExpired", key)
    fun getMuType(): String? = getItem("muType")
    fun setMuType(key: String) = setItem("muType", key)
    fun getNaper(): String? = getItem("naPer")
    fun setNaper(key: String) = setItem("naPer", key)
    var isRememberMeMaster: Boolean  get() = getBooleanItem("isRememberMeMaster");  set(v) = setBooleanItem("isRememberMeMaster", v)
    var isRememberMeUser: Boolean    get() = getBooleanItem("isRememberMeUser");    set(v) = setBooleanItem("isRememberMeUser", v)
    fun getRememberedUserName(): String? = getItem("rememberedUserName")
    fun setRememberedUserName(name: String) = setItem("rememberedUserName", name)
    fun getRememberedPassword(): String? = getItem("rememberedPassword")
    fun setRememberedPassword(pw: String) = setItem("rememberedPassword", pw)
    fun getKeikoToken(): String? = getItem("keiko_token")
    fun setKeikoToken(token: String) = setItem("keiko_token", token)

    fun getThemeOption(): String? = getItem("theme_option")
    fun setThemeOption(option: String) = setItem("theme_option", option)
    fun getPrinterType(): String? = getItem("PrinterType")
    fun setPrinterType(type: String) = setItem("PrinterType", type)
    var kitchenPrinterName: String  get() = getItem("KitchenPrinterName") ?: ""; set(v) = setItem("KitchenPrinterName", v)
    fun getBarcodePrinterType(): String? = getItem("BarcodePrinterType")
    fun setBarcodePrinterType(type: String) = setItem("BarcodePrinterType", type)
    var priceLabelPrinter: String
        get() = getItem("price_label_printer")?.trim() ?: ""
        set(v) = setItem("price_label_printer", v.trim())
    /**
     * Values below 70, missing values or unparsable values read as 58. For example, 80 reads as 80
     * and 60 reads as 58.
     */
    var priceLabelPaperMm: Int
        get() = getItem("price_label_paper_mm")?.toIntOrNull().takeIf { it != null && it >= 70 } ?: 58
        set(v) = setItem("price_label_paper_mm", v.toString())
    var priceLabelPrintMethod: String
        get() = getItem("price_label_print_method") ?: "ESC_POS"
        set(v) = setItem("price_label_print_method", v)
    /**
     * Stored text is parsed by PriceLabelLayoutSettings.decode. With nothing stored, a
     * default-constructed layout is returned.
     */
    var priceLabelLayout: PriceLabelLayoutSettings
        get() = getItem("price_label_layout")?.let { PriceLabelLayoutSettings.decode(it) }
            ?: PriceLabelLayoutSettings()
        set(v) = setItem("price_label_layout", PriceLabelLayoutSettings.encode(v))
    var priceLabelImageSize: String
        get() = getItem("price_label_image_size") ?: ""
        set(v) = setItem("price_label_image_size", v)

    /**
     * The key's prefix is listed in AWALAN_PER_MESIN, so each size key keeps one layout per
     * machine.
     */
    fun getPriceLabelImageLayout(sizeKey: String): LabelLayoutSettings? =
        getItem("price_label_image_layout_$sizeKey")?.let { LabelLayoutSettings.decode(it) }

    fun setPriceLabelImageLayout(sizeKey: String, layout: LabelLayoutSettings) {
        setItem("price_label_image_layout_$sizeKey", LabelLayoutSettings.encode(layout))
    }

    var isManualPrice: Boolean      get() = getBooleanItem("ManualPrice");     set(v) = setBooleanItem("ManualPrice", v)
    var isSellBelowLowest: Boolean  get() = getBooleanItem("SellBelowLowest"); set(v) = setBooleanItem("SellBelowLowest", v)
    var jualStokKosong: String      get() = getItem("JualStokKosong") ?: "IZINKAN"; set(v) = setItem("JualStokKosong", v)
    var isFlexiblePrice: Boolean    get() = getBooleanItem("FlexiblePrice");   set(v) = setBooleanItem("FlexiblePrice", v)
    var isAutoQty: Boolean          get() = getBooleanItem("AutoQty");         set(v) = setBooleanItem("AutoQty", v)
    var isAutoSatuan: Boolean       get() = getBooleanItem("AutoSatuan");      set(v) = setBooleanItem("AutoSatuan", v)
    var isAutoDisc: Boolean         get() = getBooleanItem("AutoDisc");        set(v) = setBooleanItem("AutoDisc", v)
    var isBukaMalam: Boolean        get() = getBooleanItem("BukaMalam");       set(v) = setBooleanItem("BukaMalam", v)

    /**
     * Unlike the other boolean flags, raw support counts as enabled until it is stored otherwise.
     */
    var isPrinterSupportRaw: Boolean          get() = getBooleanItem("PrinterSupportRaw", true); set(v) = setBooleanItem("PrinterSupportRaw", v)
    var isPrinterSupportBitmap: Boolean       get() = getBooleanItem("PrinterSupportBitmap");    set(v) = setBooleanItem("PrinterSupportBitmap", v)
    /**
     * Stored as a plain string through setItem and getItem, so unlike getBooleanItem it honours
     * tanpaWarisanGlobal.
     */
    var isPrinterSupportAutocut: Boolean      get() = getItem("PrinterSupportAutocut")?.equals("true", ignoreCase = true) ?: false; set(v) = setItem("PrinterSupportAutocut", v.toString())

    /**
     * The upsell amounts go through the double store and read as 0.0 when missing.
     */
    var pulsaUpsell: Double         get() = getDecimalItem("pulsaUpsell");   set(v) = setDecimalItem("pulsaUpsell", v)
    var postpaidUpsell: Double      get() = getDecimalItem("postpaidUpsell");set(v) = setDecimalItem("postpaidUpsell", v)
    var plnUpsell: Double           get() = getDecimalItem("plnUpsell");     set(v) = setDecimalItem("plnUpsell", v)
    var etollUpsell: Double         get() = getDecimalItem("etollUpsell");   set(v) = setDecimalItem("etollUpsell", v)
    var dataUpsell: Double          get() = getDecimalItem("dataUpsell");    set(v) = setDecimalItem("dataUpsell", v)
    var gameUpsell: Double          get() = getDecimalItem("gameUpsell");    set(v) = setDecimalItem("gameUpsell", v)
    var voucherUpsell: Double       get() = getDecimalItem("voucherUpsell"); set(v) = setDecimalItem("voucherUpsell", v)
    var pgnUpsell: Double           get() = getDecimalItem("pgnUpsell");     set(v) = setDecimalItem("pgnUpsell", v)
    var emeteraiUpsell: Double      get() = getDecimalItem("emeteraiUpsell");set(v) = setDecimalItem("emeteraiUpsell", v)
    var otherUpsell: Double         get() = getDecimalItem("otherUpsell");   set(v) = setDecimalItem("otherUpsell", v)

    fun getIakPhone(): String? = getItem("iak_phone")
    fun setIakPhone(phone: String) = setItem("iak_phone", phone)
    fun getIakApiKey(): String? = getItem("iak_api_key")
    fun setIakApiKey(key: String) = setItem("iak_api_key", key)

    fun getAlamatPpob(): String? = getItem("ppob_server_alamat")
    fun setAlamatPpob(alamat: String) = setItem("ppob_server_alamat", alamat)
    fun getKodeAgenPpob(): String? = getItem("ppob_server_kode_agen")
    fun setKodeAgenPpob(kode: String) = setItem("ppob_server_kode_agen", kode)
    fun getKodeAksesPpob(): String? = getItem("ppob_server_kode_akses")
    fun setKodeAksesPpob(kode: String) = setItem("ppob_server_kode_akses", kode)
    var isPpobTerverifikasi: Boolean get() = getBooleanItem("ppob_server_terverifikasi"); set(v) = setBooleanItem("ppob_server_terverifikasi", v)
    /**
     * Reads 0 when missing or not a whole number.
     */
    var refUrutPpob: Long           get() = getItem("ppob_server_ref_urut")?.toLongOrNull() ?: 0L; set(v) = setItem("ppob_server_ref_urut", v.toString())
    fun getTokenKlaimPpob(): String? = getItem("ppob_server_token_klaim")
    fun setTokenKlaimPpob(token: String) = setItem("ppob_server_token_klaim", token)
    fun getEmailPpob(): String? = getItem("ppob_server_email")
    fun setEmailPpob(email: String) = setItem("ppob_server_email", email)

    /**
     * Falls back to the naPer value, then to the literal KEIKO POS.
     */
    var storeName: String
        get() = getItem("store_name") ?: getNaper() ?: "KEIKO POS"
        set(v) = setItem("store_name", v)
    var storeAddress: String        get() = getItem("store_address") ?: ""; set(v) = setItem("store_address", v)
    var storePhone: String          get() = getItem("store_phone") ?: "";   set(v) = setItem("store_phone", v)
    var storeNpwp: String           get() = getItem("store_npwp") ?: "";    set(v) = setItem("store_npwp", v)


    /**
     * Shares the PrinterType key with getPrinterType and setPrinterType.
     */
    var printerName: String         get() = getItem("PrinterType") ?: ""; set(v) = setItem("PrinterType", v)
    var printerWidth: Int           get() = getItem("printer_width")?.toIntOrNull() ?: 58; set(v) = setItem("printer_width", v.toString())
    var fakturPrinterName: String   get() = getItem("FakturPrinterType") ?: ""; set(v) = setItem("FakturPrinterType", v)
    /**
     * A blank name, or "none" in any case, falls back to printerName. For example,
     * FakturPrinterType "NONE" with PrinterType "EPSON" gives "EPSON".
     */
    val effectiveFakturPrinterName: String
        get() = fakturPrinterName
            .takeIf { it.isNotBlank() && !it.equals("none", ignoreCase = true) }
            ?: printerName
    var fakturCpl: Int              get() = getItem("faktur_cpl")?.toIntOrNull() ?: 84; set(v) = setItem("faktur_cpl", v.toString())
    var notaTitipPrinter: String    get() = getItem("nota_titip_printer") ?: "POS"; set(v) = setItem("nota_titip_printer", v)
    var suratPesananFormat: String  get() = getItem("surat_pesanan_format") ?: ""; set(v) = setItem("surat_pesanan_format", v)
    var notaTitipFooter: String     get() = getItem("nota_titip_footer") ?: DEFAULT_NOTA_TITIP_FOOTER; set(v) = setItem("nota_titip_footer", v)

    /**
     * A comma decimal is accepted: "2,5" reads as 2.5. A missing or bad value reads as 2.0.
     */
    var pph23Rate: Double           get() = getItem("pph23_rate")?.replace(",", ".")?.toDoubleOrNull() ?: 2.0; set(v) = setItem("pph23_rate", v.toString())
    var barcodePrinterWidth: Int    get() = getItem("barcode_printer_width")?.toIntOrNull() ?: 58; set(v) = setItem("barcode_printer_width", v.toString())
    var barcodeLabelSize: String    get() = getItem("barcode_label_size") ?: LabelSize.DEFAULT.label; set(v) = setItem("barcode_label_size", v)

    fun getBarcodeLayout(sizeKey: String): LabelLayoutSettings? =
        getItem("barcode_layout_$sizeKey")?.let { LabelLayoutSettings.decode(it) }

    fun setBarcodeLayout(sizeKey: String, layout: LabelLayoutSettings) {
        setItem("barcode_layout_$sizeKey", LabelLayoutSettings.encode(layout))
    }
    var barcodePrinterMode: String  get() = getItem("barcode_printer_mode") ?: "TSPL"; set(v) = setItem("barcode_printer_mode", v)
    /**
     * Same comma handling as pph23Rate: "1,5" reads as 1.5, with a default of 2.0.
     */
    var barcodeLabelGapMm: Double
        get() = getItem("barcode_label_gap_mm")?.replace(',', '.')?.toDoubleOrNull() ?: 2.0
        set(v) = setItem("barcode_label_gap_mm", v.toString())

    var operationMode: String       get() = getItem("operation_mode") ?: "CLOUD_VPS"; set(v) = setItem("operation_mode", v)
    var localServerIp: String       get() = getItem("local_server_ip") ?: ""; set(v) = setItem("local_server_ip", v)
    /**
     * Defaults to BaseUrl.BASE_URL when unset; the key is per machine.
     */
    var cloudServerUrl: String      get() = getItem("cloud_server_url") ?: BaseUrl.BASE_URL; set(v) = setItem("cloud_server_url", v)
    var deviceId: String            get() = getItem("device_id") ?: ""; set(v) = setItem("device_id", v)
    var receiptFormat: String       get() = getItem("receipt_format") ?: "POS"; set(v) = setItem("receipt_format", v)

    /**
     * These medium_ keys are not in KUNCI_PER_MESIN, so each tenant keeps its own values, while
     * faktur_cpl is shared per machine.
     */
    var mediumCpl: Int              get() = getItem("medium_cpl")?.toIntOrNull() ?: 84; set(v) = setItem("medium_cpl", v.toString())
    var mediumLenNama: Int          get() = getItem("medium_len_nama")?.toIntOrNull() ?: 30; set(v) = setItem("medium_len_nama", v.toString())
    var mediumIpp: Int              get() = getItem("medium_ipp")?.toIntOrNull() ?: 10; set(v) = setItem("medium_ipp", v.toString())
    var mediumLf: Int               get() = getItem("medium_lf")?.toIntOrNull() ?: 3; set(v) = setItem("medium_lf", v.toString())

    var posLf: Int                  get() = getItem("pos_lf")?.toIntOrNull() ?: 3; set(v) = setItem("pos_lf", v.toString())

    var wartelCpl: Int              get() = getItem("wartel_cpl")?.toIntOrNull() ?: 54; set(v) = setItem("wartel_cpl", v.toString())
    var wartelLenNama: Int          get() = getItem("wartel_len_nama")?.toIntOrNull() ?: 24; set(v) = setItem("wartel_len_nama", v.toString())
    var wartelIpp: Int              get() = getItem("wartel_ipp")?.toIntOrNull() ?: 15; set(v) = setItem("wartel_ipp", v.toString())
    var wartelLf: Int               get() = getItem("wartel_lf")?.toIntOrNull() ?: 3; set(v) = setItem("wartel_lf", v.toString())

    var kitchenLf: Int              get() = getItem("kitchen_lf")?.toIntOrNull() ?: 3; set(v) = setItem("kitchen_lf", v.toString())
    var etiketLf: Int               get() = getItem("etiket_lf")?.toIntOrNull() ?: 2; set(v) = setItem("etiket_lf", v.toString())

    var promoText: String           get() = getItem("promo_text") ?: ""; set(v) = setItem("promo_text", v)
    var kreditNotaTitle: String     get() = getItem("kredit_nota_title") ?: ""; set(v) = setItem("kredit_nota_title", v)

    /**
     * Stored trimmed and lowercased. Assigning null or blank text removes the key, because setItem
     * removes on null.
     */
    var tenantAktif: String?
        get() = getItem("tenant_aktif")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        set(v) = setItem("tenant_aktif", v?.trim()?.lowercase()?.takeIf { it.isNotEmpty() })

    /**
     * Stored as newline-separated text. Entries are normalised, blanks are dropped and duplicates
     * are removed on every read.
     */
    val tenantDikenal: List<String>
        get() {
            val m = getItem("tenant_dikenal") ?: return emptyList()
            return m.split('\n').map { it.trim().lowercase() }.filter { it.isNotEmpty() }.distinct()
        }

    fun tambahTenantDikenal(email: String) {
        val e = email.trim().lowercase()
        if (e.isEmpty()) return
        val sekarang = tenantDikenal
        if (e in sekarang) return
        setItem("tenant_dikenal", (sekarang + e).joinToString("\n"))
    }

    /**
     * Reads one named tenant's scope directly, ignoring the current tenant and without global
     * fallback. A blank or null email gives null. Per-machine keys map to themselves and return
     * the shared value.
     */
    fun getItemTenant(email: String?, key: String): String? {
        val e = email?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val k = kunciTerskope(key, e)
        if (k == key) return bacaString(key)
        return try { bacaString(k) } catch (_: Throwable) { null }
    }

    /**
     * Writes into a named tenant's scope regardless of the current tenant. A null value removes
     * the key, and a blank email does nothing.
     */
    fun setItemTenant(email: String?, key: String, value: String?) {
        val e = email?.trim()?.takeIf { it.isNotEmpty() } ?: return
        val k = kunciTerskope(key, e)
        if (value == null) settings.remove(k) else settings.putString(k, value)
    }

    // Copies global values into the tenant's scope where the tenant has no value yet.
    fun kunciSetelanGlobalKe(email: String?) {
        val e = email?.trim()?.takeIf { it.isNotEmpty() } ?: return
        for (key in semuaKunci()) {
            // Per-machine keys are skipped, and the ke == key check skips anything that would not
            // be scoped.
            if (key in KUNCI_PER_MESIN || AWALAN_PER_MESIN.any { key.startsWith(it) }) continue
            val ke = kunciTerskope(key, e)
            if (ke == key) continue
            try {
                // Existing tenant values are never overwritten. For tenant a, a global store_name
                // of Toko is copied to t:a|store_name only if that key is empty, and a failure on
                // one key does not stop the rest.
                if (bacaString(ke) == null) {
                    val nilai = bacaString(key) ?: continue
                    settings.putString(ke, nilai)
                }
            } catch (_: Throwable) {}
        }
    }
}

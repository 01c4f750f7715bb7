/*
 * Builds the application settings screen. FormSetting holds one Compose state per setting, copied
 * once from SessionManager and AppSettingService. Content remembers one FormSetting, so edits
 * survive recomposition. On entry, a LaunchedEffect fills the number prefixes, locations and
 * printers, then focuses the Terminal ID field. Each button launches a helper with the form's
 * state objects and the shared toastLevel and snackbarHostState. The snackbar at the bottom draws
 * every message with the current toastLevel. Reset runs only from the confirmation dialog, which
 * carries the chosen user and the typed password.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.PrefixNomorSetting
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.hardware.PrinterManager
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.ReceiptFormat
import snr.keikopos.shared.hpp.MetodeHpp
import snr.sollero.feature.tools.handleSaveIAK

/** Shows [message] in the screen's snackbar, coloured by [level]. */
fun showToast(
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    message: String,
    level: ToastLevel,
) {
    toastLevel.value = level
    // showSnackbar suspends until the message is dismissed, so it runs in its own coroutine and
    // this function returns at once.
    scope.launch { snackbarHostState.showSnackbar(message) }
}

/** The fields of the settings form, read from the session and the settings store. */
internal class FormSetting(sm: SessionManager) {
    /**
     * Each form gets its own AppSettingService. The receipt layout numbers, the promo and
     * credit-note texts, the kitchen printer and the PPN keys come from it, not from the session.
     */
    private val app = AppSettingService()
    /**
     * t and b wrap a starting value in mutableStateOf. Every field is read once, when the form is
     * built, so later changes to the stored settings show only in a new FormSetting.
     */
    private fun t(v: String) = mutableStateOf(v)
    private fun b(v: Boolean) = mutableStateOf(v)

    val operationMode = t(sm.operationMode); val localServerIp = t(sm.localServerIp)
    /**
     * Nullable session values go through orEmpty, so every text field holds a String and never
     * null.
     */
    val cloudServerUrl = t(sm.cloudServerUrl.orEmpty()); val deviceId = t(sm.deviceId); val email = t(sm.muEmail.orEmpty())
    /**
     * null means there is no error to show. A non-null message is drawn in the error colour above
     * the Terminal ID field.
     */
    val terminalId = t(sm.terminalId); val terminalIdError = mutableStateOf<String?>(null)
    val lokasi = t(sm.lokasi); val multiLokasi = b(sm.multiLokasi)
    val themeOption = t(sm.themeOption); val styleVariant = t(sm.styleVariant.orEmpty()); val layoutMode = t(sm.layoutMode)
    val printerName = t(sm.printerName); val barcodePrinterName = t(sm.barcodePrinterName)
    val printerWidth = t(sm.printerWidth); val printerAutocut = b(sm.printerSupportAutocut)
    val barcodePrinterWidth = t(sm.barcodePrinterWidth); val fakturPrinterName = t(sm.fakturPrinterName)
    val fakturCpl = t(sm.fakturCpl); val notaTitipPrinter = t(sm.notaTitipPrinter); val pph23Rate = t(sm.pph23Rate)
    val manualPrice = b(sm.manualPrice); val sellBelowLowest = b(sm.sellBelowLowest); val jualStokKosong = t(sm.jualStokKosong)
    val flexiblePrice = b(sm.flexiblePrice); val wajibSalesOrder = b(sm.wajibSalesOrder); val multiSelect = b(sm.multiSelect)
    /**
     * The HPP method is held as its kode string, which matches the dropdown built from
     * MetodeHpp.entries.
     */
    val tampilkanStokPencarian = b(sm.tampilkanStokPencarian); val hppMetode = t(sm.hppMetode.kode)
    val stokAwalStatus = t(sm.stokAwalStatus.orEmpty()); val peringatanPiutang = b(sm.peringatanPiutang)
    val autoQty = b(sm.autoQty); val autoSatuan = b(sm.autoSatuan); val autoDisc = b(sm.autoDisc); val bukaMalam = b(sm.bukaMalam)
    /**
     * Numeric settings go through formatDecimal so they can be edited as text.
     */
    val pointKonversi = t(formatDecimal(sm.pointKonversi)); val voidSupervisorLimit = t(formatDecimal(sm.voidSupervisorLimit))
    /**
     * Both prefixes start empty and get their stored values in the LaunchedEffect of Content.
     */
    val prefixCustomer = t(""); val prefixSupplier = t("")
    /**
     * The receipt format is held by enum name, the same strings the Format Nota dropdown offers.
     */
    val printerFormat = t(sm.printerFormat.name)
    /**
     * Layout numbers are held as their toString text, so the fields accept any typed text.
     */
    val mediumCpl = t(app.mediumCpl.toString()); val mediumLenNama = t(app.mediumLenNama.toString())
    val mediumIpp = t(app.mediumIpp.toString()); val posLf = t(app.posLf.toString()); val mediumLf = t(app.mediumLf.toString())
    val wartelCpl = t(app.wartelCpl.toString()); val wartelLenNama = t(app.wartelLenNama.toString())
    val wartelIpp = t(app.wartelIpp.toString()); val wartelLf = t(app.wartelLf.toString())
    val kitchenLf = t(app.kitchenLf.toString()); val etiketLf = t(app.etiketLf.toString())
    val promoText = t(app.promoText); val kreditNotaTitle = t(app.kreditNotaTitle); val kitchenPrinterName = t(app.kitchenPrinterName)
    /**
     * The PPN settings are read by key through getItem, and a missing key gives an empty string.
     */
    val usePpn = t(app.getItem("ppn_flag").orEmpty()); val tipePpn = t(app.getItem("tipe_ppn").orEmpty())
    val supportCashDrawer = b(sm.supportCashDrawer); val cashDrawerOpenWithoutPrint = b(sm.cashDrawerOpenWithoutPrint)
    val supportPoleDisplay = b(sm.supportPoleDisplay); val poleDisplayComPort = t(sm.poleDisplayComPort)
    val pulsaUpsell = t(sm.pulsaUpsell); val postpaidUpsell = t(sm.postpaidUpsell); val plnUpsell = t(sm.plnUpsell)
    val etollUpsell = t(sm.etollUpsell); val dataUpsell = t(sm.dataUpsell); val gameUpsell = t(sm.gameUpsell)
    val voucherUpsell = t(sm.voucherUpsell); val pgnUpsell = t(sm.pgnUpsell); val emeteraiUpsell = t(sm.emeteraiUpsell)
    val otherUpsell = t(sm.otherUpsell)
    /**
     * iakStatusMsg starts empty, and the screen shows it only once it is non-empty.
     */
    val iakPhone = t(sm.iakPhone.orEmpty()); val iakApiKey = t(sm.iakApiKey.orEmpty()); val iakStatusMsg = t("")
    val ocrApiKey = t(sm.ocrApiKey); val ocrModel = t(sm.ocrModel); val ocrProviders = t(sm.ocrProviders)
    val ocrBaseUrl = t(sm.ocrBaseUrl); val ocrServerMsg = t("")
    /**
     * Busy flags. Each one disables its button while it is true: Simpan, Upload Database, both IAK
     * buttons and Simpan OCR.
     */
    val isSaving = b(false); val isUploading = b(false); val isIAKSaving = b(false); val isOcrServerSaving = b(false)
    /**
     * The location and printer lists stay empty until loadLocationsAndPrinters fills them. Until
     * then their dropdowns offer nothing, though the fields can still be typed in.
     */
    val lokasiList = mutableStateOf<List<LokasiModel>>(emptyList())
    val availablePrinters = mutableStateOf<List<String>>(emptyList())
    /**
     * State of the reset confirmation dialog: the users offered, the one picked, the password, an
     * error and whether the dialog is open.
     */
    val authUsers = mutableStateOf<List<UserEntity>>(emptyList()); val selectedAuthUser = mutableStateOf<UserEntity?>(null)
    val authPasswordInput = t(""); val authErrorMessage = mutableStateOf<String?>(null); val showAuthDialog = b(false)
}

/** The app's settings: Tools → Setting (right "Setting"). */
class SettingScreen : Screen {
    /**
     * Taken when the screen object is built. primaryColor is read and written straight through it,
     * not through FormSetting.
     */
    val sessionManager: SessionManager = SessionManager.getInstance()

    @Composable
    override fun Content() {
        // currentOrThrow throws if no navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        val switcher = LocalRepositorySwitcher.current
        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }
        val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
        val printerManager = remember { PrinterManager() }
        val fokus = remember { FocusRequester() }
        // Without remember, each recomposition would re-read the settings and throw away unsaved
        // edits.
        val f = remember { FormSetting(sessionManager) }
        // While this is true, the colour picker dialog is shown.
        val pilihWarna = remember { mutableStateOf(false) }
        // Keyed on Unit, this runs once each time the screen enters composition. The prefixes load
        // first, then locations and printers, and focus comes last.
        LaunchedEffect(Unit) {
            f.prefixCustomer.value = PrefixNomorSetting.muatCustomerAman()
            f.prefixSupplier.value = PrefixNomorSetting.muatSupplierAman()
            loadLocationsAndPrinters(switcher.lokasiRepository, printerManager, f.lokasiList, f.availablePrinters)
            // The focus request goes to the Terminal ID field, the one that carries fokus.
            requestFocusAfterFrame(fokus)
        }
        // Every argument is a state object, not its value, so saveSettings reads the latest edits
        // and can write back flags such as isSaving or terminalIdError.
        val simpan = {
            scope.launch {
                saveSettings(
                    this@SettingScreen, scope, f.isSaving, f.operationMode, f.localServerIp, toastLevel, snackbarHostState,
                    f.terminalId, f.terminalIdError, f.lokasi, f.multiLokasi, f.themeOption, f.styleVariant, f.layoutMode,
                    f.barcodePrinterName, f.printerName, f.printerWidth, f.printerAutocut, f.barcodePrinterWidth,
                    f.fakturPrinterName, f.fakturCpl, f.notaTitipPrinter, f.pph23Rate, f.manualPrice, f.sellBelowLowest,
                    f.jualStokKosong, f.flexiblePrice, f.wajibSalesOrder, f.multiSelect, f.tampilkanStokPencarian,
                    f.hppMetode, f.stokAwalStatus, f.peringatanPiutang, f.autoQty, f.autoSatuan, f.autoDisc, f.bukaMalam,
                    f.pointKonversi, f.prefixCustomer, f.prefixSupplier, f.voidSupervisorLimit, f.printerFormat,
                    f.mediumCpl, f.mediumLenNama, f.mediumIpp, f.posLf, f.mediumLf, f.wartelCpl, f.wartelLenNama,
                    f.wartelIpp, f.wartelLf, f.kitchenLf, f.etiketLf, f.promoText, f.kreditNotaTitle,
                    f.kitchenPrinterName, f.usePpn, f.tipePpn, f.supportCashDrawer, f.cashDrawerOpenWithoutPrint,
                    f.supportPoleDisplay, f.poleDisplayComPort, f.email, f.cloudServerUrl, f.deviceId,
                    f.pulsaUpsell, f.postpaidUpsell, f.plnUpsell, f.etollUpsell, f.dataUpsell, f.gameUpsell,
                    f.voucherUpsell, f.pgnUpsell, f.emeteraiUpsell, f.otherUpsell,
                )
            }
        }
        // Reset passes the user repository and the dialog's chosen user, password and error state
        // along with every form field, plus the dialog flag.
        val reset = {
            scope.launch {
                resetSettings(
                    switcher.userRepository, this@SettingScreen, f.authErrorMessage, f.selectedAuthUser,
                    f.authPasswordInput, f.terminalId, f.lokasi, f.themeOption, f.printerName, f.barcodePrinterName,
                    f.printerWidth, f.printerAutocut, f.barcodePrinterWidth, f.fakturPrinterName, f.fakturCpl,
                    f.notaTitipPrinter, f.pph23Rate, f.manualPrice, f.sellBelowLowest, f.jualStokKosong, f.autoQty,
                    f.autoDisc, f.bukaMalam, f.pointKonversi, f.voidSupervisorLimit, f.email, f.iakPhone, f.iakApiKey,
                    f.pulsaUpsell, f.postpaidUpsell, f.plnUpsell, f.etollUpsell, f.dataUpsell, f.gameUpsell,
                    f.voucherUpsell, f.pgnUpsell, f.emeteraiUpsell, f.otherUpsell,
                    f.multiLokasi, f.flexiblePrice, f.wajibSalesOrder, f.multiSelect, f.tampilkanStokPencarian,
                    f.peringatanPiutang, f.autoSatuan, f.supportCashDrawer, f.cashDrawerOpenWithoutPrint,
                    f.supportPoleDisplay, f.styleVariant, f.layoutMode, f.hppMetode, f.stokAwalStatus, f.prefixCustomer,
                    f.prefixSupplier, f.printerFormat, f.mediumCpl, f.mediumLenNama, f.mediumIpp, f.posLf, f.mediumLf,
                    f.wartelCpl, f.wartelLenNama, f.wartelIpp, f.wartelLf, f.kitchenLf, f.etiketLf, f.promoText,
                    f.kreditNotaTitle, f.kitchenPrinterName, f.usePpn, f.tipePpn, f.poleDisplayComPort,
                    f.operationMode, f.localServerIp, f.cloudServerUrl, f.deviceId,
                    scope, toastLevel, snackbarHostState, f.showAuthDialog,
                )
            }
        }
        // Read once per composition and shared by the four printer dropdowns below.
        val printer = f.availablePrinters.value
        CommonGradientBackground {
            // Key events reaching this Box go to EscapeKeyHandler, which is given a pop of the
            // navigator.
            Box(Modifier.fillMaxSize().onKeyEvent(EscapeKeyHandler { navigator.pop() })) {
                Column(Modifier.fillMaxSize()) {
                    // The top bar's back action also pops this screen.
                    CommonTopAppBar("Setting Aplikasi", null, { navigator.pop() }, ComposableSingletons.helpButtonLambda)
                    FlowRow(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Enabled only while isSaving is false.
                        Button({ simpan() }, enabled = !f.isSaving.value) { Text("Simpan") }
                        // The test gets the form's mode and IP states, not the stored settings, so
                        // unsaved values are what it is given.
                        OutlinedButton({ scope.launch { koneksiConnectionTest(f.operationMode, f.localServerIp, scope, toastLevel, snackbarHostState) } }) { Text("Tes Koneksi") }
                        // Enabled only while isUploading is false.
                        OutlinedButton({ scope.launch { uploadDatabase(this@SettingScreen, f.isUploading, scope, toastLevel, snackbarHostState) } },
                            enabled = !f.isUploading.value) { Text("Upload Database") }
                        // Refills availablePrinters, which every printer dropdown reads on the
                        // next composition.
                        OutlinedButton({ scope.launch { refreshAvailablePrinters(printerManager, f.availablePrinters) } }) { Text("Muat Ulang Printer") }
                        OutlinedButton({
                            scope.launch {
                                // Opens the reset path. The dialog below appears only while
                                // showAuthDialog is true, and this call is handed that flag with
                                // the user lists and the auth fields.
                                loadAuthUsers(switcher.userRepository, switcher.hakAksesRepository, f.authUsers, f.selectedAuthUser,
                                    f.authPasswordInput, f.authErrorMessage, f.showAuthDialog)
                            }
                        }) { Text("Reset Pengaturan") }
                    }
                    // Drawn between the buttons and the scrolling form, outside the scroll area.
                    PanelPaksaSinkron()
                    // weight(1f) gives the scroll area the height left under the top bar, the
                    // buttons and the panel. verticalScroll needs that bounded height.
                    Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        f.terminalIdError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        Isian("Terminal ID", f.terminalId, Modifier.focusRequester(fokus))
                        // The three modes are only suggestions. Pilihan is a free text field, so
                        // any value can be typed.
                        Pilihan("Mode Operasi", f.operationMode, listOf("STAND_ALONE", "LOCAL_LAN", "CLOUD_VPS"))
                        Isian("IP Server Lokal", f.localServerIp)
                        Isian("URL Server Cloud", f.cloudServerUrl)
                        Isian("Device ID", f.deviceId)
                        Isian("Email Tenant", f.email)
                        // The choices are each loaded location's kode, empty until the list
                        // arrives.
                        Pilihan("Lokasi", f.lokasi, f.lokasiList.value.map { it.kode })
                        Pilihan("Tema", f.themeOption, listOf("light", "dark"))
                        // The label shows primaryColor straight from sessionManager, with an empty
                        // string when it is unset.
                        OutlinedButton({ pilihWarna.value = true }) { Text("Warna Utama ${sessionManager.primaryColor.orEmpty()}") }
                        Isian("Gaya Tampilan", f.styleVariant)
                        Isian("Mode Tata Letak", f.layoutMode)
                        Pilihan("Printer Nota", f.printerName, printer)
                        // One choice per ReceiptFormat entry, by name, matching how printerFormat
                        // is stored.
                        Pilihan("Format Nota", f.printerFormat, ReceiptFormat.entries.map { it.name })
                        Isian("Lebar Printer Nota", f.printerWidth)
                        Pilihan("Printer Barcode", f.barcodePrinterName, printer)
                        Isian("Lebar Printer Barcode", f.barcodePrinterWidth)
                        Pilihan("Printer Faktur", f.fakturPrinterName, printer)
                        Isian("Karakter per Baris Faktur", f.fakturCpl)
                        Pilihan("Printer Dapur", f.kitchenPrinterName, printer)
                        Isian("Printer Nota Titip", f.notaTitipPrinter)
                        // Each pair becomes a text field, in list order. A text setting is added
                        // here with its label and a state from FormSetting.
                        listOf(
                            "Medium: karakter per baris" to f.mediumCpl, "Medium: panjang nama" to f.mediumLenNama,
                            "Medium: item per halaman" to f.mediumIpp, "Medium: baris kosong" to f.mediumLf,
                            "POS: baris kosong" to f.posLf, "Wartel: karakter per baris" to f.wartelCpl,
                            "Wartel: panjang nama" to f.wartelLenNama, "Wartel: item per halaman" to f.wartelIpp,
                            "Wartel: baris kosong" to f.wartelLf, "Dapur: baris kosong" to f.kitchenLf,
                            "Etiket: baris kosong" to f.etiketLf, "Teks Promo" to f.promoText,
                            "Judul Nota Kredit" to f.kreditNotaTitle, "Tarif PPh 23" to f.pph23Rate,
                            "Jual Stok Kosong" to f.jualStokKosong, "Status Stok Awal" to f.stokAwalStatus,
                            "Rupiah per Poin" to f.pointKonversi, "Batas Void Supervisor" to f.voidSupervisorLimit,
                            "Prefix Customer" to f.prefixCustomer, "Prefix Supplier" to f.prefixSupplier,
                            "PPN" to f.usePpn, "Tipe PPN" to f.tipePpn, "Port Pole Display" to f.poleDisplayComPort,
                        ).forEach { (label, st) -> Isian(label, st) }
                        // The choices are each MetodeHpp entry's kode.
                        Pilihan("Metode HPP", f.hppMetode, MetodeHpp.entries.map { it.kode })
                        // Boolean settings are drawn as checkbox rows in list order.
                        listOf(
                            "Multi lokasi" to f.multiLokasi, "Printer auto-cut" to f.printerAutocut,
                            "Harga manual" to f.manualPrice, "Jual di bawah harga terendah" to f.sellBelowLowest,
                            "Harga fleksibel" to f.flexiblePrice, "Wajib sales order" to f.wajibSalesOrder,
                            "Pilih banyak barang" to f.multiSelect, "Tampilkan stok di pencarian" to f.tampilkanStokPencarian,
                            "Peringatan piutang" to f.peringatanPiutang, "Qty otomatis" to f.autoQty,
                            "Satuan otomatis" to f.autoSatuan, "Diskon otomatis" to f.autoDisc, "Buka malam" to f.bukaMalam,
                            "Laci kas" to f.supportCashDrawer, "Buka laci tanpa cetak" to f.cashDrawerOpenWithoutPrint,
                            "Pole display" to f.supportPoleDisplay,
                        ).forEach { (label, st) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Ticking writes the new value straight into the form state.
                                // Nothing is stored until a save.
                                Checkbox(st.value, { st.value = it }); Text(label)
                            }
                        }
                        // Heading of the IAK section; its fields save through their own buttons,
                        // not through Simpan.
                        Text("PPOB (IAK)", style = MaterialTheme.typography.titleMedium)
                        Isian("No. HP IAK", f.iakPhone)
                        Isian("API Key IAK", f.iakApiKey)
                        // Upsell values stay text fields, and these same states are passed to
                        // saveSettings, handleSaveIAK and deleteIakTask.
                        listOf(
                            "Upsell Pulsa" to f.pulsaUpsell, "Upsell Pascabayar" to f.postpaidUpsell, "Upsell PLN" to f.plnUpsell,
                            "Upsell E-Toll" to f.etollUpsell, "Upsell Data" to f.dataUpsell, "Upsell Game" to f.gameUpsell,
                            "Upsell Voucher" to f.voucherUpsell, "Upsell PGN" to f.pgnUpsell,
                            "Upsell E-Meterai" to f.emeteraiUpsell, "Upsell Lainnya" to f.otherUpsell,
                        ).forEach { (label, st) -> Isian(label, st) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button({
                                // handleSaveIAK is called directly, not inside scope.launch, and
                                // is given scope. It also receives the four OCR states, so this
                                // button hands over the OCR fields too.
                                handleSaveIAK(scope, f.isIAKSaving, f.iakPhone, f.iakApiKey, f.ocrApiKey, f.ocrModel, f.ocrProviders,
                                    f.ocrBaseUrl, f.pulsaUpsell, f.postpaidUpsell, f.plnUpsell, f.etollUpsell, f.dataUpsell,
                                    f.gameUpsell, f.voucherUpsell, f.pgnUpsell, f.emeteraiUpsell, f.otherUpsell, f.iakStatusMsg)
                            }, enabled = !f.isIAKSaving.value) { Text("Simpan IAK") }
                            OutlinedButton({
                                // Delete and save share isIAKSaving, so both IAK buttons are
                                // disabled while either one is marked busy.
                                scope.launch { deleteIakTask(this@SettingScreen, f.isIAKSaving, f.iakPhone, f.iakApiKey, f.iakStatusMsg,
                                    f.pulsaUpsell, f.postpaidUpsell, f.plnUpsell, f.etollUpsell, f.dataUpsell, f.gameUpsell,
                                    f.voucherUpsell, f.pgnUpsell, f.emeteraiUpsell, f.otherUpsell) }
                            }, enabled = !f.isIAKSaving.value) { Text("Hapus IAK") }
                        }
                        // Shown only when the message is non-empty, so clearing it to an empty
                        // string hides it.
                        if (f.iakStatusMsg.value.isNotEmpty()) Text(f.iakStatusMsg.value)
                        Text("OCR (AI)", style = MaterialTheme.typography.titleMedium)
                        Isian("API Key OCR", f.ocrApiKey)
                        Isian("Model OCR", f.ocrModel)
                        Isian("Provider OCR", f.ocrProviders)
                        Isian("Base URL OCR", f.ocrBaseUrl)
                        // Simpan OCR is enabled only while isOcrServerSaving is false.
                        Button({
                            scope.launch {
                                // The OCR helper gets the four OCR fields, its message state, the
                                // snackbar pieces and the busy flag.
                                ocrConfigSave(this@SettingScreen, f.ocrApiKey, f.ocrModel, f.ocrProviders, f.ocrBaseUrl,
                                    f.ocrServerMsg, scope, toastLevel, snackbarHostState, f.isOcrServerSaving)
                            }
                        }, enabled = !f.isOcrServerSaving.value) { Text("Simpan OCR") }
                        // Like the IAK status, this message is hidden while empty.
                        if (f.ocrServerMsg.value.isNotEmpty()) Text(f.ocrServerMsg.value)
                    }
                }
                // Aligned to the bottom of the Box, so it draws over the form rather than taking
                // layout space.
                SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, toastLevel.value) }
            }
        }
        // A fixed colour is the starting value while primaryColor is unset. A pick is written at
        // once through the session setter, apart from the form and Simpan.
        if (pilihWarna.value) {
            ColorPickerDialog(sessionManager.primaryColor ?: "#4FC3F7",
                { sessionManager.primaryColor = it }, { pilihWarna.value = false })
        }
        // Dismissing, by outside tap or by Batal, only clears the flag. The typed password and the
        // chosen user stay in the form for the next opening.
        if (f.showAuthDialog.value) {
            AlertDialog(
                onDismissRequest = { f.showAuthDialog.value = false },
                title = { Text("Reset Pengaturan") },
                text = {
                    Column {
                        Text("Masuk sebagai pengguna dengan hak Setting:")
                        // One radio row per user. Clicking the row or its radio picks that user.
                        f.authUsers.value.forEach { u ->
                            Row(Modifier.clickable { f.selectedAuthUser.value = u }, verticalAlignment = Alignment.CenterVertically) {
                                // A radio is checked when its user equals selectedAuthUser.
                                RadioButton(f.selectedAuthUser.value == u, { f.selectedAuthUser.value = u }); Text(u.userName)
                            }
                        }
                        // The password is masked by PasswordVisualTransformation, and singleLine
                        // keeps it to a single line.
                        OutlinedTextField(f.authPasswordInput.value, { f.authPasswordInput.value = it }, label = { Text("Password") },
                            visualTransformation = PasswordVisualTransformation(), singleLine = true)
                        // Shown only while authErrorMessage is non-null.
                        f.authErrorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    }
                },
                confirmButton = { Button({ reset() }) { Text("Reset") } },
                dismissButton = { OutlinedButton({ f.showAuthDialog.value = false }) { Text("Batal") } },
            )
        }
    }
}

/**
 * A single-line text field bound to state. The caller's modifier comes first, so the Terminal ID's
 * focusRequester is kept along with fillMaxWidth.
 */
@Composable
private fun Isian(label: String, state: MutableState<String>, modifier: Modifier = Modifier) =
    OutlinedTextField(state.value, { state.value = it }, modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)

/** A field whose value may also be picked from [pilihan]. */
@Composable
private fun Pilihan(label: String, state: MutableState<String>, pilihan: List<String>) {
    // Open state of the menu, remembered separately for each Pilihan on screen.
    val buka = remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the text field.
    Box {
        // Typing stays possible. The arrow only opens the list of suggestions.
        OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
            trailingIcon = { IconButton({ buka.value = true }) { Icon(Icons.Default.ArrowDropDown, "Pilih $label") } })
        // Dismissing the menu closes it without changing the value.
        DropdownMenu(buka.value, { buka.value = false }) {
            // Picking writes the choice into state and closes the menu. With an empty list the
            // menu opens with no items.
            pilihan.forEach { p -> DropdownMenuItem({ Text(p) }, { state.value = p; buka.value = false }) }
        }
    }
}

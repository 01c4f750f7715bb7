package snr.keikopos.feature.master

import snr.keikopos.global.CustomToastSnackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import java.util.UUID
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.PrefixNomorSetting
import snr.keikopos.feature.master.controller.CustomerController
import snr.keikopos.feature.master.ui2.CustomerWorkspaceView
import snr.sollero.feature.tools.scanner.ScannerDialog
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.fokusAman
import snr.keikopos.global.kirimIsyaratRefresh
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.util.BackHandler
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.cocokKata
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.toProperCase
import snr.keikopos.shared.repository.CustomerRepository
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.MaterialTheme
import snr.keikopos.global.CustomIconButton
import androidx.compose.runtime.derivedStateOf
import snr.keikopos.global.ResponsiveProfile
import androidx.compose.material3.HorizontalDivider
import snr.keikopos.global.DesktopMetrics
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.ingatTeksAngka
import snr.keikopos.shared.LimitPiutang

/**
 * Entry composable for the customer master. showList decides the shape: with the list it shows a
 * top bar and then, by layout, either the workspace, a full list with the form in a sheet, or form
 * and list in one card; without it only the form is shown, centred, with a Kembali button. onBack
 * is wired to the system back handler, the Escape and Back keys, the top bar and Kembali.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerScreen(onBack: () -> Unit, showList: Boolean = true) {
    // Click handlers launch the suspend lambdas below in this scope; rememberCoroutineScope
    // cancels whatever is still running in it when the screen leaves composition, so a save or
    // load in flight can be cut off by navigating away.
    val scope = rememberCoroutineScope()
    // currentOrThrow needs a Voyager Navigator above this screen in the composition and fails when
    // there is none.
    val navigator = LocalNavigator.currentOrThrow
    // Both values are read through delegates, so a change of AppViewportState's wide-screen flag
    // or profile recomposes this screen and recomputes the layout flags below.
    val isWideScreen by AppViewportState.isWideScreenState
    val profile by AppViewportState.responsiveProfileState
    // True on profiles that support dense landscape; in the card layout it puts form and list side
    // by side and hides the form's Daftar button.
    val useTwoPane = profile.supportsDenseLandscape
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    // Desktop layout with the list shown hands list and form to CustomerWorkspaceView and
    // erpController; the effects below load the controller's data only while this is true.
    val pakaiWorkspaceErp = CommonUiDimens.isDesktopLayoutActive() && showList
    // Selects the layout where the list fills the screen and the form opens in a CommonFormSheet;
    // a successful save or delete closes that sheet when this is true.
    val formDiSheet = CommonUiDimens.isDesktopLayoutActive() && showList && !pakaiWorkspaceErp

    // Rebuilt only when the repository switcher or session manager changes; the controller is
    // given this screen's coroutine scope.
    val erpController = remember(repositorySwitcher, sessionManager) {
        CustomerController(repositorySwitcher, sessionManager, scope)
    }

    // One host serves every message of the screen and is rendered once at the end of the layout
    // through CustomToastSnackbar.
    val snackbarHostState = remember { SnackbarHostState() }
    // Colour level for snackbars; each message path sets it right before showing its text, and the
    // single SnackbarHost reads the current value, so the level drawn is whichever was set last.
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    // System back goes to onBack, the same callback the Escape key handler and the top bar use.
    BackHandler { onBack() }

    // 1. DB State
    val customerRepo = repositorySwitcher.customerRepository
    // Unfiltered rows as last loaded by loadData; it is a key of the filter effect, so replacing
    // it re-runs filtering and sorting.
    var listCustomer by remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    // Written only by the filter effect below; the list composables render this value.
    var filteredCustomer by remember { mutableStateOf<List<CustomerModel>>(emptyList()) }

    // 2. UI State
    var searchText by remember { mutableStateOf("") }
    // Sort field: "kode", "point" and "saldo" have their own order, and any other value, including
    // this default, sorts by nama.
    var urutKey by remember { mutableStateOf("nama") }
    // Ascending when true; false reverses the sorted list.
    var urutNaik by remember { mutableStateOf(true) }

    // 3. Logic State
    var customerItem by remember { mutableStateOf(CustomerModel("", "", "")) }
    // True once a stored customer is loaded into the form; saveCustomer then keeps the form's id
    // and registered values, deleteCustomer only acts while it is true, and the Hapus and Ubah
    // Point buttons appear.
    var isEdit by remember { mutableStateOf(false) }
    // Holds the exception from a save whose code is taken; while non-null the form shows a dialog
    // with its message, and dismissing sets it back to null.
    var kodeBentrok by remember { mutableStateOf<KodeSudahDipakaiException?>(null) }
    // Id of the customer now in the form, or null for a new one; cariCustomer passes it to
    // customerUntukKode together with the code.
    var idCustomerForm by remember { mutableStateOf<String?>(null) }
    // Opens the list in a CommonResponsiveSheet; the form's Daftar button sets it and picking a
    // row in the inline list clears it.
    var showListDialog by remember { mutableStateOf(false) }
    // Only has an effect in the sheet layout, since the form sheet's visible flag is formDiSheet
    // && showFormCustomer.
    var showFormCustomer by remember { mutableStateOf(false) }
    // Shows ScannerDialog; a scanned code closes it before the lookup starts.
    var showScanner by remember { mutableStateOf(false) }
    // Shows the AlertDialog that asks before deleteCustomer runs.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // Shows the customer type sheet; closing it reloads the controller's master data when the
    // workspace is in use.
    var showCustomerTypeSheet by remember { mutableStateOf(false) }
    // Busy flag shared by getAutoCode, saveCustomer and deleteCustomer; getAutoCode does nothing
    // while it is true, and the inline Simpan button ignores clicks and reads Menyimpan...
    // meanwhile.
    var isProcessing by remember { mutableStateOf(false) }
    // The point sheet is drawn only when this is true and ubahPointTarget is non-null; saving
    // closes it but leaves the target set.
    var showUbahPointSheet by remember { mutableStateOf(false) }
    // Snapshot of the customer whose point is being edited, taken when the sheet opens; the save
    // writes this snapshot with only point replaced.
    var ubahPointTarget by remember { mutableStateOf<CustomerModel?>(null) }
    // Raw text of the point field; the sheet's Simpan parses it, reading a comma as a decimal
    // point.
    var ubahPointInput by remember { mutableStateOf("") }
    // Menandai penyimpanan point sedang berjalan.
    var isSimpanPoint by remember { mutableStateOf(false) }
    // Menandai pencarian kode terakhir gagal karena error, bukan karena kode tidak ada.
    var cariCustomerGagal by remember { mutableStateOf(false) }

    // One requester per form field. focusKode gets focus on first load and after a save or delete
    // when a hardware keyboard is present, and focusNama after a scanned code has been looked up.
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }
    val focusAlamat = remember { FocusRequester() }
    val focusRegion = remember { FocusRequester() }
    val focusTelepon = remember { FocusRequester() }
    val focusEmail = remember { FocusRequester() }
    val focusSaldoAwal = remember { FocusRequester() }
    val focusLimit = remember { FocusRequester() }
    val focusNPWP = remember { FocusRequester() }

    // 5. FUNGSI BERAT
    val loadData = remember<suspend () -> Unit>(customerRepo) {
        {
            // A failed load keeps the previous listCustomer, so the list still shows the last good
            // data next to the error message.
            try {
                val data = customerRepo.getCustomerList()
                // Writing the state re-runs the filter effect, which updates filteredCustomer.
                listCustomer = data
            } catch (e: Exception) {
                println("Error loading Customer: ${e.message}")
                toastLevel = ToastLevel.Danger
                // The message runs in its own coroutine because showSnackbar suspends until the
                // snackbar is dismissed; loadData itself returns at once, so callers that await it
                // are not held up.
                scope.launch { snackbarHostState.showSnackbar("Gagal memuat customer: ${e.message}") }
            }
        }
    }

    // FILTER & SORT REAKTIF
    LaunchedEffect(searchText, listCustomer, urutKey, urutNaik) {
        // A blank or whitespace-only search keeps every row; otherwise kode, nama, telepon and
        // alamat are passed together with the search text to cocokKata and the row stays when it
        // returns true.
        val filtered = if (searchText.isBlank()) listCustomer else {
            listCustomer.filter {
                cocokKata(
                    arrayOf(it.kode, it.nama, it.telepon, it.alamat),
                    searchText
                )
            }
        }

        // sortedBy is stable, so rows with equal keys keep their loaded order; for point and
        // saldoAwal a null sorts before any number, so ascending order puts customers without a
        // value first.
        val sorted = when (urutKey) {
            "kode" -> filtered.sortedBy { it.kode }
            "point" -> filtered.sortedBy { it.point }
            "saldo" -> filtered.sortedBy { it.saldoAwal }
            else -> filtered.sortedBy { it.nama }
        }

        // Descending is the ascending result reversed, which also reverses ties; for example names
        // A, B, C ascending become C, B, A.
        filteredCustomer = if (urutNaik) sorted else sorted.reversed()
    }

    // Fills customerItem.kode with a new code and leaves the other fields alone; it is rebuilt
    // when the repository or scope changes.
    val getAutoCode = remember<suspend () -> Unit>(customerRepo, scope) {
        {
            // Re-entry guard: a press while this or a save is running is dropped without a
            // message.
            if (!isProcessing) {
                isProcessing = true
                try {
                    // Prefix customer dari pengaturan toko; kosong berarti pakai penomoran cadangan.
                    val prefixToko = PrefixNomorSetting.muatCustomerAman()
                    // nomorCustomerBerikutnya is only asked when the stored prefix is non-blank;
                    // otherwise nomorToko is empty and the fallback below runs.
                    val nomorToko = if (prefixToko.isBlank()) "" else
                        PrefixNomorSetting.nomorCustomerBerikutnya(prefixToko)
                    // The prefix path sets the code silently; only the fallback tells the user the
                    // code was generated.
                    if (nomorToko.isNotBlank()) {
                        customerItem = customerItem.copy(kode = nomorToko)
                    } else {
                        // Fallback: scan semua kode customer, naikkan sufiks numerik.
                        val all = customerRepo.getCustomerList()
                        // Fallback scheme: codes made of C and a number. Example: C0007, C0012, CX
                        // and D0099 give 7, 12, 0 and skipped, so maxNum is 12 and the new code is
                        // C0013.
                        val prefix = "C"
                        var maxNum = 0
                        all.forEach {
                            if (it.kode.startsWith(prefix)) {
                                // A suffix that is not an Int, or too large for one, counts as 0
                                // and cannot raise maxNum; the match is case sensitive, so codes
                                // starting with a lowercase c are not counted.
                                val num = it.kode.substring(prefix.length).toIntOrNull() ?: 0
                                if (num > maxNum) {
                                    maxNum = num
                                }
                            }
                        }
                        val nextNum = maxNum + 1
                        // padStart pads to four digits but never cuts, so after C9999 comes
                        // C10000.
                        customerItem = customerItem.copy(kode = prefix + nextNum.toString().padStart(4, '0'))
                        // Launched separately so the finally below clears isProcessing without
                        // waiting for the snackbar to be dismissed.
                        scope.launch {
                            toastLevel = ToastLevel.Info
                            snackbarHostState.showSnackbar("Kode customer dibuat otomatis")
                        }
                    }
                } catch (e: Exception) {
                    println("Error getting auto code: ${e.message}")
                    toastLevel = ToastLevel.Danger
                    // Failures of the prefix lookup or of the repository end here; the form's code
                    // stays as it was.
                    scope.launch { snackbarHostState.showSnackbar("Gagal membuat kode otomatis: ${e.message}") }
                } finally {
                    // Cleared on every path, including failure, so the Auto button works again.
                    isProcessing = false
                }
            }
        }
    }

    // Validates the form and stores it as a new or updated customer; it is rebuilt when any key
    // changes, including formDiSheet, so the sheet-closing step uses the current layout.
    val saveCustomer = remember<suspend () -> Unit>(sessionManager, customerRepo, scope, loadData, formDiSheet) {
        {
            try {
                // Customer baru tanpa kode: ambil nomor berikutnya dari prefix toko bila ada.
                if (!isEdit && customerItem.kode.isBlank()) {
                    // This runs before the checks below, so a new customer with a blank code only
                    // gets the empty-code warning when the store prefix yields no number.
                    val prefixToko = PrefixNomorSetting.muatCustomerAman()
                    if (prefixToko.isNotBlank()) {
                        val nomor = PrefixNomorSetting.nomorCustomerBerikutnya(prefixToko)
                        if (nomor.isNotBlank()) {
                            customerItem = customerItem.copy(kode = nomor)
                        }
                    }
                }
                // Read from the session at save time; it becomes the saved row's userId.
                val currentUserId = sessionManager.userId
                // Branches are tried in order and the first match wins: with a valid session but
                // blank code and blank name, the user sees only the empty-code warning.
                when {
                    currentUserId.isNullOrEmpty() -> {
                        toastLevel = ToastLevel.Warning
                        // These warnings call showSnackbar directly, so saveCustomer stays
                        // suspended until the message is dismissed.
                        snackbarHostState.showSnackbar("Sesi tidak valid")
                    }

                    customerItem.kode.isBlank() -> {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Kode tidak boleh kosong")
                    }

                    // Only a filled name reaches storage; isProcessing is raised here and lowered
                    // by the finally whatever happens next.
                    customerItem.nama.isNotBlank() -> {
                        isProcessing = true
                        val now = DateTimeUtils.getCurrentDateTimeString()
                        // An update keeps the loaded id, so the repository gets the same key
                        // again; a new customer gets a fresh random UUID.
                        val id = if (isEdit) customerItem.id else UUID.randomUUID().toString()
                        // registered is kept on update and set to now on insert, while modified is
                        // set to now in both cases.
                        val registered =
                            if (isEdit) customerItem.registered else now

                        // A null or blank NPWP is saved as the fixed default string written here,
                        // never as null or empty.
                        val npwp = if (customerItem.npwp.isNullOrBlank()) "00.000.000.0-000.000" else customerItem.npwp
                        // Null nonPoint and saldoAwal become 0 and 0.0, so the stored row carries
                        // concrete values for both.
                        val finalItemDasar = customerItem.copy(
                            id = id,
                            npwp = npwp,
                            nonPoint = customerItem.nonPoint ?: 0,
                            saldoAwal = customerItem.saldoAwal ?: 0.0,
                            registered = registered,
                            modified = now,
                            userId = currentUserId
                        )

                        // Customer baru yang ikut program point langsung tercatat sebagai member.
                        val jadiMember = !isEdit &&
                            (finalItemDasar.nonPoint ?: 0) != 1 &&
                            PointPelanggan.konversiBerlaku(
                                finalItemDasar.pointKonversi,
                                sessionManager.pointKonversi
                            ) > 0.0
                        // Only a new customer with nonPoint other than 1 and a positive ratio from
                        // konversiBerlaku, which gets the customer's pointKonversi and the
                        // session's, receives join and expiry dates here; updates keep whatever
                        // dates the form holds.
                        val finalItem = if (jadiMember) {
                            // A non-blank join date already in the form wins; otherwise the first
                            // ten characters of the save timestamp are used.
                            val bergabung = finalItemDasar.pointJoined?.takeIf { it.isNotBlank() }
                                ?: now.take(10)
                            // A non-blank expiry typed in the form wins; otherwise
                            // tanggalExpiredMemberBaru derives one from the join date and now.
                            val kedaluwarsa = finalItemDasar.pointExpired?.takeIf { it.isNotBlank() }
                                ?: PointPelanggan.tanggalExpiredMemberBaru(bergabung, now)
                            finalItemDasar.copy(pointExpired = kedaluwarsa, pointJoined = bergabung)
                        } else {
                            finalItemDasar
                        }

                        // If this throws KodeSudahDipakaiException, the reset below is skipped, so
                        // the form keeps the user's input while the conflict dialog is shown.
                        customerRepo.saveCustomer(finalItem)
                        toastLevel = ToastLevel.Success
                        // showSnackbar suspends until the message is dismissed, so it runs in its
                        // own coroutine. That lets the form reset and reload go ahead without
                        // waiting; the text is taken before the form is reset.
                        val pesanSimpan = if (isEdit) "Customer diperbarui" else "Customer tersimpan"
                        scope.launch {
                            snackbarHostState.showSnackbar(pesanSimpan)
                        }
                        // The form is cleared only after a successful write: back to a new, empty
                        // customer with no id.
                        isEdit = false
                        idCustomerForm = null
                        customerItem = CustomerModel("", "", "")
                        // Awaited, so listCustomer already holds the saved row when the following
                        // steps run.
                        loadData()
                        // Focus returns to the code field only when a hardware keyboard is
                        // available.
                        if (AppViewportState.isHardwareKeyboardAvailable) {
                            fokusAman(focusKode)
                        }
                        // In the sheet layout a successful save closes the form sheet; in the
                        // other layouts the emptied form stays on screen.
                        if (formDiSheet) {
                            showFormCustomer = false
                        }
                        // kirimIsyaratRefresh runs in its own coroutine, so saveCustomer does not
                        // wait on it.
                        scope.launch { kirimIsyaratRefresh() }
                    }

                    else -> {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Nama tidak boleh kosong")
                    }
                }
            } catch (e: KodeSudahDipakaiException) {
                // Storing the exception opens the conflict dialog, whose text comes from the
                // exception's message.
                kodeBentrok = e
                toastLevel = ToastLevel.Warning
                scope.launch { snackbarHostState.showSnackbar(e.message ?: "Kode sudah dipakai") }
            } catch (e: Exception) {
                // Other failures are shown inline and awaited; the finally still clears
                // isProcessing once the message goes away.
                toastLevel = ToastLevel.Danger
                snackbarHostState.showSnackbar("Error Save: ${e.message}")
            } finally {
                isProcessing = false
            }
        }
    }

    // Writes a new point value for one customer. It is a plain function, not suspend, so the
    // sheet's click handler calls it directly; isSimpanPoint is set before the coroutine starts,
    // so the sheet's Simpan sees the busy flag at once.
    val simpanPointCustomer = remember(sessionManager, scope, customerRepo, loadData, pakaiWorkspaceErp, erpController) {
        { target: CustomerModel, pointBaru: Double ->
            isSimpanPoint = true
            scope.launch {
                try {
                    // Only point is replaced; every other field is written as it was in the
                    // snapshot taken when the sheet opened.
                    val tersimpan = target.copy(point = pointBaru)
                    customerRepo.saveCustomer(tersimpan)
                    // If the form shows the same customer in edit mode it takes the saved copy, so
                    // a later form save does not write the old point back.
                    if (isEdit && customerItem.id == target.id) {
                        customerItem = tersimpan
                    }
                    // Both lists are reloaded: the local one and, in workspace mode, the
                    // controller's.
                    loadData()
                    if (pakaiWorkspaceErp) {
                        erpController.muatDaftarCustomer()
                    }
                    toastLevel = ToastLevel.Success
                    // Awaited inside this coroutine, so isSimpanPoint stays true until the success
                    // message is dismissed.
                    snackbarHostState.showSnackbar("Point ${target.nama} diperbarui")
                } catch (e: Exception) {
                    toastLevel = ToastLevel.Danger
                    snackbarHostState.showSnackbar("Gagal simpan point: ${e.message}")
                } finally {
                    isSimpanPoint = false
                }
            }
            // Without this the lambda would return the Job from launch; Unit fixes its type as
            // (CustomerModel, Double) -> Unit.
            Unit
        }
    }

    // Deletes the customer in the form by id; when the form holds no stored customer it does
    // nothing, not even a message.
    val deleteCustomer = remember<suspend () -> Unit>(customerRepo, scope, loadData, formDiSheet) {
        {
            if (isEdit) {
                try {
                    isProcessing = true
                    // The id comes from customerItem as loaded; the reset and reload below run
                    // only if this returns without throwing.
                    customerRepo.deleteCustomer(customerItem.id)
                    toastLevel = ToastLevel.Success
                    scope.launch { snackbarHostState.showSnackbar("Customer dihapus") }
                    // Same reset, reload, focus, sheet and refresh steps as a successful save.
                    isEdit = false
                    idCustomerForm = null
                    customerItem = CustomerModel("", "", "")
                    loadData()
                    if (AppViewportState.isHardwareKeyboardAvailable) {
                        fokusAman(focusKode)
                    }
                    if (formDiSheet) {
                        showFormCustomer = false
                    }
                    scope.launch { kirimIsyaratRefresh() }
                } catch (e: Exception) {
                    toastLevel = ToastLevel.Danger
                    scope.launch { snackbarHostState.showSnackbar("Error Delete: ${e.message}") }
                } finally {
                    isProcessing = false
                }
            }
        }
    }

    // Cari berdasarkan kode: gabungan list yang sudah dimuat dan hasil query DB.
    val cariCustomer = remember<suspend (String) -> CustomerModel?>(customerRepo) {
        { kode ->
            val kodeBersih = kode.trim()
            // Codes that kodeMasterBisaDicek rejects give null without a lookup and without
            // touching cariCustomerGagal, so callers check kodeMasterBisaDicek themselves before
            // reading that flag.
            if (!kodeMasterBisaDicek(kodeBersih)) {
                null
            } else {
                try {
                    // Cleared before each lookup so the flag only describes this search.
                    cariCustomerGagal = false
                    // The database result is combined with the rows already loaded;
                    // customerUntukKode chooses the result from both lists, also given the id of
                    // the customer in the form.
                    val dariDb = ambilCustomerByKode(customerRepo, kodeBersih)
                    customerUntukKode(
                        listOf(listCustomer, dariDb),
                        kodeBersih,
                        idCustomerForm,
                    )
                } catch (e: Exception) {
                    println("Error mencari Customer: ${e.message}")
                    // Set so callers can tell an error from a missing code and skip their
                    // not-found handling.
                    cariCustomerGagal = true
                    toastLevel = ToastLevel.Danger
                    scope.launch { snackbarHostState.showSnackbar("Gagal mencari customer: ${e.message}") }
                    null
                }
            }
        }
    }

    // Loads a stored customer into the form in edit mode; it only writes state, so remember needs
    // no keys.
    val terapkanCustomerKeForm: (CustomerModel) -> Unit = remember {
        { model ->
            customerItem = model
            idCustomerForm = model.id
            isEdit = true
        }
    }

    // Enter pada kode: cari di DB dan isi form bila ditemukan.
    val enterKodeCustomer = remember<suspend () -> Unit>(cariCustomer) {
        {
            // The code is looked up trimmed, while the field itself keeps any surrounding spaces.
            val kodeBersih = customerItem.kode.trim()
            val hasil = cariCustomer(kodeBersih)
            if (hasil != null) {
                // A match replaces the whole form and switches to edit mode.
                terapkanCustomerKeForm(hasil)
            } else if (kodeMasterBisaDicek(kodeBersih) && !cariCustomerGagal) {
                // A valid code that is not in the master, with no error, clears idCustomerForm;
                // the typed fields stay as they are.
                idCustomerForm = null
            }
        }
    }

    // Scanner variant of the code lookup: the scanned code is already in the form, and a miss is
    // reported with a message.
    val ambilCustomerDariKode = remember<suspend (String) -> Unit>(cariCustomer) {
        { kode ->
            val kodeBersih = kode.trim()
            val hasil = cariCustomer(kodeBersih)
            if (hasil != null) {
                terapkanCustomerKeForm(hasil)
            } else if (kodeMasterBisaDicek(kodeBersih) && !cariCustomerGagal) {
                toastLevel = ToastLevel.Info
                // Awaited, so the focus move below happens only after this message is dismissed.
                snackbarHostState.showSnackbar("Kode $kodeBersih tidak ada di master pelanggan")
            }
            // Runs on every outcome: after a match, a miss, an error, or a code
            // kodeMasterBisaDicek rejects.
            fokusAman(focusNama)
        }
    }

    // 6. AUTO LOAD
    LaunchedEffect(Unit) {
        // Runs once per entry into composition; the first list load happens here.
        loadData()
        // Minta fokus ke Kode/Scan
        if (AppViewportState.isHardwareKeyboardAvailable) {
            fokusAman(focusKode)
        }
    }

    // Keyed on pakaiWorkspaceErp, so it runs again whenever the layout switches into workspace
    // mode; master data is loaded before the customer list.
    LaunchedEffect(pakaiWorkspaceErp) {
        if (pakaiWorkspaceErp) {
            erpController.muatDataMaster()
            erpController.muatDaftarCustomer()
        }
    }

    // On a refresh signal the local list is reloaded, and the controller's list too while the
    // workspace is in use.
    LaunchedEffectIsyarat {
        loadData()
        if (pakaiWorkspaceErp) {
            erpController.muatDaftarCustomer()
        }
    }

    // Local list section that reads and writes the screen's state directly; inside CustomerScreen
    // this local name takes precedence over the private top-level CustomerListSection, so the
    // calls in this function use this version.
    @Composable
    fun CustomerListSection(modifier: Modifier = Modifier) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        ) {
            // Each keystroke updates searchText, a key of the filter effect, so the list refilters
            // as the user types.
            OutlinedTextField(
                value = searchText,
                onValueChange = { searchText = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Cari kode / nama / telepon / alamat") },
                singleLine = true,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the active chip flips the direction; tapping another switches the field
                // and keeps the direction. Example: on nama ascending, tapping nama gives
                // descending, then tapping kode gives kode descending.
                listOf("kode", "nama", "point", "saldo").forEach { key ->
                    FilterChip(
                        selected = urutKey == key,
                        onClick = { if (urutKey == key) urutNaik = !urutNaik else urutKey = key },
                        label = { Text(key) },
                    )
                }
            }
            // weight with fill false lets the list use the remaining height without being forced
            // to fill it.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) {
                // Rows are keyed by id; LazyColumn requires unique keys, so loaded customers must
                // not share an id.
                items(filteredCustomer, key = { it.id }) { customer ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Picking a row loads it into the form, closes the list sheet and,
                                // in the sheet layout, opens the form sheet.
                                terapkanCustomerKeForm(customer)
                                showListDialog = false
                                if (formDiSheet) {
                                    showFormCustomer = true
                                }
                            }
                            .padding(CommonUiDimens.spacingSm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(customer.nama)
                            Text(customer.kode)
                        }
                        // Opens the point sheet for this row without loading it into the form; the
                        // field starts with the current point, or 0 when there is none, formatted
                        // by formatDecimal.
                        TextButton(onClick = {
                            ubahPointTarget = customer
                            ubahPointInput = formatDecimal(customer.point ?: 0.0)
                            showUbahPointSheet = true
                        }) {
                            Text("Point")
                        }
                    }
                }
            }
        }
    }

    // Local, shorter form: kode, nama, alamat, telepon, saldo awal and NPWP plus action buttons,
    // with its own delete and code-conflict dialogs.
    @Composable
    fun CustomerFormSection(modifier: Modifier = Modifier) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            ) {
                // onPreviewKeyEvent sees Enter before the text field does; returning true consumes
                // it, and only key down starts the lookup, so one press launches one search.
                OutlinedTextField(
                    value = customerItem.kode,
                    onValueChange = { customerItem = customerItem.copy(kode = it) },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusKode)
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown && event.key == Key.Enter) {
                                scope.launch { enterKodeCustomer() }
                                true
                            } else false
                        },
                    label = { Text("Kode") },
                    singleLine = true,
                )
                // Auto runs getAutoCode in a new coroutine; its own guard drops the call while
                // isProcessing is true.
                CustomButton(text = "Auto", onClick = { scope.launch { getAutoCode() } })
                CustomButton(text = "Scan", onClick = { showScanner = true })
                // Daftar is offered when no list is beside the form: either this is the form-only
                // screen or the layout is not two-pane.
                if (!showList || !useTwoPane) {
                    CustomButton(text = "Daftar", onClick = { showListDialog = true })
                }
            }
            OutlinedTextField(
                value = customerItem.nama,
                onValueChange = { customerItem = customerItem.copy(nama = it) },
                modifier = Modifier.fillMaxWidth().focusRequester(focusNama),
                label = { Text("Nama") },
                singleLine = true,
            )
            OutlinedTextField(
                value = customerItem.alamat.orEmpty(),
                onValueChange = { customerItem = customerItem.copy(alamat = it) },
                modifier = Modifier.fillMaxWidth().focusRequester(focusAlamat),
                label = { Text("Alamat") },
            )
            OutlinedTextField(
                value = customerItem.telepon.orEmpty(),
                onValueChange = { customerItem = customerItem.copy(telepon = it) },
                modifier = Modifier.fillMaxWidth().focusRequester(focusTelepon),
                label = { Text("Telepon") },
                singleLine = true,
            )
            // The field text is rebuilt from the parsed value: typing 5 stores 5.0 and the field
            // then reads 5.0, while text that does not parse stores null and the field becomes
            // empty.
            OutlinedTextField(
                value = customerItem.saldoAwal?.toString() ?: "",
                onValueChange = { customerItem = customerItem.copy(saldoAwal = it.toDoubleOrNull()) },
                modifier = Modifier.fillMaxWidth().focusRequester(focusSaldoAwal),
                label = { Text("Saldo Awal") },
                singleLine = true,
            )
            OutlinedTextField(
                value = customerItem.npwp.orEmpty(),
                onValueChange = { customerItem = customerItem.copy(npwp = it) },
                modifier = Modifier.fillMaxWidth().focusRequester(focusNPWP),
                label = { Text("NPWP") },
                singleLine = true,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            ) {
                // Clicks while isProcessing is true are ignored, and the label shows the busy
                // state.
                CustomButton(
                    text = if (isProcessing) "Menyimpan..." else "Simpan",
                    onClick = { if (!isProcessing) scope.launch { saveCustomer() } },
                )
                CustomButton(text = "Tipe Customer", onClick = { showCustomerTypeSheet = true })
                // Hapus and Ubah Point appear only for a customer loaded from storage.
                if (isEdit) {
                    CustomButton(text = "Hapus", onClick = { showDeleteConfirm = true })
                    // The point sheet's target is the form's current customerItem, including
                    // unsaved edits, and those edits are written along with the new point.
                    CustomButton(
                        text = "Ubah Point",
                        onClick = {
                            ubahPointTarget = customerItem
                            ubahPointInput = formatDecimal(customerItem.point ?: 0.0)
                            showUbahPointSheet = true
                        },
                    )
                }
                // Without the list the form is the whole screen, so a Kembali button is added,
                // pushed to the end by the weighted spacer.
                if (!showList) {
                    Spacer(Modifier.weight(1f))
                    CustomButton(text = "Kembali", onClick = onBack)
                }
            }
        }

        // The dialog closes itself before the delete starts and names the customer currently in
        // the form.
        if (showDeleteConfirm) {
            AlertDialog(
                onDismissRequest = { showDeleteConfirm = false },
                title = { Text("Hapus Customer") },
                text = { Text("Hapus ${customerItem.nama}?") },
                confirmButton = {
                    TextButton(onClick = {
                        showDeleteConfirm = false
                        scope.launch { deleteCustomer() }
                    }) { Text("Hapus") }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteConfirm = false }) { Text("Batal") }
                },
            )
        }

        // Shown while kodeBentrok holds a conflict; OK only clears it and leaves the form as it
        // was, so the user can change the code.
        kodeBentrok?.let { bentrok ->
            AlertDialog(
                onDismissRequest = { kodeBentrok = null },
                title = { Text("Kode sudah dipakai") },
                text = { Text(bentrok.message ?: "") },
                confirmButton = {
                    TextButton(onClick = { kodeBentrok = null }) { Text("OK") }
                },
            )
        }
    }

    // One sheet state is shared by the list sheet and the form sheet; skipPartiallyExpanded makes
    // both open fully.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // List sheet for layouts where the list is not already on screen; a pick closes it.
    if (showListDialog) {
        CommonResponsiveSheet(
            { showListDialog = false },
            sheetState,
        ) {
            CustomerListSection()
        }
    }

    // The type sheet has its own sheet state, created only while the sheet is shown.
    if (showCustomerTypeSheet) {
        val ctsheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        CommonResponsiveSheet(
            {
                // Both the sheet's dismiss and the content's onDismiss close it and, in workspace
                // mode, reload the controller's master data.
                showCustomerTypeSheet = false
                if (pakaiWorkspaceErp) {
                    scope.launch { erpController.muatDataMaster() }
                }
            },
            ctsheetState,
        ) {
            // Gets the screen's snackbar host, so its messages appear in the same place as the
            // screen's own.
            CustomerTypeContent(
                snackbarHostState = snackbarHostState,
                onDismiss = {
                    showCustomerTypeSheet = false
                    if (pakaiWorkspaceErp) {
                        scope.launch { erpController.muatDataMaster() }
                    }
                },
            )
        }
    }

    // The sheet needs both a target and the show flag; the target stays set after closing and the
    // next open replaces it.
    ubahPointTarget?.let { target ->
        if (showUbahPointSheet) {
            val upSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            CommonFormSheet(
                true,
                { showUbahPointSheet = false },
                "Edit Point",
                upSheetState,
                isWideScreen = isWideScreen,
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            ) {
                Text("${target.kode} — ${target.nama}")
                OutlinedTextField(
                    value = ubahPointInput,
                    onValueChange = { ubahPointInput = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Point") },
                    singleLine = true,
                )
                CustomButton(
                    text = if (isSimpanPoint) "Menyimpan..." else "Simpan",
                    onClick = {
                        val pointBaru = ubahPointInput.replace(',', '.').toDoubleOrNull()
                        if (pointBaru == null) {
                            toastLevel = ToastLevel.Warning
                            scope.launch { snackbarHostState.showSnackbar("Point tidak valid") }
                        } else if (!isSimpanPoint) {
                            // The sheet closes at once; the write, reload and result message
                            // happen in simpanPointCustomer's coroutine.
                            simpanPointCustomer(target, pointBaru)
                            showUbahPointSheet = false
                        }
                    },
                )
            }
        }
    }

    // ── RENDER AREA ─────────────────────────────────────────────────────

    Column(
        modifier = Modifier
            .then(if (useTwoPane && !showList) Modifier.fillMaxWidth() else Modifier.fillMaxSize())
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && (event.key == Key.Escape || event.key == Key.Back)) {
                    // Escape or Back on key down leaves the screen; other keys pass on.
                    onBack(); true
                } else false
            },
        verticalArrangement = if (showList) Arrangement.Top else Arrangement.Center,
        horizontalAlignment = if (showList) Alignment.Start else Alignment.CenterHorizontally
    ) {
        // The title bar appears only with the list; the form-only screen has none.
        if (showList) {
            CommonTopAppBar(
                title = "Data Customer",
                subtitle = "Kelola data pelanggan",
                onBack = onBack,
                actions = {}
            )
        }

        // Form-only in a two-pane profile takes the full width but not the full height; otherwise
        // the card fills the screen.
        val customerCardModifier = if (useTwoPane && !showList) Modifier.fillMaxWidth() else Modifier.fillMaxSize()
        // Three layouts, tried in this order: workspace, list with the form in a sheet, and a card
        // holding the form alone or beside the list.
        if (pakaiWorkspaceErp) {
            // Arguments in order: controller, modifier, then callbacks that open the type sheet,
            // open the point sheet for a customer, open the scanner, and go back.
            CustomerWorkspaceView(
                erpController,
                Modifier.fillMaxSize(),
                { showCustomerTypeSheet = true },
                { customer: CustomerModel ->
                    ubahPointTarget = customer
                    ubahPointInput = formatDecimal(customer.point ?: 0.0)
                    showUbahPointSheet = true
                },
                { showScanner = true },
                onBack,
            )
        } else if (formDiSheet) {
            // Daftar penuh; form dibuka di sheet.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                ) {
                    // Starts a blank new customer before opening the form sheet, so a customer
                    // loaded earlier is not carried into it.
                    CustomButton(
                        text = "Customer Baru",
                        icon = Icons.Default.PersonAdd,
                        tooltip = "Buka form tambah customer — di mode Desktop form muncul di jendela ini, bukan di samping tabel",
                        onClick = {
                            isEdit = false
                            idCustomerForm = null
                            customerItem = CustomerModel("", "", "")
                            showFormCustomer = true
                        },
                    )
                    Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.height(CommonUiDimens.spacingSm))
                CustomerListSection()
            }
        } else {
            CommonSurfaceCard(customerCardModifier) {
                // Two panes only when the profile supports them and the list is wanted; each pane
                // gets half the width.
                if (useTwoPane && showList) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                    ) {
                        CustomerFormSection(Modifier.weight(1f))
                        CustomerListSection(Modifier.weight(1f))
                    }
                } else {
                    CustomerFormSection(Modifier.fillMaxWidth())
                }
            }
        }

        // Composed in every layout but visible only in the sheet layout while showFormCustomer is
        // set; it shares sheetState with the list sheet.
        CommonFormSheet(
            formDiSheet && showFormCustomer,
            { showFormCustomer = false },
            if (isEdit) "Ubah Customer" else "Customer Baru",
            sheetState,
            subtitle = "Lengkapi data pelanggan lalu tekan SIMPAN",
            isWideScreen = isWideScreen,
            scrollable = false,
        ) {
            CustomerFormSection(Modifier.fillMaxWidth())
        }

        // A scan closes the dialog first; in workspace mode the controller handles the code,
        // otherwise the code goes into the form and is looked up.
        if (showScanner) {
            ScannerDialog({ showScanner = false }) { kode ->
                showScanner = false
                if (pakaiWorkspaceErp) {
                    scope.launch { erpController.pilihDariKode(kode) }
                } else {
                    // The code is written before the lookup, so it stays in the form even when no
                    // customer matches.
                    customerItem = customerItem.copy(kode = kode)
                    scope.launch { ambilCustomerDariKode(kode) }
                }
            }
        }
        // This screen shows its own messages, with or without the list.
        SnackbarHost(snackbarHostState) { customerSnackbarData -> CustomToastSnackbar(customerSnackbarData, toastLevel) }
    }
}

/**
 * Thin wrapper that forwards every parameter, in the same order, to the top-level
 * CustomerFormSection and leaves its modifier at the default.
 */
@Composable
private fun ColumnScope.CustomerFormSheetContent(
    showList: Boolean,
    focusNama: FocusRequester,
    focusAlamat: FocusRequester,
    focusNPWP: FocusRequester,
    scope: CoroutineScope,
    saveCustomer: suspend () -> Unit,
    deleteCustomer: suspend () -> Unit,
    isEdit: MutableState<Boolean>,
    focusKode: FocusRequester,
    getAutoCode: suspend () -> Unit,
    enterKodeCustomer: suspend () -> Unit,
    customerItem: MutableState<CustomerModel>,
    showListDialog: MutableState<Boolean>,
    useTwoPane: Boolean,
    showScanner: MutableState<Boolean>,
    focusRegion: FocusRequester,
    focusTelepon: FocusRequester,
    focusEmail: FocusRequester,
    focusSaldoAwal: FocusRequester,
    showCustomerTypeSheet: MutableState<Boolean>,
    focusLimit: FocusRequester,
    isProcessing: MutableState<Boolean>,
    ubahPointTarget: MutableState<CustomerModel>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>,
    onBack: () -> Unit,
    idCustomerForm: MutableState<String>,
    showDeleteConfirm: MutableState<Boolean>,
    kodeBentrok: MutableState<KodeSudahDipakaiException?>,
    sessionManager: SessionManager,
    customerRepo: CustomerRepository,
    loadData: suspend () -> Unit,
    formDiSheet: Boolean,
    toastLevel: MutableState<ToastLevel?>,
    snackbarHostState: SnackbarHostState,
    showFormCustomer: MutableState<Boolean>
) {
    // Positional arguments: their order must match CustomerFormSection's parameter list, because
    // many share a type and a swap would still compile.
    CustomerFormSection(
        showList, focusNama, focusAlamat, focusNPWP, scope, saveCustomer,
        deleteCustomer, isEdit, focusKode, getAutoCode, enterKodeCustomer,
        customerItem, showListDialog, useTwoPane, showScanner, focusRegion,
        focusTelepon, focusEmail, focusSaldoAwal, showCustomerTypeSheet, focusLimit,
        isProcessing, ubahPointTarget, ubahPointInput,
        showUbahPointSheet, onBack, idCustomerForm, showDeleteConfirm,
        kodeBentrok, sessionManager, customerRepo, loadData, formDiSheet,
        toastLevel, snackbarHostState, showFormCustomer
    )
}

/**
 * Applies a scanned code through MutableState parameters: workspace mode passes it to the
 * controller, otherwise it goes into the form's code and is looked up. The scanner closes right
 * after the lookup is launched, not after it finishes.
 */
private fun onCustomerBarcodeScanned(
    pakaiWorkspaceErp: Boolean,
    scope: CoroutineScope,
    erpController: CustomerController,
    customerItem: MutableState<CustomerModel>,
    ambilCustomerDariKode: suspend (String) -> Unit,
    showScanner: MutableState<Boolean>,
    barcode: String
) {
    if (pakaiWorkspaceErp) {
        scope.launch { erpController.pilihDariKode(barcode) }
    } else {
        customerItem.value = customerItem.value.copy(kode = barcode)
        scope.launch { ambilCustomerDariKode(barcode) }
    }
    showScanner.value = false
}

// ── List Header Callbacks ─────────────────────────────────────────────────────

private fun onSearchTextChange(searchText: MutableState<String>, text: String) {
    // Plain setter for the caller's search text.
    searchText.value = text
}

private fun onUrutKeyChange(urutKey: MutableState<String>, key: String) {
    // Sets the sort field; in the main screen's sort, values other than kode, point and saldo mean
    // nama.
    urutKey.value = key
}

private fun onUrutNaikChange(urutNaik: MutableState<Boolean>, naik: Boolean) {
    // Sets the direction directly, whereas the chips in the main screen toggle it.
    urutNaik.value = naik
}

// ── Search Field ──────────────────────────────────────────────────────────────

@Composable
private fun CustomerSearchField(
    searchText: MutableState<String>,
    mod: Modifier
) {
    // Search box bound straight to the caller's searchText; which rows match depends on the filter
    // that reads that state.
    CustomInput(
        value = searchText.value,
        onValueChange = { searchText.value = it },
        label = "Cari Daftar Customer",
        modifier = mod,
        placeholder = "Kode atau nama...",
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        supportingText = "Cari customer berdasarkan kode atau nama"
    )
}

// ── List Item Callbacks ───────────────────────────────────────────────────────

private fun onCustomerPicked(
    terapkanCustomerKeForm: (CustomerModel?) -> Unit,
    useTwoPane: Boolean,
    formDiSheet: Boolean,
    showListDialog: MutableState<Boolean>,
    showFormCustomer: MutableState<Boolean>,
    item: CustomerModel
) {
    // Loads the pick into the form; the list dialog stays open in a two-pane profile and closes
    // otherwise, and the form sheet opens in the sheet layout.
    terapkanCustomerKeForm(item)
    if (!useTwoPane) {
        showListDialog.value = false
    }
    if (formDiSheet) {
        showFormCustomer.value = true
    }
}

private fun onUbahPointClicked(
    ubahPointTarget: MutableState<CustomerModel?>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>,
    item: CustomerModel
) {
    // Prefills the field with the current point, 0 when null, before opening the sheet.
    ubahPointTarget.value = item
    ubahPointInput.value = formatDecimal(item.point ?: 0.0)
    showUbahPointSheet.value = true
}

// ── Filtered List + Items ─────────────────────────────────────────────────────

private fun LazyListScope.CustomerListItems(
    filteredCustomer: MutableState<List<CustomerModel>>,
    useTwoPane: Boolean,
    formDiSheet: Boolean,
    terapkanCustomerKeForm: (CustomerModel?) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormCustomer: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    ubahPointTarget: MutableState<CustomerModel?>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>
) {
    // Rows are positional here, without keys.
    items(filteredCustomer.value) { item ->
        CustomerListItem(item, useTwoPane, formDiSheet, terapkanCustomerKeForm,
                         showListDialog, showFormCustomer, isWideScreen,
                         ubahPointTarget, ubahPointInput, showUbahPointSheet)
    }
    // An empty result, from no data or from a search with no match, shows one placeholder row
    // instead.
    if (filteredCustomer.value.isEmpty()) {
        item {
            // Empty state jika tidak ada customer hasil pencarian
            EmptyStateOrder(modifier = Modifier.padding(vertical = 16.dp))
        }
    }
}

// ── Form Callbacks ────────────────────────────────────────────────────────────

// Enter on the code field: resolve the code in the background, then move on to the name field
private fun KeyboardActionScope.onKodeCustomerDone(
    scope: CoroutineScope,
    getAutoCode: (String) -> Unit,
    enterKodeCustomer: (String) -> Unit,
    focusNama: FocusRequester,
    customerItem: MutableState<CustomerModel>
) {
    // A blank code asks for a new one, otherwise the code is looked up; the name field gets focus
    // after the chosen call returns.
    scope.launch {
        val kode = customerItem.value.kode.orEmpty()
        if (kode.isBlank()) getAutoCode(kode) else enterKodeCustomer(kode)
        focusNama.requestFocus()
    }
}

private fun onKodeCustomerChange(customerItem: MutableState<CustomerModel>, text: String) {
    // Applies toProperCase to the code as it is typed, unlike the forms in this file, which store
    // the code as typed.
    customerItem.value = customerItem.value.copy(kode = toProperCase(text))
}

// Trailing icon row of the customer form and the small callbacks (focus moves and field
// updates) that the form's text fields use.

@Composable
private fun CustomerFormTrailingIcons(
    useKebabMenu: Boolean,
    scope: CoroutineScope,
    autoCode: suspend () -> Unit,
    focusNama: FocusRequester,
    openCamera: MutableState<Boolean>,
    openList: MutableState<Boolean>,
) {
    // Gap between the icons comes from the shared dimensions.
    val trailingGap     = CommonUiDimens.trailingIconGap

    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(trailingGap),
    ) {
        // The camera button only sets openCamera; the caller shows the scanner.
        CustomIconButton(
            icon        = Icons.Default.QrCode,
            onClick     = { openCamera.value = true },
            contentDescription = "Scan barcode",
            tooltipText = "Scan barcode pelanggan",
        )
        // With a kebab menu the search button is left out here; otherwise it is added with an
        // extra 4 dp after it.
        if (!useKebabMenu) {
            CustomIconButton(
                icon        = Icons.Default.Search,
                onClick     = { openList.value = true },
                tint        = MaterialTheme.colorScheme.primary,
                contentDescription = "Cari",
                tooltipText = "Cari pelanggan",
            )
            Spacer(Modifier.width(4.dp))
        }
        CustomIconButton(
            icon        = Icons.Default.FlashAuto,
            onClick     = {
                scope.launch {
                    // autoCode is awaited, so the name field gets focus after the new code is in
                    // place.
                    autoCode()
                    focusNama.requestFocus()
                }
            },
            tint        = MaterialTheme.colorScheme.tertiary,
            contentDescription = "Auto",
            tooltipText = "Generate kode customer secara otomatis",
        )
    }
}

/**
 * Enter-key helpers of the field chain: each moves focus to the requester it is given.
 */
private fun KeyboardActionScope.requestAlamatFocus(focusAlamat: FocusRequester) { focusAlamat.requestFocus() }

/**
 * Name and address are stored in proper case as typed, while telepon and email are stored
 * unchanged.
 */
private fun MutableState<CustomerModel>.updateNama(it: String) {
    value = value.copy(nama = it.toProperCase())
}

private fun KeyboardActionScope.requestRegionFocus(focusRegion: FocusRequester) { focusRegion.requestFocus() }

private fun MutableState<CustomerModel>.updateAlamat(it: String) {
    value = value.copy(alamat = it.toProperCase())
}

private fun KeyboardActionScope.requestTeleponFocus(focusTelepon: FocusRequester) { focusTelepon.requestFocus() }

/**
 * Writes region in proper case.
 */
private fun MutableState<CustomerModel>.updateProperAt4(it: String) {
    value = value.copy(region = it.toProperCase())
}

private fun KeyboardActionScope.requestEmailFocus(focusEmail: FocusRequester) { focusEmail.requestFocus() }

/**
 * Writes telepon unchanged.
 */
private fun MutableState<CustomerModel>.updateRawAt5(it: String) {
    value = value.copy(telepon = it)
}

private fun KeyboardActionScope.requestSaldoAwalFocus(focusSaldoAwal: FocusRequester) { focusSaldoAwal.requestFocus() }

/**
 * Writes email unchanged.
 */
private fun MutableState<CustomerModel>.updateRawAt6(it: String) {
    value = value.copy(email = it)
}

/**
 * Writes telepon unchanged, the same write as updateRawAt5.
 */
private fun MutableState<CustomerModel>.updateRawAt9(it: String) {
    value = value.copy(telepon = it)
}

private fun KeyboardActionScope.requestLimitFocus(focusLimit: FocusRequester) { focusLimit.requestFocus() }

// Text changes of this field are ignored.
private fun ignoreText(it: String) {}

/**
 * Sets saldoAwal to an already parsed number.
 */
private fun MutableState<CustomerModel>.updateDoubleAt10(it: Double) {
    value = value.copy(saldoAwal = it)
}

/**
 * Sets limitPiutang to an already parsed number.
 */
private fun MutableState<CustomerModel>.updateDoubleAt14(it: Double) {
    value = value.copy(limitPiutang = it)
}

/**
 * Overload that takes the responsive profile as State. It declares the same set of screen state as
 * the main CustomerScreen with other starting values: toastLevel Hidden, an empty sort key,
 * default CustomerModel instances and an empty string as the form id.
 */
@Composable
fun CustomerScreen(profileState: State<ResponsiveProfile>) {
    val profile by profileState
    // derivedStateOf makes readers of isWideScreen recompose only when the Boolean changes, not on
    // every profile change.
    val isWideScreen by remember {
        derivedStateOf {
            // Any profile other than Compact counts as wide.
            profile !is ResponsiveProfile.Compact
        }
    }

    var toastLevel by remember { mutableStateOf<ToastLevel>(ToastLevel.Hidden) }
    var listCustomer by remember { mutableStateOf(emptyList<CustomerModel>()) }
    var filteredCustomer by remember { mutableStateOf(emptyList<CustomerModel>()) }

    var searchText by remember { mutableStateOf("") }

    // Urutkan
    var urutKey by remember { mutableStateOf("") }
    var urutNaik by remember { mutableStateOf(true) }

    var customerItem by remember { mutableStateOf(CustomerModel()) }
    var isEdit by remember { mutableStateOf(false) }

    var kodeBentrok by remember { mutableStateOf<KodeSudahDipakaiException?>(null) }
    // An empty string, not null, marks a new customer in this overload.
    var idCustomerForm by remember { mutableStateOf("") }

    var showListDialog by remember { mutableStateOf(false) }
    var showFormCustomer by remember { mutableStateOf(false) }
    var showScanner by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showCustomerTypeSheet by remember { mutableStateOf(false) }
    var isProcessing by remember { mutableStateOf(false) }

    var showUbahPointSheet by remember { mutableStateOf(false) }
    // Non-null from the start, unlike the nullable target in the main screen.
    var ubahPointTarget by remember { mutableStateOf(CustomerModel()) }
    var ubahPointInput by remember { mutableStateOf("") }
    var isSimpanPoint by remember { mutableStateOf(false) }

    // Form section; holds its own list of customer type options
    @Composable
    fun CustomerFormSection() {
        // Starts empty and is remembered per composition of this local section.
        var tipeOptions by remember { mutableStateOf(emptyList<String>()) }
    }
}

// Search/sort bar, divider and customer list; desktop (non-Android) uses the grid layout.
@Composable
private fun CustomerListSection(
    useTwoPane: Boolean,
    formDiSheet: Boolean,
    isWideScreen: State<Boolean>,
    searchText: MutableState<String>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    filteredCustomer: MutableState<List<CustomerModel>>,
    terapkanCustomerKeForm: (CustomerModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormCustomer: MutableState<Boolean>,
    ubahPointTarget: MutableState<CustomerModel>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        // Desktop styling applies with a desktop layout on a platform other than Android; the same
        // test is made twice, once for the search row and once for the list.
        val gayaGrid = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
        if (gayaGrid) {
            // The desktop search row has no sort controls, so sort state stays as it is.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DesktopMetrics.cellPadX),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                CustomInput(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    label = "Cari Daftar Customer",
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Kode atau nama...",
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    supportingText = "Cari customer berdasarkan kode atau nama"
                )
            }
        } else {
            // Sort keys are the same strings the main screen's filter effect understands, each
            // paired with its label.
            BarisCariUrut(
                isWideScreen = isWideScreen.value,
                daftarUrut = listOf(
                    "nama" to "Nama",
                    "kode" to "Kode",
                    "saldo" to "Saldo",
                    "point" to "Point"
                ),
                urutKey = urutKey.value,
                onUrutKeyChange = { urutKey.value = it },
                urutNaik = urutNaik.value,
                onUrutNaikChange = { urutNaik.value = it }
            ) { inputModifier ->
                CustomInput(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    label = "Cari Daftar Customer",
                    modifier = inputModifier,
                    placeholder = "Kode atau nama...",
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    supportingText = "Cari customer berdasarkan kode atau nama"
                )
            }
        }

        // Fixed 16 dp gap and a divider between the search area and the rows.
        Spacer(Modifier.height(16.dp))
        HorizontalDivider()

        val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
        if (gayaDesktop) {
            // Positional arguments: rows, pick callback, point callback, modifier; weight(1f)
            // gives the grid the height left in the column.
            CustomerDesktopGrid(
                filteredCustomer.value,
                { customer ->
                    terapkanCustomerKeForm(customer)
                    // Same pick handling as onCustomerPicked: the list dialog closes only outside
                    // two-pane, and the form sheet opens in the sheet layout.
                    if (!useTwoPane) showListDialog.value = false
                    if (formDiSheet) showFormCustomer.value = true
                },
                { customer ->
                    ubahPointTarget.value = customer
                    // The point field starts empty here, unlike the main screen's list, which
                    // prefills the current value.
                    ubahPointInput.value = ""
                    showUbahPointSheet.value = true
                },
                Modifier.fillMaxWidth().weight(1f)
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The column header appears only on wide screens.
                if (isWideScreen.value) {
                    item { TableHeader() }
                }
                // Rows have no keys, so Compose tracks them by position.
                items(filteredCustomer.value) { customer ->
                    CustomerItemRow(
                        item = customer,
                        onPilih = {
                            terapkanCustomerKeForm(customer)
                            if (!useTwoPane) showListDialog.value = false
                            if (formDiSheet) showFormCustomer.value = true
                        },
                        onUbahPoint = {
                            ubahPointTarget.value = customer
                            ubahPointInput.value = ""
                            showUbahPointSheet.value = true
                        }
                    )
                }
            }
        }
    }
}

// The CustomerFormSection composable lays out the customer input form: code, name, address,
// region, phone, email, price type, opening balance, credit limit, tax number, point settings
// and the action buttons.
@Composable
private fun CustomerFormSection(
    showList: Boolean,
    focusNama: FocusRequester,
    focusAlamat: FocusRequester,
    focusNPWP: FocusRequester,
    scope: CoroutineScope,
    saveCustomer: suspend () -> Unit,
    deleteCustomer: suspend () -> Unit,
    isEdit: MutableState<Boolean>,
    focusKode: FocusRequester,
    getAutoCode: suspend () -> Unit,
    enterKodeCustomer: suspend () -> Unit,
    customerItem: MutableState<CustomerModel>,
    showListDialog: MutableState<Boolean>,
    useTwoPane: Boolean,
    showScanner: MutableState<Boolean>,
    focusRegion: FocusRequester,
    focusTelepon: FocusRequester,
    focusEmail: FocusRequester,
    focusSaldoAwal: FocusRequester,
    showCustomerTypeSheet: MutableState<Boolean>,
    focusLimit: FocusRequester,
    isProcessing: MutableState<Boolean>,
    ubahPointTarget: MutableState<CustomerModel>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>,
    onBack: () -> Unit,
    idCustomerForm: MutableState<String>,
    showDeleteConfirm: MutableState<Boolean>,
    kodeBentrok: MutableState<KodeSudahDipakaiException?>,
    sessionManager: SessionManager,
    customerRepo: CustomerRepository,
    loadData: suspend () -> Unit,
    formDiSheet: Boolean,
    toastLevel: MutableState<ToastLevel?>,
    snackbarHostState: SnackbarHostState,
    showFormCustomer: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    // The scroll position survives recomposition; the whole form scrolls, and imePadding keeps the
    // fields above the soft keyboard.
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .imePadding()
    ) {
        // With the list the title follows edit or new; the form-only screen always shows Tambah
        // Customer Baru.
        if (showList){
            Text(
                text = if (isEdit.value) "Edit Customer" else "Tambah Customer Baru",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 16.dp),
            )
        }else{
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ){
                Text(
                    text = "Tambah Customer Baru",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Spacer(Modifier.height(16.dp))
        }
        // === Kode ===
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.Top
        ) {
            // F5 on the code field opens the customer list; the keyboard's Next action resolves
            // the code.
            CustomInput(
                value = customerItem.value.kode,
                onValueChange = { customerItem.value = customerItem.value.copy(kode = it) },
                label = "Kode",
                placeholder = "Kode unik customer",
                modifier = Modifier.weight(1f).focusRequester(focusKode).onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
                        showListDialog.value = true
                        true
                    } else false
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = {
                    scope.launch {
                        // A blank code gets a new code, otherwise it is looked up and a match
                        // fills the form; either call is awaited, then focus moves to the name.
                        if (customerItem.value.kode.isBlank()) getAutoCode() else enterKodeCustomer()
                        focusNama.requestFocus()
                    }
                }),
                trailingIcon = {
                    Row {
                        // Refresh always asks for a new code, replacing any typed code, then
                        // focuses the name.
                        CustomIconButton(
                            icon = Icons.Default.Refresh,
                            onClick = {
                                scope.launch {
                                    getAutoCode()
                                    focusNama.requestFocus()
                                }
                            },
                            contentDescription = "Buat kode otomatis",
                        )
                        // Search shows only outside two-pane, where the list is not beside the
                        // form.
                        if (!useTwoPane) {
                            CustomIconButton(
                                icon = Icons.Default.Search,
                                onClick = { showListDialog.value = true },
                                contentDescription = "Cari customer (F5)",
                            )
                        }
                        CustomIconButton(
                            icon = Icons.Default.QrCodeScanner,
                            onClick = { showScanner.value = true },
                            contentDescription = "Scan kode",
                        )
                    }
                }
            )
        }

        Spacer(modifier = Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Next on each field moves to the following one: nama, alamat, region, telepon, email,
        // saldo awal, limit, NPWP; Done on NPWP saves.
        CustomInput(
            value = customerItem.value.nama,
            onValueChange = { customerItem.value = customerItem.value.copy(nama = it) },
            label = "Nama Customer",
            placeholder = "Nama lengkap customer",
            modifier = Modifier.fillMaxWidth().focusRequester(focusNama),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusAlamat.requestFocus() })
        )

        Spacer(modifier = Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Alamat input → Enter pindah ke Region
        CustomInput(
            value = customerItem.value.alamat ?: "",
            onValueChange = { customerItem.value = customerItem.value.copy(alamat = it) },
            label = "Alamat",
            placeholder = "Alamat lengkap customer",
            modifier = Modifier.fillMaxWidth().focusRequester(focusAlamat),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusRegion.requestFocus() })
        )

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Row: Region + Telepon
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.Top
        ) {
            CustomInput(
                value = customerItem.value.region ?: "",
                onValueChange = { customerItem.value = customerItem.value.copy(region = it) },
                label = "Region",
                placeholder = "Wilayah atau region customer",
                modifier = Modifier.weight(1f).focusRequester(focusRegion),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusTelepon.requestFocus() })
            )
            // Right-aligned with the phone keyboard; the text is stored as typed.
            CustomInput(
                value = customerItem.value.telepon ?: "",
                onValueChange = { customerItem.value = customerItem.value.copy(telepon = it) },
                label = "Telepon",
                placeholder = "Nomor telepon customer",
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f).focusRequester(focusTelepon),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = { focusEmail.requestFocus() })
            )
        }

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Row: Email + Tipe Harga (dropdown + tombol kelola)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CustomInput(
                value = customerItem.value.email ?: "",
                onValueChange = { customerItem.value = customerItem.value.copy(email = it) },
                label = "Email",
                placeholder = "Alamat email customer",
                modifier = Modifier.weight(1f).focusRequester(focusEmail),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusSaldoAwal.requestFocus() })
            )
            // Pilihan tipe harga dibaca dari tabel tipe customer; kalau gagal dibaca, pakai "STANDARD".
            val tipeOptions = remember { androidx.compose.runtime.mutableStateOf<List<String>>(emptyList()) }
            // Loads the active customer types once each time this form enters composition, falling
            // back to a single STANDARD option on failure; types changed in the type sheet show up
            // only after the form is composed again.
            androidx.compose.runtime.LaunchedEffect(Unit) {
                try {
                    // Reads through DatabaseHelper directly, not through the repository, and keeps
                    // only the names of active types.
                    tipeOptions.value = snr.keikopos.db.DatabaseHelper.database.customerTypeDao()
                        .selectAllActive().map { it.nama }
                } catch (e: Exception) {
                    tipeOptions.value = listOf("STANDARD")
                }
            }

            // Options are empty until the load finishes; the chosen name is stored in tipeHarga.
            CustomExposedDropdown(
                placeholder = "Pilih tipe harga untuk customer",
                value = customerItem.value.tipeHarga ?: "",
                label = "Tipe Harga",
                options = tipeOptions.value,
                onOptionSelected = { customerItem.value = customerItem.value.copy(tipeHarga = it) },
                modifier = Modifier.weight(1f),
            )
            CustomIconButton(
                icon = Icons.Default.Tune,
                onClick = { showCustomerTypeSheet.value = true },
                contentDescription = "Kelola tipe customer",
                tint = MaterialTheme.colorScheme.tertiary,
                tooltipText = "Kelola Tipe"
            )
        }

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Row: Saldo Awal + Saldo Akhir
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.Top
        ) {
            // Format ribuan saat mengetik
            var (saldoAwalTeks, onSaldoAwalBerubah) = ingatTeksAngka(
                nilaiAsli = customerItem.value.saldoAwal ?: 0.0,
                onNilaiBerubah = { customerItem.value = customerItem.value.copy(saldoAwal = it) },
            )
            // ingatTeksAngka supplies the text and its change handler;
            // ThousandSeparatorTransformation only changes how the digits are displayed.
            CustomInput(
                value = saldoAwalTeks,
                onValueChange = onSaldoAwalBerubah,
                label = "Saldo Awal",
                placeholder = "Saldo awal piutang customer — Saldo Akhir di sebelahnya ikut dihitung ulang saat nilai ini diubah",
                modifier = Modifier.weight(1f).focusRequester(focusSaldoAwal),
                visualTransformation = ThousandSeparatorTransformation(),
                textAlign = TextAlign.End,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusLimit.requestFocus() })
            )
            // Saldo Akhir read only: dihitung langsung dari Saldo Awal, kurang bayar dan bayar
            // lewat `hitungSaldoPihak`, tanpa perlu disimpan dulu.
            CustomInput(
                value = formatThousandSeparator(
                    snr.keikopos.shared.saldo.hitungSaldoPihak(
                        saldoAwal = customerItem.value.saldoAwal,
                        kurangBayar = customerItem.value.kurangBayar,
                        bayar = customerItem.value.bayar,
                    ),
                ),
                onValueChange = { /* read only — cermin rumus, bukan inputan */ },
                label = "Saldo Akhir",
                placeholder = "Saldo akhir piutang customer = Saldo Awal + kurang bayar \u2212 sudah dibayar. Ikut berubah setiap Saldo Awal diubah.",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                readOnly = true,
            )
        }

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Row: Limit Piutang + Sisa Limit
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.Top
        ) {
            // Limit Piutang = plafon piutang pelanggan. 0 = tanpa batas.
            var (limitTeks, onLimitBerubah) = ingatTeksAngka(
                nilaiAsli = customerItem.value.limitPiutang,
                onNilaiBerubah = { customerItem.value = customerItem.value.copy(limitPiutang = it ?: 0.0) },
            )
            // Same number handling as Saldo Awal, except that a cleared value is stored as 0.0
            // rather than null.
            CustomInput(
                value = limitTeks,
                onValueChange = onLimitBerubah,
                label = "Limit Piutang",
                placeholder = "Plafon piutang pelanggan (seperti Customer.Limit di Salesoft). 0 = tanpa batas. Penjualan menolak nota yang membuat sisa piutang melewati plafon ini.",
                modifier = Modifier.weight(1f).focusRequester(focusLimit),
                visualTransformation = ThousandSeparatorTransformation(),
                textAlign = TextAlign.End,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusNPWP.requestFocus() })
            )
            // Sisa Limit read only: sisa plafon dari `LimitPiutang.sisaLimit` terhadap Saldo Akhir.
            CustomInput(
                value = formatThousandSeparator(
                    LimitPiutang.sisaLimit(
                        limitPiutang = customerItem.value.limitPiutang,
                        saldoAkhir = snr.keikopos.shared.saldo.hitungSaldoPihak(
                            saldoAwal = customerItem.value.saldoAwal,
                            kurangBayar = customerItem.value.kurangBayar,
                            bayar = customerItem.value.bayar,
                        ),
                    ),
                ),
                onValueChange = { /* read only — cermin rumus, bukan inputan */ },
                label = "Sisa Limit",
                placeholder = "Sisa plafon = Limit Piutang \u2212 Saldo Akhir. Angka negatif berarti plafon sudah terlampaui; pelanggan tanpa limit selalu 0.",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                readOnly = true,
            )
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        // Done on NPWP saves the form, the last step of the Next chain.
        CustomInput(
            value = customerItem.value.npwp ?: "",
            onValueChange = { customerItem.value = customerItem.value.copy(npwp = it) },
            label = "NPWP",
            placeholder = "Nomor Pokok Wajib Pajak customer",
            modifier = Modifier.fillMaxWidth().focusRequester(focusNPWP),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { scope.launch { saveCustomer() } })
        )

        // === NON POINT & KONVERSI POINT ===
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        // nonPoint is stored as 1 when on and 0 when off; a null value shows as off.
        snr.keikopos.global.CommonCompactSwitch(
            checked = customerItem.value.nonPoint == 1,
            onCheckedChange = { checked ->
                customerItem.value = customerItem.value.copy(nonPoint = if (checked) 1 else 0)
            },
            title = "Non Point",
            subtitle = "Pelanggan ini tidak mendapat poin dari transaksi",
        )
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        // Blank or unparsable text stores null; there is no comma handling here, so 1,5 is stored
        // as null, unlike in the point sheet.
        CustomInput(
            value = customerItem.value.pointKonversi?.let { it.formatDecimal() } ?: "",
            onValueChange = { customerItem.value = customerItem.value.copy(pointKonversi = it.toDoubleOrNull()) },
            label = "Konversi Point (Rp per 1 point)",
            placeholder = "Rasio rupiah→point khusus pelanggan ini. Kosongkan untuk memakai rasio global dari Pengaturan.",
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
        )
        // Kedaluwarsa Point: tanggal seluruh point pelanggan ini hangus, diatur manual di sini.
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        // Holds the date text as the input returns it; only a save writes it to storage.
        snr.keikopos.global.CustomDateInput(
            value = customerItem.value.pointExpired ?: "",
            onValueChange = { customerItem.value = customerItem.value.copy(pointExpired = it) },
            label = "Kedaluwarsa Point",
        )
        // PERPANJANG 1 TAHUN hanya mengisi field di form; tersimpan lewat tombol Simpan.
        Spacer(Modifier.height(CommonUiDimens.spacingXs))
        // Computes the new expiry from the current one and now through tanggalPerpanjang, and
        // fills pointJoined with the first ten characters of now only when it is null, while
        // saveCustomer also replaces a blank one.
        snr.keikopos.global.CustomButton(
            text = "PERPANJANG 1 TAHUN",
            onClick = {
                val hariIni = snr.keikopos.util.DateTimeUtils.getCurrentDateTimeString()
                customerItem.value = customerItem.value.copy(
                    pointExpired = snr.keikopos.shared.point.PointPelanggan.tanggalPerpanjang(
                        pointExpiredSekarang = customerItem.value.pointExpired,
                        hariIni = hariIni,
                    ),
                    // pointJoined diisi tanggal hari ini kalau masih kosong.
                    pointJoined = customerItem.value.pointJoined ?: hariIni.take(10),
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isProcessing.value,
            icon = Icons.Default.DateRange,
            tooltip = "Perpanjang masa berlaku point 1 tahun — dari tanggal kedaluwarsa, atau dari hari ini kalau sudah lewat",
            variant = snr.keikopos.global.CustomButtonVariant.Neutral,
        )
        // Keterangan kedaluwarsa point; berwarna error kalau sudah lewat.
        if (!customerItem.value.pointExpired.isNullOrBlank()) {
            Spacer(Modifier.height(CommonUiDimens.spacingXXs))
            // The flag and the text are both computed from the current timestamp on every
            // recomposition.
            val sudahKedaluwarsa = snr.keikopos.shared.point.PointPelanggan.pointKedaluwarsa(
                customerItem.value.pointExpired,
                snr.keikopos.util.DateTimeUtils.getCurrentDateTimeString(),
            )
            // An expired date gets an extra sentence appended and the error colour.
            androidx.compose.material3.Text(
                text = snr.keikopos.shared.point.PointPelanggan.keteranganKedaluwarsa(
                    pointExpired = customerItem.value.pointExpired,
                    hariIni = snr.keikopos.util.DateTimeUtils.getCurrentDateTimeString(),
                    nonPoint = customerItem.value.nonPoint,
                ) + if (sudahKedaluwarsa) " — point tidak bisa ditukar sebelum diperpanjang." else "",
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                color = if (sudahKedaluwarsa) {
                    androidx.compose.material3.MaterialTheme.colorScheme.error
                } else {
                    androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
        // EDIT POINT: setel point pelanggan secara manual, hanya tampil saat edit.
        if (isEdit.value) {
            // Edit mode only; the point field opens empty, and the target is the form's customer
            // including unsaved edits.
            snr.keikopos.global.CustomButton(
                text = "EDIT POINT",
                onClick = {
                    ubahPointTarget.value = customerItem.value
                    ubahPointInput.value = ""
                    showUbahPointSheet.value = true
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isProcessing.value,
                icon = Icons.Default.Star,
                tooltip = "Setel point pelanggan ini — isi 0 untuk menghapus point",
                variant = snr.keikopos.global.CustomButtonVariant.Neutral,
            )
        }

        Spacer(Modifier.height(24.dp))

        // === Row tombol SIMPAN & BATAL ===
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.Top,
        ) {
            // Label and icon follow edit mode, and isLoading mirrors isProcessing.
            snr.keikopos.global.CustomButton(
                text = if (isEdit.value) "UPDATE" else "SIMPAN",
                onClick = { scope.launch { saveCustomer() } },
                modifier = Modifier.weight(1f),
                icon = if (isEdit.value) Icons.Default.Edit else Icons.Outlined.CheckCircle,
                isLoading = isProcessing.value,
                tooltip = "Simpan data customer ke database",
            )
            // With the list shown, BATAL clears the form to a new customer and focuses the code;
            // without it, it leaves the screen.
            snr.keikopos.global.CustomButton(
                text = "BATAL",
                onClick = {
                    // Dengan daftar tampil, batal mengosongkan form; tanpa daftar, kembali.
                    if (showList) {
                        isEdit.value = false
                        // An empty string here, because this form's idCustomerForm holds a
                        // non-null String.
                        idCustomerForm.value = ""
                        customerItem.value = CustomerModel()
                        focusKode.requestFocus()
                    } else {
                        onBack()
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !isProcessing.value,
                icon = Icons.Default.Cancel,
                tooltip = "Batalkan dan reset form",
                variant = snr.keikopos.global.CustomButtonVariant.Neutral,
            )
        }

        // === Tombol Hapus (kalau edit) ===
        if (isEdit.value) {
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            // Only asks for confirmation; the delete runs from the dialog.
            snr.keikopos.global.CustomButton(
                text = "HAPUS",
                onClick = { showDeleteConfirm.value = true },
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Default.Delete,
                isLoading = isProcessing.value,
                containerColor = MaterialTheme.colorScheme.error,
                tooltip = "Hapus data customer dari database",
                variant = snr.keikopos.global.CustomButtonVariant.Danger,
            )
        }

        // === Popup Konfirmasi Hapus ===
        if (showDeleteConfirm.value) {
            // The delete is launched and the dialog closed in the same click.
            CustomDialog(
                title = "Hapus Customer?",
                message = "Yakin ingin menghapus customer ini?",
                confirmText = "HAPUS",
                dismissText = "BATAL",
                buttonCount = 2,
                type = DialogType.QUESTION,
                onConfirm = {
                    scope.launch { deleteCustomer() }
                    showDeleteConfirm.value = false
                },
                onDismiss = { showDeleteConfirm.value = false }
            )
        }

        // Dialog saat kode yang disimpan sudah dipakai data lain: pakai baris itu, atau ganti kode.
        val bentrok = kodeBentrok.value
        // PAKAI BARIS ITU loads the row that holds the code into the form for editing; GANTI KODE
        // only closes the dialog and leaves the form as typed.
        if (bentrok != null) {
            CustomDialog(
                title = "Kode Sudah Dipakai",
                message = bentrok.message ?: "Kode ini sudah dipakai data lain.",
                confirmText = "PAKAI BARIS ITU",
                dismissText = "GANTI KODE",
                buttonCount = 2,
                type = DialogType.QUESTION,
                onConfirm = {
                    kodeBentrok.value = null
                    scope.launch {
                        // Raised during the lookup so the form's buttons show busy.
                        isProcessing.value = true
                        try {
                            // Reads the conflicting row by the idPemegang carried in the
                            // exception.
                            val baris = customerRepo.getById(bentrok.idPemegang)
                            // A missing row gets an error message, and the form stays as it was.
                            if (baris == null) {
                                toastLevel.value = ToastLevel.Danger
                                snackbarHostState.showSnackbar("Data customer tidak ditemukan.")
                            } else {
                                // The list is reloaded before the row is put in the form.
                                loadData()
                                customerItem.value = baris
                                idCustomerForm.value = bentrok.idPemegang
                                // Edit mode makes the next save update that row under its own id.
                                isEdit.value = true
                                // In the sheet layout the form sheet is opened to show the loaded
                                // row.
                                if (formDiSheet) showFormCustomer.value = true
                            }
                        } finally {
                            // Cleared whether or not the row was found.
                            isProcessing.value = false
                        }
                    }
                },
                onDismiss = {
                    kodeBentrok.value = null
                }
            )
        }
    }
}

/** A row of the narrow customer list; a click picks it, Point edits its points. */
@Composable
private fun CustomerListItem(
    item: CustomerModel, useTwoPane: Boolean, formDiSheet: Boolean, terapkanCustomerKeForm: (CustomerModel?) -> Unit,
    showListDialog: MutableState<Boolean>, showFormCustomer: MutableState<Boolean>, isWideScreen: State<Boolean>,
    ubahPointTarget: MutableState<CustomerModel?>, ubahPointInput: MutableState<String>, showUbahPointSheet: MutableState<Boolean>,
) = CustomerItemRow(
    item,
    { onCustomerPicked(terapkanCustomerKeForm, useTwoPane, formDiSheet, showListDialog, showFormCustomer, item) },
    { onUbahPointClicked(ubahPointTarget, ubahPointInput, showUbahPointSheet, item) },
)

/**
 * Placeholder row for an empty list.
 */
@Composable
private fun EmptyStateOrder(modifier: Modifier = Modifier) =
    Text("Belum ada customer", modifier, color = MaterialTheme.colorScheme.onSurfaceVariant)

/** The titles over the rows of [CustomerItemRow]. */
@Composable
private fun TableHeader() = Row(Modifier.fillMaxWidth().padding(8.dp)) {
    // Titles and weights 1, 2, 1.2 and 1 match CustomerItemRow's columns; the 48 dp spacer sits
    // over the row's trailing star button.
    listOf("Kode" to 1f, "Nama" to 2f, "Telepon" to 1.2f, "Saldo" to 1f).forEach { (judul, bobot) ->
        Text(judul, Modifier.weight(bobot), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }
    Spacer(Modifier.width(48.dp))
}

/** One customer: code, name, phone and balance; a click picks it, the star edits its points. */
@Composable
private fun CustomerItemRow(item: CustomerModel, onPilih: () -> Unit, onUbahPoint: () -> Unit) =
    Row(Modifier.fillMaxWidth().clickable(onClick = onPilih).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(item.kode, Modifier.weight(1f))
        Text(item.nama, Modifier.weight(2f))
        Text(item.telepon.orEmpty(), Modifier.weight(1.2f))
        // Shows saldo, 0 when null, with thousand separators.
        Text(formatThousandSeparator(item.saldo ?: 0.0), Modifier.weight(1f))
        // The star runs onUbahPoint; a click anywhere else in the row runs onPilih.
        CustomIconButton(Icons.Default.Star, onUbahPoint, contentDescription = "Edit Point")
    }

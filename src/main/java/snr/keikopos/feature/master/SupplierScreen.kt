/*
 * Runs the supplier master-data screen: a form to add, edit and delete one supplier, and a
 * searchable list shown as a desktop grid or as a plain lazy list. Form and list state lives in
 * SupplierController and is exposed as MutableState through `keadaan` getter/setter pairs. Writes
 * to search text or sort settings call `refreshFilteredList`, so the list follows every keystroke.
 * SupplierScreen picks one of three layouts. A narrow screen with the list shows the list and
 * opens the form in a bottom sheet. A wide screen shows form and list side by side, and with
 * `showList` false only the form is shown. A clash on the supplier code puts a
 * KodeSudahDipakaiException into `kodeBentrok`, whose dialog can load the row holding that code
 * into the form.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.rememberModalBottomSheetState
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.master.controller.SupplierController
import snr.keikopos.feature.master.ui2.launchSupplierToastAlt
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.formatNumber
import snr.keikopos.global.keadaan
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.util.BackHandler
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.CustomInput
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomToastSnackbar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.SnackbarHost
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.SupplierRepository
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.toProperCase
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.ingatTeksAngka
import snr.keikopos.global.tampilkanPesanInfoBiasa
import snr.keikopos.shared.saldo.hitungSaldoPihak
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.global.AppViewportState

/**
 * Thin read and write wrappers around `.value`, so the plain helper functions further down can
 * take the state holders as parameters. Each one only reads or assigns the value and adds no logic
 * of its own.
 */
fun readIsWideScreen(isWideScreen: State<Boolean>): Boolean = isWideScreen.value
private fun readToastLevel(toastLevel: MutableState<ToastLevel>): ToastLevel = toastLevel.value
fun writeToastLevel(toastLevel: MutableState<ToastLevel>, level: ToastLevel) { toastLevel.value = level }
private fun readSupplierList(listSupplier: MutableState<List<SupplierModel>>): List<SupplierModel> = listSupplier.value
private fun writeSupplierList(listSupplier: MutableState<List<SupplierModel>>, list: List<SupplierModel>) { listSupplier.value = list }
private fun readFilteredSupplier(filteredSupplier: MutableState<List<SupplierModel>>): List<SupplierModel> = filteredSupplier.value
private fun writeFilteredSupplier(filteredSupplier: MutableState<List<SupplierModel>>, list: List<SupplierModel>) { filteredSupplier.value = list }
private fun readSearchText(searchText: MutableState<String>): String = searchText.value
/**
 * When `searchText` is the controller-backed state built in SupplierScreen, this write also runs
 * `refreshFilteredList`, because that state's setter calls it after storing the text.
 */
private fun writeSearchText(searchText: MutableState<String>, s: String) { searchText.value = s }
fun readSupplierItem(supplierItem: MutableState<SupplierModel>): SupplierModel = supplierItem.value
fun writeSupplierItem(supplierItem: MutableState<SupplierModel>, model: SupplierModel) { supplierItem.value = model }
fun readIsEdit(isEdit: MutableState<Boolean>): Boolean = isEdit.value
fun writeIsEdit(isEdit: MutableState<Boolean>, z: Boolean) { isEdit.value = z }
private fun readKodeBentrok(kodeBentrok: MutableState<KodeSudahDipakaiException?>): KodeSudahDipakaiException? = kodeBentrok.value
private fun writeKodeBentrok(kodeBentrok: MutableState<KodeSudahDipakaiException?>, e: KodeSudahDipakaiException?) { kodeBentrok.value = e }
private fun readUrutKey(urutKey: MutableState<String>): String = urutKey.value
/**
 * As with the search text, the controller-backed sort key and direction refresh the filtered list
 * on every write.
 */
private fun writeUrutKey(urutKey: MutableState<String>, s: String) { urutKey.value = s }
private fun readUrutNaik(urutNaik: MutableState<Boolean>): Boolean = urutNaik.value
private fun writeUrutNaik(urutNaik: MutableState<Boolean>, z: Boolean) { urutNaik.value = z }
private fun readIdSupplierForm(idSupplierForm: MutableState<String>): String = idSupplierForm.value
/**
 * Writing "" or any blank string here stores null in the controller, because SupplierScreen's
 * setter maps blank ids to null.
 */
fun writeIdSupplierForm(idSupplierForm: MutableState<String>, s: String) { idSupplierForm.value = s }
private fun readShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>): Boolean = showDeleteConfirm.value
private fun writeShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>, z: Boolean) { showDeleteConfirm.value = z }
private fun readShowListDialog(showListDialog: MutableState<Boolean>): Boolean = showListDialog.value
fun writeShowListDialog(showListDialog: MutableState<Boolean>, z: Boolean) { showListDialog.value = z }
private fun readShowFormSupplier(showFormSupplier: MutableState<Boolean>): Boolean = showFormSupplier.value
fun writeShowFormSupplier(showFormSupplier: MutableState<Boolean>, z: Boolean) { showFormSupplier.value = z }
private fun readIsProcessing(isProcessing: MutableState<Boolean>): Boolean = isProcessing.value
fun writeIsProcessing(isProcessing: MutableState<Boolean>, z: Boolean) { isProcessing.value = z }

// Supplier list section: the search and sort controls, then the desktop grid
// or the mobile lazy list, chosen by the desktop layout flag.
@Composable
private fun SupplierListSection(
    isWideScreen: State<Boolean>,
    formDiSheet: Boolean,
    searchText: MutableState<String>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    filteredSupplier: MutableState<List<SupplierModel>>,
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormSupplier: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    // The caller's modifier sets the section's size. The form-sheet layout and the dialog pass
    // fillMaxSize, and the side-by-side layout passes weight 0.55 with full height.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ========== Pencarian & urut: desktop = satu baris Compose Multiplatform
        // (`CustomInput` — bukan `OutlinedTextField` Android). Selain itu tetap pakai baris
        // pencarian + urut. Bukan layout desktop ➜ jangan grid.
        val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
        // The desktop style needs the desktop layout to be active and the platform not to be
        // Android. In that branch only the search field is shown, with no sort key or direction
        // controls.
        if (gayaDesktop) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DesktopMetrics.cellPadX),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each change writes through the state's setter, so with the controller-backed
                // state the filtered list is recomputed on every keystroke.
                val searchValue = searchText
                CustomInput(
                    value = searchValue.value,
                    onValueChange = { searchValue.value = it },
                    label = "Cari Daftar Supplier",
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Kode atau nama...",
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    supportingText = "Cari supplier berdasarkan kode atau nama"
                )
            }
        } else {
            // BarisCariUrut gets the wide flag, the sort choices as key-to-label pairs, the
            // current key and direction with their setters, and a slot that receives the modifier
            // to use for the search field.
            BarisCariUrut(
                isWideScreen.value,
                listOf("nama" to "Nama", "kode" to "Kode", "saldo" to "Saldo"),
                urutKey.value,
                { urutKey.value = it },
                urutNaik.value,
                { urutNaik.value = it }
            ) { slotPencarian ->
                val sv = searchText
                // The search input takes the slot modifier that BarisCariUrut hands to it, so that
                // row decides where the field sits and how wide it is.
                CustomInput(
                    value = sv.value,
                    onValueChange = { sv.value = it },
                    label = "Cari Daftar Supplier",
                    modifier = slotPencarian
                )
            }
        }
        // A fixed 16dp gap and a divider separate the search controls from the rows in both
        // branches.
        Spacer(modifier = Modifier.height(16.dp))
        HorizontalDivider()

        // The same `gayaDesktop` flag is checked again so the grid always appears under the
        // desktop search row and the lazy list under BarisCariUrut.
        if (gayaDesktop) {
            // The grid gets whatever the controller last put in `filteredSupplier`, already
            // filtered and sorted.
            val rows = filteredSupplier.value
            // Tepat di bawah baris pencarian desktop di atas
            SupplierDesktopGrid(
                rows = rows,
                onTapBaris = { supplier ->
                    terapkanSupplierKeForm(supplier)
                    if (formDiSheet || !isWideScreen.value) {
                        // `formDiSheet` is `!isWideScreen && showList`, so this condition is true
                        // exactly when the screen is narrow. On a narrow screen a tap closes the
                        // list dialog and opens the form sheet. On a wide screen nothing is
                        // toggled, because the form beside the list already shows the applied row.
                        showListDialog.value = false
                        showFormSupplier.value = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
        } else {
            // Outside the desktop style the rows are a LazyColumn that fills the space left under
            // the search row.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The list's rows, its tap handling and the empty-state placeholder all come from
                // `supplierItems`.
                supplierItems(
                    filteredSupplier = filteredSupplier,
                    isWideScreen = isWideScreen,
                    formDiSheet = formDiSheet,
                    terapkanSupplierKeForm = { terapkanSupplierKeForm(it) },
                    showListDialog = showListDialog,
                    showFormSupplier = showFormSupplier
                )
            }
        }
    }
}

// Loads the given supplier into the form and switches it to edit mode.
private fun onSupplierEdit(
    supplierItem: MutableState<SupplierModel>,
    idSupplierForm: MutableState<String>,
    isEdit: MutableState<Boolean>,
    item: SupplierModel
) {
    // Loading a row sets the model, copies its id into the form id and sets edit mode. Edit mode
    // turns the main button into UPDATE and reveals HAPUS.
    supplierItem.value = item
    idSupplierForm.value = item.id
    isEdit.value = true
}

// Content of the supplier list sheet; the title row with a close button is shown only on wide screens.
@Composable
private fun ColumnScope.SupplierScreenSheetContent(
    showListDialog: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    formDiSheet: Boolean,
    searchText: MutableState<String>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    filteredSupplier: MutableState<List<SupplierModel>>,
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    showFormSupplier: MutableState<Boolean>
) {
    // The 16dp padding wraps both the optional title row and the list section inside the sheet.
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        // The check uses `CommonUiDimens.isWideScreen()` rather than the `isWideScreen` state
        // parameter. Only on a wide screen does the sheet get its own title and close button.
        // Otherwise the sheet's dismiss callback is the way out.
        if (CommonUiDimens.isWideScreen()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The sheet title stays the same whatever the form mode is.
                Text("Daftar Supplier", style = MaterialTheme.typography.titleLarge)
                // Setting `showListDialog` to false makes SupplierScreen stop composing the
                // CommonResponsiveSheet that hosts this content.
                CustomIconButton(
                    icon = Icons.Default.Cancel,
                    onClick = { showListDialog.value = false },
                    tooltipText = "Tutup",
                    contentDescription = "Tutup dialog daftar supplier"
                )
            }
            // The 16dp gap is added only together with the title row, so a narrow sheet starts
            // directly with the search controls.
            Spacer(modifier = Modifier.height(16.dp))
        }
        // The same list section used on the main screen is reused here, filling the sheet, so
        // search, sort and row taps behave the same in both places.
        SupplierListSection(
            isWideScreen = isWideScreen,
            formDiSheet = formDiSheet,
            searchText = searchText,
            urutKey = urutKey,
            urutNaik = urutNaik,
            filteredSupplier = filteredSupplier,
            terapkanSupplierKeForm = terapkanSupplierKeForm,
            showListDialog = showListDialog,
            showFormSupplier = showFormSupplier,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Draws each snackbar with the app's toast style and no content of its own.
 */
@Composable
private fun SupplierSnackbar(
    toastLevel: MutableState<ToastLevel>,
    data: SnackbarData

) {
    // `toastLevel` is read when the snackbar is drawn, not when it is queued. Callers therefore
    // set the level before calling `showSnackbar`, as saveSupplierAndNotify and the clash dialog
    // do.
    CustomToastSnackbar(data = data, level = toastLevel.value)
}

/**
 * With `showList` false the screen shows only the form, with its own header and back button, and
 * no top bar. `onClickList` receives the supplier passed to `onResult`, and a null callback makes
 * that a no-op.
 */
@Composable
fun SupplierScreen(
    sessionManager: SessionManager = LocalSessionManager.current,
    supplierRepo: SupplierRepository = LocalRepositorySwitcher.current.supplierRepository,
    onBack: () -> Unit,
    showList: Boolean = true,
    onClickList: ((SupplierModel) -> Unit)? = null,
) {
    // The scope belongs to this composition and is handed to the controller and to every launch in
    // the form. Compose cancels it when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    val repositorySwitcher = LocalRepositorySwitcher.current
    // A new controller is built only when the repository switcher or the session manager changes.
    // Every `keadaan` adapter below is keyed on the controller, so the adapters follow it.
    val controller = remember(repositorySwitcher, sessionManager) { SupplierController(repositorySwitcher, sessionManager, scope) }
    // Width is tracked in app-wide viewport state, so all layouts here react when that state
    // changes.
    val isWideScreenState = AppViewportState.isWideScreenState
    val isWideScreen by isWideScreenState
    // Worked cases: narrow with the list gives true, and the form goes in a sheet. Wide gives
    // false, with form and list side by side. `showList` false gives false, and the form is the
    // whole screen.
    val formDiSheet = !isWideScreen && showList
    // The same host state is given to the form, the clash dialog and `notify`, so all their
    // messages share one queue.
    val snackbarHostState = remember { SnackbarHostState() }
    // Starts at Info and is overwritten by each caller before it shows a message.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // The form and the list edit the controller's state.
    val supplierItem = remember(controller) { keadaan({ controller.supplier }) { controller.supplier = it } }
    // These adapters read and write controller fields directly, so the form and the list always
    // edit the controller's copy of the state.
    val isEdit = remember(controller) { keadaan({ controller.isEdit }) { controller.isEdit = it } }
    // The controller keeps a null id while the form keeps a string. The getter turns null into "",
    // and the setter turns "", "   " or any other blank text back into null.
    val idSupplierForm = remember(controller) { keadaan({ controller.idSupplierForm.orEmpty() }) { controller.idSupplierForm = it.ifBlank { null } } }
    // The spinner on SIMPAN/UPDATE and HAPUS and the disabled state of BATAL all follow this
    // controller flag.
    val isProcessing = remember(controller) { keadaan({ controller.isProcessing }) { controller.isProcessing = it } }
    // A non-null value here is what shows the "Kode Sudah Dipakai" dialog in the form.
    val kodeBentrok = remember(controller) { keadaan({ controller.kodeBentrok }) { controller.kodeBentrok = it } }
    // Each of these three setters stores the value and then calls `refreshFilteredList`, so typing
    // a search or choosing a sort key or direction recomputes `filteredSupplier` at once.
    val searchText = remember(controller) { keadaan({ controller.searchSupplierText }) { controller.searchSupplierText = it; controller.refreshFilteredList() } }
    val urutKey = remember(controller) { keadaan({ controller.urutKey }) { controller.urutKey = it; controller.refreshFilteredList() } }
    val urutNaik = remember(controller) { keadaan({ controller.urutNaik }) { controller.urutNaik = it; controller.refreshFilteredList() } }
    // This setter stores the list as given and does not run a refresh.
    val filteredSupplier = remember(controller) { keadaan({ controller.filteredSupplier }) { controller.filteredSupplier = it } }
    // These three flags are remembered without a key. Unlike the controller-backed state, they
    // keep their values when the controller is rebuilt.
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val showListDialog = remember { mutableStateOf(false) }
    val showFormSupplier = remember { mutableStateOf(false) }
    // Nine requesters, passed in order as kode, nama, alamat, telepon, email, CP, NPWP, saldo awal
    // and notes. The positions must match SupplierFormSection's parameter order.
    val fokus = remember { List(9) { FocusRequester() } }
    // Controller actions get this callback for their messages. It hands the text and level to
    // launchSupplierToastAlt with the screen's scope and snackbar state.
    val notify: suspend (String, ToastLevel) -> Unit = { msg, lvl -> launchSupplierToastAlt(scope, snackbarHostState, toastLevel, msg, lvl) }
    // Saved or adopted suppliers are reported to `onClickList` through this. When no callback was
    // given, nothing happens.
    val onResult: (SupplierModel) -> Unit = { onClickList?.invoke(it) }
    val loadData: suspend () -> Unit = { controller.loadSupplierList() }
    // Keyed on the controller, the list loads once when the screen appears and again only when a
    // new controller is created.
    LaunchedEffect(controller) { loadData() }
    // A system back action leaves the screen through `onBack`.
    BackHandler { onBack() }

    // This local wrapper binds all screen state to the top-level SupplierFormSection by position,
    // so the argument order must follow that function's parameter list exactly. The save action
    // closes the form sheet only when `controller.saveSupplier` returns true and the form is in a
    // sheet.
    @Composable
    fun SupplierFormSection(modifier: Modifier = Modifier) = SupplierFormSection(
        showList, supplierItem, isEdit, idSupplierForm, isProcessing, showDeleteConfirm, kodeBentrok, sessionManager, supplierRepo,
        onResult, loadData, formDiSheet, toastLevel, snackbarHostState, showFormSupplier,
        { controller.generateKodeOtomatis(notify) }, { controller.enterKodeSupplier() },
        { if (controller.saveSupplier(notify, onResult) && formDiSheet) showFormSupplier.value = false },
        { controller.deleteSupplier(notify) }, onBack, showListDialog, isWideScreenState,
        fokus[0], fokus[1], fokus[2], fokus[3], fokus[4], fokus[5], fokus[6], fokus[7], fokus[8], scope, modifier,
    )

    // This local wrapper binds the screen state to the top-level SupplierListSection. A row tap
    // calls `controller.pilihSupplier`, which is what applies the row to the form.
    @Composable
    fun SupplierListSection(modifier: Modifier = Modifier) = SupplierListSection(
        isWideScreenState, formDiSheet, searchText, urutKey, urutNaik, filteredSupplier, { controller.pilihSupplier(it) },
        showListDialog, showFormSupplier, modifier,
    )

    // Form pane, list pane beside it on wide screens, and the snackbar host at the bottom
    @Composable
    fun supplierScreenContent() {
        // In form-only mode on a wide screen the form is capped at 550dp. Every other case fills
        // the available space.
        Box(
            modifier = if (isWideScreen && !showList)
                Modifier.widthIn(max = 550.dp)
            else
                Modifier.fillMaxSize()
        ) {
            // With the list, the row fills the screen. Without it, the row only adds padding and
            // takes its height from the form.
            Row(modifier = if (showList) Modifier.fillMaxSize().padding(16.dp) else Modifier.padding(16.dp)) {
                // Side by side, the form takes 0.45 of the width and the list takes the remaining
                // 0.55. Alone, the form takes the full weight. Full height is used only when the
                // list is shown, and otherwise the form wraps its content.
                SupplierFormSection(
                    modifier = Modifier.weight(if (isWideScreen && showList) 0.45f else 1f)
                        .then(if (showList) Modifier.fillMaxHeight() else Modifier.wrapContentHeight())
                )
                // The list pane appears here only on a wide screen with `showList`. On a narrow
                // screen the list is the main content instead, chosen at the bottom of
                // SupplierScreen.
                if (isWideScreen && showList) {
                    Spacer(Modifier.width(32.dp))
                    SupplierListSection(
                        modifier = Modifier.weight(0.55f).fillMaxHeight()
                    )
                }
            }

            // The snackbar host lives inside this content, so it is composed only when
            // supplierScreenContent is shown, not in the narrow layout where the list fills the
            // screen.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                snackbar = { data -> SupplierSnackbar(toastLevel, data) }
            )
        }
    }

    // Content of the form sheet: the supplier form with its default modifier
    @Composable
    fun ColumnScope.formSheetContent() {
        // The form inside the sheet uses the wrapper's default modifier, so it sizes itself to its
        // content.
        SupplierFormSection()
    }

    // The main column holds the optional top bar and then either the list or the form content.
    Column(Modifier.fillMaxSize()) {
        // The top bar appears only when the list is part of the screen. Form-only mode relies on
        // the form's own header instead.
        if (showList) CommonTopAppBar("Data Supplier", "Kelola data pemasok", onBack)
        // Narrow with the list, the screen body is the list, and the form lives in the sheet
        // declared next. Otherwise the body is the form, with the list beside it when wide.
        if (formDiSheet) SupplierListSection(Modifier.fillMaxSize().padding(16.dp)) else supplierScreenContent()
    }
    // The form sheet opens only in the narrow list layout, and only while `showFormSupplier` is
    // true. Its title follows edit mode. Passing true to rememberModalBottomSheetState skips the
    // partially expanded state.
    CommonFormSheet(formDiSheet && showFormSupplier.value, { showFormSupplier.value = false }, if (isEdit.value) "Ubah Supplier" else "Supplier Baru",
        rememberModalBottomSheetState(true), isWideScreen = isWideScreen) { formSheetContent() }
    // The list sheet is composed only while `showListDialog` is true. Its dismiss callback and the
    // close button both clear that flag.
    if (showListDialog.value) CommonResponsiveSheet({ showListDialog.value = false }, rememberModalBottomSheetState(true)) {
        SupplierScreenSheetContent(showListDialog, isWideScreenState, formDiSheet, searchText, urutKey, urutNaik, filteredSupplier,
            { controller.pilihSupplier(it) }, showFormSupplier)
    }
}

/**
 * The live row [idTarget] opened for editing; when it is gone, [onSnapshotTercapai] tells how long
 * to wait for the sync to settle the clash, and the result is null.
 */
internal suspend fun snapshotSupplierUntukEdit(
    sessionManager: SessionManager,
    supplierRepo: SupplierRepository,
    idTarget: String,
    onResult: (SupplierModel) -> Unit,
    onSnapshotTercapai: (String) -> Unit,
): SupplierModel? = supplierRepo.getById(idTarget)?.takeIf { it.isDeleted == 0 } ?: run { onSnapshotTercapai("sinkron berikutnya"); null }

/** The suppliers as a desktop grid: code, name, phone, contact and balance. */
@Composable
private fun SupplierDesktopGrid(rows: List<SupplierModel>, onTapBaris: (SupplierModel) -> Unit, modifier: Modifier = Modifier) {
    // The grid state is remembered without a key, so the columns and the value mapping are built
    // once. A row's key is its id, or its kode when the id is blank. Every key other than kode,
    // nama, telepon and cp falls to the saldo branch. A null saldo shows as the formatted value of
    // 0.0 and counts as 0.0 for the numeric value.
    val state = remember {
        DataGridState(
            listOf(DataGridColumn("kode", "Kode", 1f), DataGridColumn("nama", "Nama", 2.2f), DataGridColumn("telepon", "Telepon", 1.1f),
                DataGridColumn("cp", "Kontak", 1.1f), DataGridColumn("saldo", "Saldo", 1.1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA)),
            { s: SupplierModel -> s.id.ifBlank { s.kode } },
        ) { s, key -> when (key) { "kode" -> DataGridNilai(s.kode); "nama" -> DataGridNilai(s.nama.orEmpty()); "telepon" -> DataGridNilai(s.telepon.orEmpty()); "cp" -> DataGridNilai(s.cp.orEmpty()); else -> DataGridNilai(formatNumber(s.saldo ?: 0.0), s.saldo ?: 0.0) } }
    }
    // The grid adds a total for the saldo column and shows its own empty message. Expanding a row
    // calls `onTapBaris`. Each cell shows the text part of the value from `state.nilai`, cut to
    // one line.
    DesktopDataGrid(state, rows, modifier, menyisakanSaldo = true, tampilkanTotal = listOf("saldo"), kosongJudul = "Belum ada supplier",
        kosongPesan = "Tambahkan supplier baru, atau ubah kata kunci pencarian.", onExpand = onTapBaris) { s, kolom ->
        Text((state.nilai(s, kolom.key) as DataGridNilai).teks, fontSize = DesktopMetrics.fsGrid, maxLines = 1)
    }
}

/** A row of the narrow supplier list. */
private fun supplierItemContent(
    isWideScreen: State<Boolean>,
    formDiSheet: Boolean,
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormSupplier: MutableState<Boolean>,
): @Composable LazyItemScope.(SupplierModel) -> Unit = { item ->
    Text("${item.kode} — ${item.nama.orEmpty()}", Modifier.fillMaxWidth().clickable(onClick = SupplierItemSelectAction(terapkanSupplierKeForm, item, formDiSheet, isWideScreen, showListDialog, showFormSupplier)).padding(12.dp))
}

/**
 * Gives the empty lazy list one muted line of text instead of blank space.
 */
@Composable
private fun emptyListPlaceholder() = Text("Tidak ada supplier", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)

/**
 * A new icon lambda is returned on every call. It is used as the search field's leading icon.
 */
private fun searchFieldLeadingIcon(): @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }

// Supplier list and search field, the form's keyboard actions and fields,
// and their callbacks.
// State accessors declared elsewhere in this screen and used here:
// fun readIsWideScreen(isWideScreen: State<Boolean>): Boolean
// fun readFilteredSupplier(filteredSupplier: MutableState<List<SupplierModel>>): List<SupplierModel>
// fun readSearchText(searchText: MutableState<String>): String
// fun writeSearchText(searchText: MutableState<String>, s: String)
// fun readSupplierItem(supplierItem: MutableState<SupplierModel>): SupplierModel
// fun writeSupplierItem(supplierItem: MutableState<SupplierModel>, model: SupplierModel)
// fun writeUrutKey(urutKey: MutableState<String>, s: String)
// fun writeUrutNaik(urutNaik: MutableState<Boolean>, z: Boolean)
// fun writeShowListDialog(showListDialog: MutableState<Boolean>, z: Boolean)
// fun writeShowFormSupplier(showFormSupplier: MutableState<Boolean>, z: Boolean)

private fun onSearchTextChange(
    searchText: MutableState<String>,
    it: String
) {
    // Forwards the text to the state's setter. With the controller-backed state, that setter also
    // refreshes the filtered list.
    writeSearchText(searchText, it)
}

private fun onUrutKeyChange(
    urutKey: MutableState<String>,
    it: String
) {
    // Forwards the sort key to the state's setter, which refreshes the list when the state is
    // controller-backed.
    writeUrutKey(urutKey, it)
}

private fun onUrutNaikChange(
    urutNaik: MutableState<Boolean>,
    it: Boolean
) {
    // Forwards the sort direction to the state's setter, which refreshes the list when the state
    // is controller-backed.
    writeUrutNaik(urutNaik, it)
}

@Composable
private fun SupplierSearchField(
    searchText: MutableState<String>,
    modifier: Modifier = Modifier
) {
    // The change handler is remembered without a key, so it keeps writing to the `searchText`
    // passed in the first composition.
    CustomInput(
        value = readSearchText(searchText),
        onValueChange = remember {
            { newValue: String -> writeSearchText(searchText, newValue) }
        },
        label = "Cari Daftar Supplier",
        modifier = modifier,
        leadingIcon = searchFieldLeadingIcon(),
        placeholder = "Kode atau nama...",
        supportingText = "Cari supplier berdasarkan kode atau nama"
    )
}

/**
 * Unlike the grid tap, the two flags are handled separately here. The list dialog closes whenever
 * the screen is narrow, and the form sheet opens only when `formDiSheet` is true.
 */
private fun onSupplierPicked(
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    formDiSheet: Boolean,
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
    showFormSupplier: MutableState<Boolean>,
    item: SupplierModel
) {
    // The row is applied to the form before any dialog or sheet flag changes, so the form sheet
    // opens with the chosen supplier already loaded.
    terapkanSupplierKeForm(item)
    // Worked case: narrow with `showList` false closes the dialog but opens no sheet, because the
    // form already fills the screen.
    if (!readIsWideScreen(isWideScreen)) writeShowListDialog(showListDialog, false)
    // The form sheet is opened only in the narrow list layout, where the form is not otherwise on
    // screen.
    if (formDiSheet) writeShowFormSupplier(showFormSupplier, true)
}

private fun LazyListScope.supplierItems(
    filteredSupplier: MutableState<List<SupplierModel>>,
    isWideScreen: State<Boolean>,
    formDiSheet: Boolean,
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormSupplier: MutableState<Boolean>
) {
    // Each row's content comes from supplierItemContent, which builds a SupplierItemSelectAction
    // for its click.
    items(
        readFilteredSupplier(filteredSupplier),
        itemContent = supplierItemContent(
            isWideScreen = isWideScreen,
            formDiSheet = formDiSheet,
            terapkanSupplierKeForm = terapkanSupplierKeForm,
            showListDialog = showListDialog,
            showFormSupplier = showFormSupplier
        )
    )

    // When the list is empty, zero rows are emitted above, and this single placeholder item is the
    // only thing shown.
    if (readFilteredSupplier(filteredSupplier).isEmpty()) {
        item { emptyListPlaceholder() }
    }
}

private fun KeyboardActionScope.onKodeKeyboardAction(
    scope: CoroutineScope,
    getAutoCode: suspend () -> Unit,
    enterKodeSupplier: suspend () -> Unit,
    focusNama: FocusRequester,
    supplierItem: MutableState<SupplierModel>
) {
    // The work runs in `scope` because the code actions are suspend functions and keyboard
    // callbacks are not.
    scope.launch { fillSupplierCodeAndFocusName(getAutoCode, enterKodeSupplier, focusNama, supplierItem) }
}

private fun onSupplierNameChange(
    supplierItem: MutableState<SupplierModel>,
    it: String
) {
    // The new name is passed through toProperCase before it is stored in a copy of the current
    // model.
    writeSupplierItem(supplierItem, readSupplierItem(supplierItem).copy(nama = toProperCase(it)))
}

@Composable
private fun SupplierFormActionRow(
    scope: CoroutineScope,
    getAutoCode: suspend () -> Unit,
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
    focusNama: FocusRequester
) {
    // The search and auto-code buttons sit in one row, spaced by the shared trailing-icon gap.
    Row(
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.trailingIconGap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The search button is offered only on narrow screens. On wide screens the list is already
        // beside the form.
        if (!readIsWideScreen(isWideScreen)) {
            CustomIconButton(
                icon = Icons.Default.Search,
                onClick = remember {
                    { writeShowListDialog(showListDialog, true) }
                },
                contentDescription = "Cari",
                tint = MaterialTheme.colorScheme.primary,
                tooltipText = "Cari supplier"
            )
        }
        // The auto-code button generates a code and then moves focus to the name field, but only
        // when a hardware keyboard is present.
        CustomIconButton(
            icon = Icons.Default.FlashAuto,
            onClick = remember(scope, getAutoCode) {
                {
                    // The launched Job is discarded, because the button only starts the work and
                    // does not wait for it.
                    scope.launch { generateCodeAndFocusName(getAutoCode, focusNama) }
                    // The trailing Unit makes the lambda return Unit instead of the Job from
                    // `launch`, so it matches the expected `() -> Unit` type.
                    Unit
                }
            },
            contentDescription = "Auto",
            tint = MaterialTheme.colorScheme.tertiary,
            tooltipText = "Generate kode supplier secara otomatis"
        )
    }
}

private fun onAlamatKeyboardAction(
    focusAlamat: FocusRequester,
    keyboardActions: KeyboardActionScope
) {
    // Only moves focus. The keyboard action scope is not used.
    focusAlamat.requestFocus()
}

private fun onSupplierAlamatChange(
    supplierItem: MutableState<SupplierModel>,
    it: String
) {
    // The address is passed through toProperCase before it is stored.
    writeSupplierItem(supplierItem, readSupplierItem(supplierItem).copy(alamat = toProperCase(it)))
}

private fun onTeleponKeyboardAction(
    focusTelepon: FocusRequester,
    keyboardActions: KeyboardActionScope
) {
    // Only moves focus to the phone field.
    focusTelepon.requestFocus()
}

private fun onSupplierTeleponChange(
    supplierItem: MutableState<SupplierModel>,
    it: String
) {
    // The phone text is also passed through toProperCase before it is stored.
    writeSupplierItem(
        supplierItem,
        readSupplierItem(supplierItem).copy(telepon = toProperCase(it))
    )
}

/**
 * Draws the whole supplier form. It reads and writes the hoisted state directly and launches the
 * suspend actions in `scope`.
 */
@Composable
private fun SupplierFormSection(
    showList: Boolean,
    supplierItem: MutableState<SupplierModel>,
    // State
    isEdit: MutableState<Boolean>,
    idSupplierForm: MutableState<String>,
	isProcessing: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>,
    kodeBentrok: MutableState<KodeSudahDipakaiException?>,
    // Repository & callbacks (hoisted)
    sessionManager: SessionManager,
    supplierRepo: SupplierRepository,
    onResult: (SupplierModel) -> Unit,
    loadData: suspend () -> Unit,
    formDiSheet: Boolean,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    showFormSupplier: MutableState<Boolean>,
    // Actions
    getAutoCode: suspend () -> Unit,
    enterKodeSupplier: suspend () -> Unit,
    saveSupplier: suspend () -> Unit,
    deleteSupplier: suspend () -> Unit,
    onBack: () -> Unit,
	// Dialog State
	showListDialog: MutableState<Boolean>,
	isWideScreen: State<Boolean>,
    // FocusRequesters
    focusKode: FocusRequester,
    focusNama: FocusRequester,
    focusAlamat: FocusRequester,
    focusTelepon: FocusRequester,
    focusEmail: FocusRequester,
    focusCP: FocusRequester,
    focusNpwp: FocusRequester,
    focusSaldoAwal: FocusRequester,
    focusNotes: FocusRequester,
    scope: CoroutineScope,

    modifier: Modifier = Modifier
) {
    // The form scrolls vertically, so all its fields stay reachable on short screens and in the
    // sheet.
    val scrollState = rememberScrollState()

    // imePadding comes after verticalScroll, so the scroll area shrinks when the on-screen
    // keyboard appears and lower fields can be scrolled into view.
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

		// In form-only mode the form draws its own header and back button, because SupplierScreen
		// shows no top bar then.
		if (!showList) {

            // Header hanya ada di mode Single View
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In this mode the title stays "Tambah Supplier Baru" even when `isEdit` is true.
                Text(
                    text = "Tambah Supplier Baru",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )

                // The cancel icon calls `onBack` directly, leaving the screen rather than
                // resetting the form.
                CustomIconButton(
                    icon = Icons.Default.Cancel,
                    onClick = onBack,
                    contentDescription = "Kembali",
                    tooltipText = "Kembali ke menu sebelumnya"
                )
            }
			// The header is followed by a 16dp gap before the first field.
			Spacer(Modifier.height(16.dp))
        } else {

            // In the list layouts the smaller title follows edit mode, switching between edit and
            // add.
            val titleText = if (isEdit.value) "Edit Supplier" else "Tambah Supplier Baru"

            // Here the 16dp gap comes from the title's bottom padding instead of a separate
            // Spacer.
            Text(
                text = titleText,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 16.dp)
            )
        }

        // Row: Kode
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
			verticalAlignment = Alignment.Top
		) {
			// The code is stored exactly as typed, with no case change. F5 on key-down opens the
			// list dialog and returns true to consume the key. Every other key returns false and
			// passes on to the field.
			CustomInput(
				value = supplierItem.value.kode,
				onValueChange = { supplierItem.value = supplierItem.value.copy(kode = it) },
				label = "Kode",
				modifier = Modifier.weight(1f).focusRequester(focusKode).onKeyEvent { event ->
					// F5 membuka dialog daftar supplier
					if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
						// Opening the list dialog only sets the flag, and SupplierScreen composes
						// the sheet from it.
						showListDialog.value = true

						// Returning true consumes F5, so the field does not also handle the key.
						true
					} else {
						// Any other key is left for the text field and the rest of the key-event
						// chain.
						false
					}
				},
				keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
				keyboardActions = KeyboardActions(onNext = {
					scope.launch {
						// Pressing Next on a blank code generates one, and focus stays put. A
						// filled code goes to `enterKodeSupplier`, and the model is read again
						// afterwards, so the prefix test sees any value that call stored. Worked
						// case: "ab01" moves focus to the name field, while "SUP0001" leaves focus
						// where it is.
						if (supplierItem.value.kode.isBlank()) {
							getAutoCode()
						} else {
							enterKodeSupplier()
							if (!supplierItem.value.kode.startsWith("SUP")) {
								focusNama.requestFocus()
							}
						}
					}
				}),
				supportingText = "Kode unik supplier",
				trailingIcon = {
					val isWide = isWideScreen.value

					Row(verticalAlignment = Alignment.CenterVertically) {
						// This trailing button always moves focus to the name after generating a
						// code. The auto button in SupplierFormActionRow does so only with a
						// hardware keyboard.
						IconButton(
							onClick = {
								scope.launch {
									getAutoCode()
									focusNama.requestFocus()
								}
							}
						) {
							Icon(
								imageVector = Icons.Default.Refresh,
								contentDescription = "Kode otomatis"
							)
						}

						// On narrow screens a second trailing icon opens the list dialog, matching
						// what F5 does.
						if (!isWide) {
							IconButton(onClick = { showListDialog.value = true }) {
								Icon(
									imageVector = Icons.Default.Search,
									contentDescription = "Cari supplier"
								)
							}
						}
					}
				}
			)
		}

		// From here each field stores its text unchanged in a copy of the model. Next moves focus
		// from name to address, phone, email, contact person, NPWP, Saldo Awal and then Catatan,
		// where Done saves.
		Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Nama
        CustomInput(
            value = supplierItem.value.nama ?: "",
            onValueChange = { supplierItem.value = supplierItem.value.copy(nama = it) },
            label = "Nama Supplier",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusNama),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusAlamat.requestFocus() }),
            supportingText = "Nama lengkap supplier"
        )

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Alamat
        CustomInput(
            value = supplierItem.value.alamat ?: "",
            onValueChange = { supplierItem.value = supplierItem.value.copy(alamat = it) },
            label = "Alamat",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusAlamat),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusTelepon.requestFocus() }),
            supportingText = "Alamat lengkap supplier"
        )

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Row: Telepon dan Email
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
			verticalAlignment = Alignment.Top
		) {
			// The phone field uses the phone keyboard and is right-aligned. Next moves focus to
			// email.
			CustomInput(
				value = supplierItem.value.telepon ?: "",
				onValueChange = { supplierItem.value = supplierItem.value.copy(telepon = it) },
				label = "Telepon",
				modifier = Modifier
					.weight(1f)
					.focusRequester(focusTelepon),
				keyboardOptions = KeyboardOptions(
					keyboardType = KeyboardType.Phone,
					imeAction = ImeAction.Next
				),
				keyboardActions = KeyboardActions(onNext = { focusEmail.requestFocus() }),
				supportingText = "Nomor telepon supplier",
				textAlign = TextAlign.End
			)

			// Email sits beside phone at equal weight, and Next moves focus to the contact person
			// field.
			CustomInput(
				value = supplierItem.value.email ?: "",
				onValueChange = { supplierItem.value = supplierItem.value.copy(email = it) },
				label = "Email",
				modifier = Modifier
					.weight(1f)
					.focusRequester(focusEmail),
				keyboardOptions = KeyboardOptions(
					keyboardType = KeyboardType.Email,
					imeAction = ImeAction.Next
				),
				keyboardActions = KeyboardActions(onNext = { focusCP.requestFocus() }),
				supportingText = "Alamat email supplier"
			)
		}

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Contact Person
        CustomInput(
            value = supplierItem.value.cp ?: "",
            onValueChange = { supplierItem.value = supplierItem.value.copy(cp = it) },
            label = "Contact Person",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusCP),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusNpwp.requestFocus() }),
            supportingText = "Nama contact person supplier"
        )

		Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // NPWP
        CustomInput(
            value = supplierItem.value.npwp ?: "",
            onValueChange = { supplierItem.value = supplierItem.value.copy(npwp = it) },
            label = "NPWP",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusNpwp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = {
                focusSaldoAwal.requestFocus()
            }),
            supportingText = "Nomor Pokok Wajib Pajak supplier"
        )

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Row: Saldo Awal dan Saldo Akhir
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            verticalAlignment = Alignment.Top
        ) {
			// `ingatTeksAngka` returns the text to show and a change handler. A parsed value of
			// null is stored as 0.0, so clearing the field sets saldoAwal to 0.0.
			val (saldoAwalText, saldoAwalChange) = ingatTeksAngka(
				nilaiAsli = supplierItem.value.saldoAwal ?: 0.0,
				onNilaiBerubah = {  newValue -> supplierItem.value = supplierItem.value.copy(saldoAwal = newValue?: 0.0) }
			)

			// Saldo Akhir is recomputed on every composition from saldoAwal, kurangBayar and
			// bayar. Any change to Saldo Awal therefore shows up in the read-only field beside it
			// straight away.
			val saldoAkhir = hitungSaldoPihak(
				saldoAwal = supplierItem.value.saldoAwal,
				kurangBayar = supplierItem.value.kurangBayar,
				bayar = supplierItem.value.bayar
			)

			// The thousand separators are only a visual transformation. The text handed to
			// `saldoAwalChange` has no separators.
			CustomInput(
				value = saldoAwalText,
				onValueChange = saldoAwalChange,
				label = "Saldo Awal",
				modifier = Modifier
					.weight(1f)
					.focusRequester(focusSaldoAwal),
				keyboardOptions = KeyboardOptions(
					keyboardType = KeyboardType.Number,
					imeAction = ImeAction.Next
				),
				keyboardActions = KeyboardActions(onNext = {
					focusNotes.requestFocus()
				}),
				supportingText = "Saldo awal hutang supplier — Saldo Akhir di sebelahnya ikut dihitung ulang saat nilai ini diubah",
				visualTransformation = ThousandSeparatorTransformation(),
				textAlign = TextAlign.End
			)

			// This field is read-only with a no-op change handler. Its text is only the formatted
			// result of hitungSaldoPihak.
			CustomInput(
				value = formatThousandSeparator(saldoAkhir),
				onValueChange = {},
				label = "Saldo Akhir",
				fontWeight = FontWeight.Bold,
				textAlign = TextAlign.End,
				modifier = Modifier.weight(1f),
				readOnly = true,
				supportingText = "Saldo akhir hutang supplier = Saldo Awal + kurang bayar − sudah dibayar. Ikut berubah setiap Saldo Awal diubah."
			)
        }

        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // Notes
        CustomInput(
            value = supplierItem.value.notes ?: "",
            onValueChange = { supplierItem.value = supplierItem.value.copy(notes = it) },
            label = "Catatan",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusNotes),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
				scope.launch {
					// Done on the notes field runs the same save action as the SIMPAN/UPDATE
					// button.
					saveSupplier()
				}
			}),
            supportingText = "Catatan tambahan tentang supplier"
        )

        // Row: Tombol Simpan, Update, dan Batal
        Spacer(modifier = Modifier.height(24.dp))
		// The save and cancel buttons share the width equally. SIMPAN/UPDATE shows a spinner while
		// processing, and BATAL is disabled then. BATAL leaves edit mode, clears the id (stored as
		// null in the controller), puts an empty SupplierModel() in the form and moves focus back
		// to the code field.
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
			verticalAlignment = Alignment.Top
		) {

			// Tombol SIMPAN / UPDATE
			CustomButton(
				text = if (isEdit.value) "UPDATE" else "SIMPAN",
				onClick = { scope.launch { saveSupplier() } },
				icon = if (isEdit.value) Icons.Default.Edit else Icons.Outlined.CheckCircle,
				isLoading = isProcessing.value,
				tooltip = "Simpan data supplier ke database",
				modifier = Modifier.weight(1f)
			)

			// Tombol BATAL: kosongkan form dan kembali ke mode tambah
			CustomButton(
				text = "BATAL",
				onClick = {
					isEdit.value = false
					idSupplierForm.value = ""
					supplierItem.value = SupplierModel()
					focusKode.requestFocus()
				},
				variant = CustomButtonVariant.Neutral,
				icon = Icons.Default.Cancel,
				containerColor = MaterialTheme.colorScheme.error,
				enabled = !isProcessing.value,
				tooltip = "Batalkan dan reset form",
				modifier = Modifier.weight(1f)
			)
		}

		// Baris bawah: Tombol HAPUS
		if (isEdit.value) {
			// HAPUS appears only in edit mode, so a new, unsaved supplier has no delete button.
			Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
			// The button only raises the confirmation flag. The delete itself runs from the dialog
			// below.
			CustomButton(
				text = "HAPUS",
				onClick = { showDeleteConfirm.value = true },
				variant = CustomButtonVariant.Danger,
				icon = Icons.Default.Delete,
				isLoading = isProcessing.value,
				tooltip = "Hapus data supplier dari database",
				containerColor = MaterialTheme.colorScheme.error,
				modifier = Modifier.fillMaxWidth()
			)
		}

		// Dialog konfirmasi hapus (muncul hanya setelah tombol HAPUS diklik).
		if (showDeleteConfirm.value) {
			// On confirm, the delete is launched and the dialog closes right away, without waiting
			// for the delete to finish. Dismiss only clears the flag.
			CustomDialog(
				title = "Hapus Supplier?",
				message = "Yakin ingin menghapus supplier ini?",
				type = DialogType.QUESTION,
				confirmText = "HAPUS",
				dismissText = "BATAL",
				buttonCount = 2,
				onConfirm = {
					scope.launch { deleteSupplier() }
					showDeleteConfirm.value = false
				},
				onDismiss = { showDeleteConfirm.value = false }
			)
		}

		// Dialog kode sudah dipakai: "PAKAI BARIS ITU" membuka data yang bentrok,
		// "GANTI KODE" hanya menutup dialog agar kode bisa diganti.
		kodeBentrok.value?.let { bentrok ->
			CustomDialog(
				title = "Kode Sudah Dipakai",
				message = bentrok.message ?: "Kode ini sudah dipakai data lain.",
				type = DialogType.QUESTION,
				confirmText = "PAKAI BARIS ITU",
				dismissText = "GANTI KODE",
				buttonCount = 2,
				onConfirm = {
					val idTargetDiClosure = bentrok.idPemegang

					scope.launch {
						// The clash holder's id is read before launching, and its row is fetched
						// live. A missing row, or one with isDeleted not equal to 0, gives null,
						// and the callback receives "sinkron berikutnya" as the wait text for the
						// warning.
						val dataBaris = snapshotSupplierUntukEdit(
							sessionManager = sessionManager,
							supplierRepo = supplierRepo,
							idTarget = idTargetDiClosure,
							onResult = onResult,

							onSnapshotTercapai = { waktuTunggu ->
								toastLevel.value = ToastLevel.Warning
								if (formDiSheet) {
									// In the sheet layout the warning goes to the snackbar host in
									// a separate launch. Otherwise it is shown through
									// tampilkanPesanInfoBiasa. Both paths set the Warning level
									// first.
									scope.launch {

										snackbarHostState.showSnackbar(
											"Data keburu dihapus dunia nyata. Bentrokan bisa beres otomatis. Tunggu $waktuTunggu")
									}
								} else {
									tampilkanPesanInfoBiasa(
										"Data keburu dihapus dunia nyata. Bentrokan bisa beres otomatis. Tunggu $waktuTunggu",
										scope,
										snackbarHostState
									)
								}
							}
						)
						// When the holder row is gone, the rest is skipped and `kodeBentrok` is
						// left as it was, so the clash dialog stays open.
						if (dataBaris == null) {
							// Returning here skips the reload and the form update, so the form
							// keeps the data the user typed.
							return@launch
						}

						// The list is reloaded before the dialog is cleared and the form is
						// filled, so the list already includes the holder's row when the form
						// switches to it.
						loadData()
						// Clearing the clash closes the dialog. The holder's row then replaces the
						// typed data in edit mode, with its id as the form id.
						kodeBentrok.value = null
						supplierItem.value = dataBaris
						isEdit.value = true
						idSupplierForm.value = dataBaris.id
						// Raising this flag shows the form sheet only in the narrow list layout,
						// because CommonFormSheet is also gated by `formDiSheet`.
						showFormSupplier.value = true
					}
				},
				onDismiss = {
					kodeBentrok.value = null
				}
			)
		}
    }
}


    /**
     * Moves focus to email and ignores the action scope.
     */
    private fun focusEmailOnNext(
        focusEmail: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusEmail.requestFocus()
        return Unit
    }

    /**
     * Unlike onSupplierTeleponChange, the phone text here is stored unchanged.
     */
    private fun onTeleponChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        writeSupplierItem(
            supplierItem,
            readSupplierItem(supplierItem).copy(telepon = it)
        )
        return Unit
    }

    /**
     * Moves focus to the contact person field.
     */
    private fun focusCpOnNext(
        focusCP: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusCP.requestFocus()
        return Unit
    }

    /**
     * The email is stored unchanged.
     */
    private fun onEmailChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        writeSupplierItem(
            supplierItem,
            readSupplierItem(supplierItem).copy(email = it)
        )
        return Unit
    }

    /**
     * Moves focus to the NPWP field.
     */
    private fun focusNpwpOnNext(
        focusNpwp: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusNpwp.requestFocus()
        return Unit
    }

    /**
     * The contact person name is passed through toProperCase before it is stored.
     */
    private fun onContactPersonChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        writeSupplierItem(
            supplierItem,
            readSupplierItem(supplierItem).copy(cp = toProperCase(it))
        )
        return Unit
    }

    /**
     * Moves focus to the Saldo Awal field.
     */
    private fun focusSaldoAwalOnNext(
        focusSaldoAwal: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusSaldoAwal.requestFocus()
        return Unit
    }

    /**
     * The NPWP is stored unchanged.
     */
    private fun onNpwpChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        writeSupplierItem(
            supplierItem,
            readSupplierItem(supplierItem).copy(npwp = it)
        )
        return Unit
    }

    /**
     * Stores the parsed opening balance as given. It has no null case, unlike the field's own
     * handler, which maps null to 0.0.
     */
    private fun onSaldoAwalChange(
        supplierItem: MutableState<SupplierModel>,
        it: Double,
    ): Unit {
        writeSupplierItem(
            supplierItem,
            readSupplierItem(supplierItem).copy(saldoAwal = it)
        )
        return Unit
    }

    /**
     * Moves focus to the notes field.
     */
    private fun focusNotesOnNext(
        focusNotes: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusNotes.requestFocus()
        return Unit
    }

    /**
     * Discards the new text, in the same way as the read-only Saldo Akhir field's handler.
     */
    private fun ignoreValueChange(
        it: String,
    ): Unit {
        return Unit
    }

    /**
     * Starts the save in `scope` and returns at once without waiting for it.
     */
    private fun saveOnDone(
        scope: CoroutineScope,
        saveSupplier: suspend () -> Unit,
        actionScope: KeyboardActionScope,
    ): Unit {
        scope.launch {
            saveSupplier()
        }
        return Unit
    }

    /**
     * The notes are passed through toProperCase before they are stored.
     */
    private fun onNotesChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        writeSupplierItem(
            supplierItem,
            readSupplierItem(supplierItem).copy(notes = toProperCase(it))
        )
        return Unit
    }

    /**
     * Matches the BATAL button, except that the blank model is built as SupplierModel("", "", "")
     * instead of SupplierModel().
     */
    private fun resetForm(
        focusKode: FocusRequester,
        isEdit: MutableState<Boolean>,
        idSupplierForm: MutableState<String>,
        supplierItem: MutableState<SupplierModel>,
    ): Unit {
        // Edit mode is cleared first, so the main button reads SIMPAN again when the blank model
        // appears.
        writeIsEdit(isEdit, false)
        writeIdSupplierForm(idSupplierForm, "")
        writeSupplierItem(
            supplierItem,
            SupplierModel("", "", "")
        )
        // Focus returns to the code field so a new entry can start there.
        focusKode.requestFocus()
        return Unit
    }

    // Without a known holder of the code only a warning is shown.
    private fun handleDuplicate(
        bentrok: KodeSudahDipakaiException,
        scope: CoroutineScope,
        kodeBentrok: MutableState<KodeSudahDipakaiException?>,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState,
        sessionManager: SessionManager,
        supplierRepo: SupplierRepository,
        onResult: (SupplierModel) -> Unit,
        loadData: suspend () -> Unit,
        formDiSheet: Boolean,
        isProcessing: MutableState<Boolean>,
        supplierItem: MutableState<SupplierModel>,
        isEdit: MutableState<Boolean>,
        idSupplierForm: MutableState<String>,
        showFormSupplier: MutableState<Boolean>,
    ): Unit {
        // The clash is cleared before either branch runs, so the dialog closes in both cases.
        writeKodeBentrok(kodeBentrok, null)
        val idPemegang = bentrok.idPemegang
        // A null or blank holder id means the holder row is unknown. Only a warning snackbar is
        // shown, and nothing is saved.
        if (idPemegang.isNullOrBlank()) {
            writeToastLevel(toastLevel, ToastLevel.Warning)
            scope.launch {
                supplierFormSnackbarRunner(snackbarHostState)
            }
        } else {
            // With a known holder, the form data is saved under the holder's id, and the rest of
            // the flow runs in saveSupplierAndNotify.
            scope.launch {
                saveSupplierAndNotify(
                    idPemegang = idPemegang,
                    sessionManager = sessionManager,
                    supplierRepo = supplierRepo,
                    snackbarHostState = snackbarHostState,
                    onResult = onResult,
                    loadData = loadData,
                    formDiSheet = formDiSheet,
                    isProcessing = isProcessing,
                    supplierItem = supplierItem,
                    isEdit = isEdit,
                    toastLevel = toastLevel,
                    idSupplierForm = idSupplierForm,
                    showFormSupplier = showFormSupplier,
                )
            }
        }
        return Unit
    }

// Simpan supplier + notify snackbar + reset form, lalu tutup form bila tampil di sheet.
internal suspend fun saveSupplierAndNotify(
    idPemegang: String,
    sessionManager: SessionManager,
    supplierRepo: SupplierRepository,
    snackbarHostState: SnackbarHostState,
    onResult: ((SupplierModel) -> Unit)?,
    loadData: suspend () -> Unit,
    formDiSheet: Boolean,
    isProcessing: MutableState<Boolean>,
    supplierItem: MutableState<SupplierModel>,
    isEdit: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>,
    idSupplierForm: MutableState<String>,
    showFormSupplier: MutableState<Boolean>
) {
    // Any exception from building, saving or reloading is caught below and shown as a Danger
    // message.
    try {
        // Processing is set on here and always cleared in `finally`, so the button spinners stop
        // even after a failure.
        isProcessing.value = true
        // One timestamp is read once and used for both `created` and `updatedAt`, so a new row
        // gets equal values for the two.
        val now = DateTimeUtils.getCurrentDateTimeString()
        // The form's data takes the holder's id. In edit mode the existing `created` is kept. The
        // user id comes from the session, or from the model when the session has none.
        val baseResult = supplierItem.value.copy(
            id = idPemegang, // ID BARU = ID PEMEGANG
            created = if (isEdit.value) supplierItem.value.created else now,
            updatedAt = now,
            userId = sessionManager.userId ?: supplierItem.value.userId

        )

        // The save is made through the adopt-id call, with the holder id passed again beside the
        // model.
        supplierRepo.saveSupplierAdopsiId(baseResult, idPemegang)

        // The level is set before the snackbar is shown, because SupplierSnackbar reads it at draw
        // time.
        toastLevel.value = ToastLevel.Success

        // showSnackbar suspends until the snackbar is dismissed, so the reset, reload and sheet
        // closing below happen only after the message has gone.
        snackbarHostState.showSnackbar("Data digabung ke baris yang sudah ada")

        // The caller learns of the merged row before the form is reset.
        onResult?.invoke(baseResult)
        // After the merge the form returns to add mode with an empty model and id.
        isEdit.value = false
        idSupplierForm.value = ""
        supplierItem.value = SupplierModel("", "", "")
        // The list is reloaded so it shows the merged row.
        loadData()
        // The form sheet is closed only in the sheet layout.
        if(formDiSheet)showFormSupplier.value = false
        // A master sync is requested only after a successful save.
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        // On failure the form keeps the user's data. A missing exception message shows as "Gagal:
        // null".
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Gagal: ${e.message}")
    } finally {
        // Runs on success and on failure alike.
        isProcessing.value = false
    }
}

/** Isi kode (auto-generate atau tekan manual) lalu pindahkan fokus ke nama. */
internal suspend fun fillSupplierCodeAndFocusName(
    getAutoCode: suspend () -> Unit,
    enterKodeSupplier: suspend () -> Unit,
    focusNama: FocusRequester,
    supplierItem: MutableState<SupplierModel>
) {
    // Only an empty code counts as missing here, while the Kode field's Next action uses isBlank.
    // Worked case: "  " is not empty, so it goes to `enterKodeSupplier` and is not replaced by a
    // generated code.
    if (supplierItem.value.kode.isEmpty()) {
        getAutoCode()
    } else {
        enterKodeSupplier()
    }
    // Focus moves to the name whichever branch ran, with no check on the code's prefix.
    focusNama.requestFocus()
}

// Generate kode lalu fokuskan field nama, hanya bila keyboard fisik tersedia.
internal suspend fun generateCodeAndFocusName(
    getAutoCode: suspend () -> Unit,
    focusNama: FocusRequester
) {
    // The code is always generated. Focus moves only when AppViewportState reports a hardware
    // keyboard, so the on-screen keyboard is not opened just by pressing the button.
    getAutoCode()
    if (AppViewportState.isHardwareKeyboardAvailable) {
        focusNama.requestFocus()
    }
}

/**
 * Just awaits the given delete action and adds nothing.
 */
internal suspend fun supplierFormDeleteRunner(deleteSupplier: suspend () -> Unit) {
    deleteSupplier()
}

/**
 * Just awaits the given save action.
 */
internal suspend fun supplierFormSaveRunner13(saveSupplier: suspend () -> Unit) {
    saveSupplier()
}

/**
 * Same as supplierFormSaveRunner13: just awaits the given save action.
 */
internal suspend fun supplierFormSaveRunner15(saveSupplier: suspend () -> Unit) {
    saveSupplier()
}

// Snackbar penolakan untuk baris pemegang kode yang tidak dikenal.
internal suspend fun supplierFormSnackbarRunner(snackbarHostState: SnackbarHostState) {
    // Used when the code holder is unknown. The caller sets the Warning level before launching
    // this.
    snackbarHostState.showSnackbar("Baris pemegang kode tidak diketahui — pakai kode lain.")
}

/**
 * A function object built for each list row. Its captured fields are the row and the flags that
 * clicking it should change.
 */
internal class SupplierItemSelectAction(
    private val terapkanSupplierKeForm: (SupplierModel) -> Unit,
    private val item: SupplierModel,
    private val formDiSheet: Boolean,
    private val isWideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>,
    private val showFormSupplier: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Same steps as onSupplierPicked. The row is applied first, then the dialog closes when the
     * screen is narrow, and the form sheet opens when `formDiSheet` is true.
     */
    override fun invoke() {
        terapkanSupplierKeForm(item)
        if (!isWideScreen.value) showListDialog.value = false
        if (formDiSheet) showFormSupplier.value = true
    }
}

// Pembandingan berbasis kode (huruf kecil).
class SupplierKodeComparator : Comparator<SupplierModel> {
    /**
     * Compares codes in lower case, so "abc" and "ABC" are equal, and "abc" comes before "ABD".
     */
    override fun compare(a: SupplierModel, b: SupplierModel): Int =
        compareValues(a.kode.lowercase(), b.kode.lowercase())
}

// Pembandingan berbasis nama (huruf kecil); nama kosong dihitung "".
class SupplierNamaComparator : Comparator<SupplierModel> {
    /**
     * A null name counts as "", so suppliers without a name sort before all named ones in
     * ascending order.
     */
    override fun compare(a: SupplierModel, b: SupplierModel): Int =
        compareValues(a.nama?.lowercase() ?: "", b.nama?.lowercase() ?: "")
}

// Pembandingan berbasis saldo; saldo kosong dihitung 0.
class SupplierSaldoComparator : Comparator<SupplierModel> {
    /**
     * A null balance counts as 0.0, so it sorts after negative balances and before positive ones.
     */
    override fun compare(a: SupplierModel, b: SupplierModel): Int =
        compareValues(a.saldo ?: 0.0, b.saldo ?: 0.0)
}

/**
 * Maps a list index to the content type of the item at that index. An index outside the list
 * throws.
 */
class SupplierListContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item by index, so this list must be the same one the lazy list is showing.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Maps a list index to the key of the item at that index, in the same way as the content-type
 * function.
 */
class SupplierListKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The keys returned must be unique across `items` for a lazy list to accept them.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

/**
 * Gives every item the same content type, null.
 */
object SupplierNoContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}

/**
 * Menangani error kode sudah dipakai: tampilkan snackbar dengan pesan dari exception.
 */
suspend fun tampilkanKodeSudahDipakai(
    snackbarHostState: SnackbarHostState,
    e: KodeSudahDipakaiException
) {
    // A null exception message falls back to "Kode sudah dipakai".
    snackbarHostState.showSnackbar(e.message ?: "Kode sudah dipakai")
}

/**
 * Menampilkan notifikasi sukses simpan data.
 *
 * @param snackbarHostState Host snackbar.
 * @param isEdit True = pesan "berhasil diupdate", false = "berhasil disimpan".
 */
suspend fun tampilkanNotifikasiSimpanSupplier(
    snackbarHostState: SnackbarHostState,
    isEdit: MutableState<Boolean>
) {
    // Chooses between the two texts by edit mode at the moment of the call, so it must run before
    // edit mode is reset.
    val pesan = if (isEdit.value) "Data berhasil diupdate" else "Data berhasil disimpan"
    snackbarHostState.showSnackbar(pesan)
}

/**
 * Menampilkan peringatan toast: Prefix Supplier belum diatur di Pengaturan > Umum.
 */
suspend fun tampilkanPeringatanPrefixSupplier(
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>
) {
    // The Warning level is set before the message, so the snackbar is drawn in warning style.
    toastLevel.value = ToastLevel.Warning
    snackbarHostState.showSnackbar("Prefix Supplier belum diatur di Pengaturan > Umum — memakai penomoran lama S0001")
}

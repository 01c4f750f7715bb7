package snr.keikopos.feature.master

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
import snr.keikopos.feature.tools.scanner.ScannerDialog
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerScreen(onBack: () -> Unit, showList: Boolean = true) {
    val scope = rememberCoroutineScope()
    val navigator = LocalNavigator.currentOrThrow
    val isWideScreen by AppViewportState.isWideScreenState
    val profile by AppViewportState.responsiveProfileState
    val useTwoPane = profile.supportsDenseLandscape
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    val pakaiWorkspaceErp = CommonUiDimens.isDesktopLayoutActive() && showList
    // pakaiWorkspaceErp is built from these same two conditions, so this flag and the workspace
    // view never both hold.
    val formDiSheet = CommonUiDimens.isDesktopLayoutActive() && showList && !pakaiWorkspaceErp

    // The controller is rebuilt whenever the repository switcher or session changes, so it never
    // holds an old repository.
    val erpController = remember(repositorySwitcher, sessionManager) {
        CustomerController(repositorySwitcher, sessionManager, scope)
    }

    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    BackHandler { onBack() }

    // 1. DB State
    val customerRepo = repositorySwitcher.getCustomerRepository()
    var listCustomer by remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    var filteredCustomer by remember { mutableStateOf<List<CustomerModel>>(emptyList()) }

    // 2. UI State
    var searchText by remember { mutableStateOf("") }
    var urutKey by remember { mutableStateOf("nama") }
    var urutNaik by remember { mutableStateOf(true) }

    // 3. Logic State
    var customerItem by remember { mutableStateOf(CustomerModel("", "", "")) }
    var isEdit by remember { mutableStateOf(false) }
    var kodeBentrok by remember { mutableStateOf<KodeSudahDipakaiException?>(null) }
    var idCustomerForm by remember { mutableStateOf<String?>(null) }
    var showListDialog by remember { mutableStateOf(false) }
    var showFormCustomer by remember { mutableStateOf(false) }
    var showScanner by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showCustomerTypeSheet by remember { mutableStateOf(false) }
    var isProcessing by remember { mutableStateOf(false) }
    var showUbahPointSheet by remember { mutableStateOf(false) }
    var ubahPointTarget by remember { mutableStateOf<CustomerModel?>(null) }
    var ubahPointInput by remember { mutableStateOf("") }
    // Menandai penyimpanan point sedang berjalan.
    var isSimpanPoint by remember { mutableStateOf(false) }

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
            try {
                val data = customerRepo.getCustomerList()
                listCustomer = data
            } catch (e: Exception) {
                println("Error loading Customer: ${e.message}")
            }
        }
    }

    // FILTER & SORT REAKTIF
    LaunchedEffect(searchText, listCustomer, urutKey, urutNaik) {
        // A blank or whitespace-only query shows every customer unfiltered.
        val filtered = if (searchText.isBlank()) listCustomer else {
            listCustomer.filter {
                cocokKata(
                    arrayOf(it.kode, it.nama, it.telepon, it.alamat),
                    searchText
                )
            }
        }

        // Any key other than kode, point or saldo sorts by name.
        val sorted = when (urutKey) {
            "kode" -> filtered.sortedBy { it.kode }
            "point" -> filtered.sortedBy { it.point }
            "saldo" -> filtered.sortedBy { it.saldoAwal }
            else -> filtered.sortedBy { it.nama }
        }

        // Descending order is the ascending result reversed, so customers with equal keys also
        // swap their relative order. Example: ties A, B ascending show as B, A descending.
        filteredCustomer = if (urutNaik) sorted else sorted.reversed()
    }

    val getAutoCode = remember<suspend () -> Unit>(customerRepo, scope) {
        {
            // The isProcessing guard drops a second Auto press while one is running, and the
            // finally block always clears it.
            if (!isProcessing) {
                isProcessing = true
                try {
                    // Prefix customer dari pengaturan toko; kosong berarti pakai penomoran cadangan.
                    val prefixToko = PrefixNomorSetting.muatCustomerAman()
                    // A blank store prefix skips store numbering. A blank number from a non-blank
                    // prefix also falls through to the fallback.
                    val nomorToko = if (prefixToko.isBlank()) "" else
                        PrefixNomorSetting.nomorCustomerBerikutnya(prefixToko)
                    if (nomorToko.isNotBlank()) {
                        customerItem = customerItem.copy(kode = nomorToko)
                    } else {
                        // Fallback: scan semua kode customer, naikkan sufiks numerik.
                        val all = customerRepo.getCustomerList()
                        val prefix = "C"
                        // Fallback numbering: only codes starting with "C" count, and a suffix
                        // that is not an integer counts as 0. Example: C0007, C0012 and CX give
                        // maxNum 12, so the next code is C0013. With no matching codes, the result
                        // is C0001.
                        var maxNum = 0
                        all.forEach {
                            if (it.kode.startsWith(prefix)) {
                                val num = it.kode.substring(prefix.length).toIntOrNull() ?: 0
                                if (num > maxNum) {
                                    maxNum = num
                                }
                            }
                        }
                        val nextNum = maxNum + 1
                        // padStart only pads and never cuts, so after C9999 the next code is
                        // C10000, five digits long.
                        customerItem = customerItem.copy(kode = prefix + nextNum.toString().padStart(4, '0'))
                        // The "created automatically" message appears only on the fallback path.
                        scope.launch {
                            toastLevel = ToastLevel.Info
                            snackbarHostState.showSnackbar("Kode customer dibuat otomatis")
                        }
                    }
                } catch (e: Exception) {
                    println("Error getting auto code: ${e.message}")
                } finally {
                    isProcessing = false
                }
            }
        }
    }

    val saveCustomer = remember<suspend () -> Unit>(sessionManager, customerRepo, scope, loadData, formDiSheet) {
        {
            try {
                // Customer baru tanpa kode: ambil nomor berikutnya dari prefix toko bila ada.
                if (!isEdit && customerItem.kode.isBlank()) {
                    val prefixToko = PrefixNomorSetting.muatCustomerAman()
                    if (prefixToko.isNotBlank()) {
                        val nomor = PrefixNomorSetting.nomorCustomerBerikutnya(prefixToko)
                        if (nomor.isNotBlank()) {
                            customerItem = customerItem.copy(kode = nomor)
                        }
                    }
                }
                val currentUserId = sessionManager.getUserId()
                // The checks run in order: session first, then code, then name. The else branch is
                // reached only when the name is blank.
                when {
                    currentUserId.isNullOrEmpty() -> {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Sesi tidak valid")
                    }

                    customerItem.kode.isBlank() -> {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Kode tidak boleh kosong")
                    }

                    customerItem.nama.isNotBlank() -> {
                        isProcessing = true
                        val now = DateTimeUtils.getCurrentDateTimeString()
                        // Editing keeps the existing id and registration time. Only a new record
                        // gets a fresh UUID and registered = now.
                        val id = if (isEdit) customerItem.id else UUID.randomUUID().toString()
                        val registered =
                            if (isEdit) customerItem.registered else now

                        // A blank or null NPWP is stored as this fixed placeholder string, never
                        // as empty.
                        val npwp = if (customerItem.npwp.isNullOrBlank()) "00.000.000.0-000.000" else customerItem.npwp
                        val finalItemDasar = customerItem.copy(
                            id = id,
                            npwp = npwp,
                            nonPoint = customerItem.nonPoint ?: 0,
                            saldoAwal = customerItem.saldoAwal ?: 0.0,
                            registered = registered,
                            updated = now,
                            userId = currentUserId
                        )

                        // Customer baru yang ikut program point langsung tercatat sebagai member.
                        val jadiMember = !isEdit &&
                            (finalItemDasar.nonPoint ?: 0) != 1 &&
                            PointPelanggan.konversiBerlaku(
                                finalItemDasar.pointKonversi,
                                sessionManager.getPointKonversi()
                            ) > 0.0
                        // A record becomes a member only when it is new, nonPoint is not 1, and
                        // the effective conversion is above zero.
                        val finalItem = if (jadiMember) {
                            // A non-blank join or expiry date already on the item is kept.
                            // Otherwise the join date is the first 10 characters of the current
                            // date-time string, and the expiry date is derived from it.
                            val bergabung = finalItemDasar.pointJoined?.takeIf { it.isNotBlank() }
                                ?: now.take(10)
                            val kedaluwarsa = finalItemDasar.pointExpired?.takeIf { it.isNotBlank() }
                                ?: PointPelanggan.tanggalExpiredMemberBaru(bergabung, now)
                            finalItemDasar.copy(pointExpired = kedaluwarsa, pointJoined = bergabung)
                        } else {
                            finalItemDasar
                        }

                        customerRepo.saveCustomer(finalItem)
                        toastLevel = ToastLevel.Success
                        // showSnackbar suspends until the message is dismissed, so it runs in its
                        // own coroutine. That lets the form reset and reload go ahead without
                        // waiting.
                        scope.launch {
                            snackbarHostState.showSnackbar(if (isEdit) "Customer diperbarui" else "Customer tersimpan")
                        }
                        isEdit = false
                        idCustomerForm = null
                        customerItem = CustomerModel("", "", "")
                        loadData()
                        if (AppViewportState.isHardwareKeyboardAvailable()) {
                            fokusAman(focusKode)
                        }
                        if (formDiSheet) {
                            showFormCustomer = false
                        }
                        // The refresh signal is sent after the local reload has already run.
                        scope.launch { kirimIsyaratRefresh() }
                    }

                    else -> {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Nama tidak boleh kosong")
                    }
                }
            } catch (e: KodeSudahDipakaiException) {
                kodeBentrok = e
                toastLevel = ToastLevel.Warning
                scope.launch { snackbarHostState.showSnackbar(e.message ?: "Kode sudah dipakai") }
            } catch (e: Exception) {
                toastLevel = ToastLevel.Danger
                snackbarHostState.showSnackbar("Error Save: ${e.message}")
            } finally {
                // This also runs after the validation branches and after failures, so the Simpan
                // button never stays in its processing state.
                isProcessing = false
            }
        }
    }

    val simpanPointCustomer = remember(sessionManager, scope, customerRepo, loadData) {
        { target: CustomerModel, pointBaru: Double ->
            isSimpanPoint = true
            scope.launch {
                try {
                    // This saves the target snapshot taken when the sheet opened, with only point
                    // replaced. Every other field is written back as it was captured then.
                    val tersimpan = target.copy(point = pointBaru)
                    customerRepo.saveCustomer(tersimpan)
                    // The open form is replaced only when it is editing the same customer, so
                    // unsaved edits to another customer are kept.
                    if (isEdit && customerItem.id == target.id) {
                        customerItem = tersimpan
                    }
                    loadData()
                    toastLevel = ToastLevel.Success
                    snackbarHostState.showSnackbar("Point ${target.nama} diperbarui")
                } catch (e: Exception) {
                    toastLevel = ToastLevel.Danger
                    snackbarHostState.showSnackbar("Gagal simpan point: ${e.message}")
                } finally {
                    isSimpanPoint = false
                }
            }
            // Returning Unit gives the lambda the type (CustomerModel, Double) -> Unit instead of
            // exposing the launched Job.
            Unit
        }
    }

    val deleteCustomer = remember<suspend () -> Unit>(customerRepo, scope, loadData, formDiSheet) {
        {
            // Delete works only in edit mode, because a new form has no stored id to remove.
            if (isEdit) {
                try {
                    isProcessing = true
                    customerRepo.deleteCustomer(customerItem.id)
                    toastLevel = ToastLevel.Success
                    scope.launch { snackbarHostState.showSnackbar("Customer dihapus") }
                    isEdit = false
                    idCustomerForm = null
                    customerItem = CustomerModel("", "", "")
                    loadData()
                    if (AppViewportState.isHardwareKeyboardAvailable()) {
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
            // Codes that kodeMasterBisaDicek rejects return null without any repository query.
            if (!kodeMasterBisaDicek(kodeBersih)) {
                null
            } else {
                try {
                    val dariDb = ambilCustomerByKode(customerRepo, kodeBersih)
                    // The in-memory list and the repository result are passed together, along with
                    // the id currently in the form.
                    customerUntukKode(
                        listOf(listCustomer, dariDb),
                        kodeBersih,
                        idCustomerForm,
                    )
                } catch (e: Exception) {
                    println("Error mencari Customer: ${e.message}")
                    null
                }
            }
        }
    }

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
            val kodeBersih = customerItem.kode.trim()
            val hasil = cariCustomer(kodeBersih)
            // A found customer fills the form in edit mode. For a checkable code that was not
            // found, only the form's id link is cleared, and the typed code stays.
            if (hasil != null) {
                terapkanCustomerKeForm(hasil)
            } else if (kodeMasterBisaDicek(kodeBersih)) {
                idCustomerForm = null
            }
        }
    }

    // This is used by the scanner. Unlike Enter on the code field, a miss on a checkable code
    // shows a message.
    val ambilCustomerDariKode = remember<suspend (String) -> Unit>(cariCustomer) {
        { kode ->
            val kodeBersih = kode.trim()
            val hasil = cariCustomer(kodeBersih)
            if (hasil != null) {
                terapkanCustomerKeForm(hasil)
            } else if (kodeMasterBisaDicek(kodeBersih)) {
                toastLevel = ToastLevel.Info
                snackbarHostState.showSnackbar("Kode $kodeBersih tidak ada di master pelanggan")
            }
            // Focus moves to the name field whether or not a customer was found.
            fokusAman(focusNama)
        }
    }

    // 6. AUTO LOAD
    LaunchedEffect(Unit) {
        // The initial load runs once. Focus goes to the code field only when a hardware keyboard
        // is present.
        loadData()
        // Minta fokus ke Kode/Scan
        if (AppViewportState.isHardwareKeyboardAvailable()) {
            fokusAman(focusKode)
        }
    }

    LaunchedEffect(pakaiWorkspaceErp) {
        if (pakaiWorkspaceErp) {
            erpController.muatDataMaster()
            erpController.muatDaftarCustomer()
        }
    }

    // On a refresh signal the local list reloads, and so does the workspace list when the
    // workspace is in use.
    LaunchedEffectIsyarat {
        loadData()
        if (pakaiWorkspaceErp) {
            erpController.muatDaftarCustomer()
        }
    }

    @Composable
    fun CustomerListSection(modifier: Modifier = Modifier) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        ) {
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
                listOf("kode", "nama", "point", "saldo").forEach { key ->
                    FilterChip(
                        selected = urutKey == key,
                        onClick = { if (urutKey == key) urutNaik = !urutNaik else urutKey = key },
                        label = { Text(key) },
                    )
                }
            }
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) {
                // Item keys are customer ids. LazyColumn throws on duplicate keys, so ids in the
                // list must be unique.
                items(filteredCustomer, key = { it.id }) { customer ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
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
                        TextButton(onClick = {
                            ubahPointTarget = customer
                            ubahPointInput = customer.point.toString()
                            showUbahPointSheet = true
                        }) {
                            Text("Point")
                        }
                    }
                }
            }
        }
    }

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
                CustomButton(text = "Auto", onClick = { scope.launch { getAutoCode() } })
                CustomButton(text = "Scan", onClick = { showScanner = true })
                // The Daftar button appears only when the list is not already beside the form.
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
                CustomButton(
                    text = if (isProcessing) "Menyimpan..." else "Simpan",
                    onClick = { if (!isProcessing) scope.launch { saveCustomer() } },
                )
                CustomButton(text = "Tipe Customer", onClick = { showCustomerTypeSheet = true })
                if (isEdit) {
                    CustomButton(text = "Hapus", onClick = { showDeleteConfirm = true })
                    CustomButton(
                        text = "Ubah Point",
                        onClick = {
                            ubahPointTarget = customerItem
                            ubahPointInput = customerItem.point.toString()
                            showUbahPointSheet = true
                        },
                    )
                }
                if (!showList) {
                    Spacer(Modifier.weight(1f))
                    CustomButton(text = "Kembali", onClick = onBack)
                }
            }
        }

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

    // The list sheet and the customer form sheet share this one sheet state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    if (showListDialog) {
        CommonResponsiveSheet(
            true,
            { showListDialog = false },
            sheetState,
            isWideScreen = isWideScreen,
            maxHeightFraction = 0.9f,
        ) {
            CustomerListSection()
        }
    }

    if (showCustomerTypeSheet) {
        // This sheet state is remembered only while the customer-type sheet is shown, so it starts
        // fresh each time.
        val ctsheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        CommonResponsiveSheet(
            true,
            {
                showCustomerTypeSheet = false
                // Closing the type sheet by either path reloads the workspace master data, so new
                // customer types appear there.
                if (pakaiWorkspaceErp) {
                    scope.launch { erpController.muatDataMaster() }
                }
            },
            ctsheetState,
            isWideScreen = isWideScreen,
            maxHeightFraction = 0.6f,
        ) {
            CustomerTypeSheetContent(
                snackbarHostState = snackbarHostState,
                onSelesai = {
                    showCustomerTypeSheet = false
                    if (pakaiWorkspaceErp) {
                        scope.launch { erpController.muatDataMaster() }
                    }
                },
            )
        }
    }

    // ubahPointTarget is never cleared on close. The sheet's visibility depends only on
    // showUbahPointSheet.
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
                            simpanPointCustomer(target, pointBaru)
                            // The sheet closes right after the save is launched, without waiting
                            // for its result. Success or failure shows later as a snackbar.
                            showUbahPointSheet = false
                            if (pakaiWorkspaceErp) {
                                scope.launch { erpController.muatDaftarCustomer() }
                            }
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
                    onBack(); true
                } else false
            },
        verticalArrangement = if (showList) Arrangement.Top else Arrangement.Center,
        horizontalAlignment = if (showList) Alignment.Start else Alignment.CenterHorizontally
    ) {
        if (showList) {
            CommonTopAppBar(
                title = "Data Customer",
                subtitle = "Kelola data pelanggan",
                onBack = onBack,
                actions = {}
            )
        }

        // In two-pane mode without the list, the card takes only its needed height instead of the
        // full screen.
        val customerCardModifier = if (useTwoPane && !showList) Modifier.fillMaxWidth() else Modifier.fillMaxSize()
        if (pakaiWorkspaceErp) {
            CustomerWorkspaceView(
                erpController,
                Modifier.fillMaxSize(),
                { showCustomerTypeSheet = true },
                { customer: CustomerModel ->
                    ubahPointTarget = customer
                    ubahPointInput = customer.point.toString()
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
                    CustomButton(
                        text = "Customer Baru",
                        icon = Icons.Default.PersonAdd,
                        toolHint = "Buka form tambah customer — di mode Desktop form muncul di jendela ini, bukan di samping tabel",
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

        if (showScanner) {
            ScannerDialog({ showScanner = false }) { kode ->
                showScanner = false
                // A scanned code goes to the workspace controller when it is active. Otherwise it
                // is written into the form's code field before the lookup.
                if (pakaiWorkspaceErp) {
                    scope.launch { erpController.cariDariKode(kode) }
                } else {
                    customerItem = customerItem.copy(kode = kode)
                    scope.launch { ambilCustomerDariKode(kode) }
                }
            }
        }
    }
}

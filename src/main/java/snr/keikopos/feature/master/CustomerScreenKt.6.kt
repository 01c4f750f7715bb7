/*
 * Shows a customer master screen where users list, search, add and edit customers and set each
 * customer's points. All state lives in remembered variables inside CustomerScreen. loadData
 * fetches the list for the current search text and uses a generation counter so only the newest
 * response is applied. saveCustomer either updates the customer being edited or converts the form
 * into a CustomerPayload and adds it; a KodeSudahDipakaiException opens a dialog that can load the
 * customer already holding that code. The form sits in a WideDialog whose cancel and close
 * behaviour depends on isHostWideLayout, and point changes go through a separate bottom sheet that
 * calls updatePointCustomer.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import snr.keikopos.components.CustomBottomSheet
import snr.keikopos.components.CustomTextField
import snr.keikopos.components.Loader
import snr.keikopos.components.ModalCurrencyField
import snr.keikopos.components.PullToRefreshWrapper
import snr.keikopos.components.SNRButtonConfig
import snr.keikopos.components.SNRButtonType
import snr.keikopos.components.StandardFormFlowRow
import snr.keikopos.components.UIState
import snr.keikopos.components.WideDialog
import snr.keikopos.data.SessionManager
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.notifyTransactionError
import snr.keikopos.global.sanitizeDecimalInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException

/**
 * isHostWideLayout changes what saving and cancelling do: when true, the form is cleared and stays
 * open; when false, the form dialog is closed. showTopAddButton and showTitle only hide the header
 * button and the title.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun CustomerScreen(
    onBack: () -> Unit,
    customerRepo: CustomerRepository,
    sessionManager: SessionManager,
    isHostWideLayout: Boolean = false,
    hostAddFormSignal: Int = 0,
    showTopAddButton: Boolean = true,
    showTitle: Boolean = true,
) {
    // Shared busy flag for saving and for opening a conflicting code's holder. It is passed to
    // WideDialog so the form can show progress.
    var isProcessing by remember { mutableStateOf(false) }

            // Message and level for feedback; they are set on success paths and by the callback
            // that notifyTransactionError receives.
            var toastMessage by remember { mutableStateOf<String?>(null) }
            var toastLevel by remember { mutableStateOf(ToastLevel.Success) }

            // Working copy of the form; every field edit replaces it through copy(). The blank
            // model with empty idPemilik, kode and nama is the reset value used throughout this
            // screen.
            var customerItem by remember { mutableStateOf(CustomerModel(idPemilik = "", kode = "", nama = "")) }
            // Raw text typed into Limit Kredit, kept so partial input such as a trailing comma
            // survives recomposition. It is shown only while it parses to the same number as
            // customerItem.limitKredit.
            var limitKreditTeks by remember { mutableStateOf("") }
            // Selects the update branch in saveCustomer, makes Kode read-only and shows the Ubah
            // Poin button.
            var isEdit by remember { mutableStateOf(false) }
            // When non-null, the conflict dialog is shown; the exception carries idPemegang, the
            // ID of the customer that already uses the code.
            var kodeBentrok by remember { mutableStateOf<KodeSudahDipakaiException?>(null) }
            // ID sent to updateCustomer; saving takes the update branch only when both this and
            // isEdit are set.
            var idCustomerForm by remember { mutableStateOf<String?>(null) }
            // Drives the WideDialog's visibility.
            var showFormCustomer by remember { mutableStateOf(false) }

            // Passed to getCustomers on every load, so refreshes keep the current filter.
            var searchQuery by remember { mutableStateOf("") }
            var customers by remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
            var isRefreshing by remember { mutableStateOf(false) }
            // Each loadData call increments this and captures the new value; a response is applied
            // only if its captured value is still current. Example: typing "a" then "ab" starts
            // gen 1 and gen 2; if gen 1 returns last, 1 != 2, so its list is dropped.
            var loadGen by remember { mutableStateOf(0) }
            val snackbarHostState = remember { SnackbarHostState() }

            // Coroutine scope tied to this composition, so launched loads and saves are cancelled
            // when the screen leaves composition.
            val scope = rememberCoroutineScope()
            // Kode moves focus to NPWP. NPWP names focusSave as its next target.
            val focusKode = remember { FocusRequester() }
            val focusNpwp = remember { FocusRequester() }
            val focusSave = remember { FocusRequester() }

            // Bottom-sheet state for editing points: visibility, submit progress, the customer
            // snapshot being changed and the typed new value.
            var showUbahPointSheet by remember { mutableStateOf(false) }
            var isSubmittingPoint by remember { mutableStateOf(false) }
            var ubahPointTarget by remember { mutableStateOf<CustomerModel?>(null) }
            var ubahPointInput by remember { mutableStateOf("") }

    // Primary theme colour reused for titles, labels and list accents.
    val accent = MaterialTheme.colorScheme.primary

    // Memuat ulang daftar pelanggan sesuai kata kunci pencarian saat ini
    val loadData: (Boolean) -> Unit = { bypassCooldown ->
        val gen = ++loadGen
        scope.launch {
            // Every load sets this, but only the newest load clears it in finally, so an older
            // load finishing early cannot hide the indicator.
            isRefreshing = true
            try {
                // bypassCooldown is false for the first load, search and pull-to-refresh. It is
                // true after a save, a point change or opening a conflicting holder, so changed
                // data is fetched again.
                val hasil = customerRepo.getCustomers(searchQuery, bypassCooldown)
                if (gen == loadGen) customers = hasil
            } catch (e: Exception) {
                // Failures are reported through notifyTransactionError, which gets the scope,
                // snackbar host and a callback that writes the toast message and level.
                notifyTransactionError(
                    scope,
                    snackbarHostState,
                    e,
                    "Gagal memuat pelanggan"
                ) { pesan, level ->
                    toastMessage = pesan
                    toastLevel = level
                }
            } finally {
                // Checking the generation here keeps the refresh indicator on while a newer load
                // is still running.
                if (gen == loadGen) isRefreshing = false
            }
        }
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition.
    LaunchedEffect(Unit) { loadData(false) }

    // Suspend lambda started from the Simpan button and from NPWP's keyboard Next action.
    // isProcessing brackets the whole attempt and is reset in finally, whatever the outcome.
    val saveCustomer: suspend () -> Unit = {
        isProcessing = true
        try {
            // Clears any earlier conflict so the dialog only reflects this attempt.
            kodeBentrok = null
            // Defaults the country to the same value the Negara field displays when empty. It is
            // written back into customerItem, so the form keeps it even if saving fails.
            if (customerItem.negara == null) customerItem = customerItem.copy(negara = "Indonesia")
            // Edit mode alone is not enough: without a stored ID the save falls through to adding
            // a new customer.
            if (isEdit && idCustomerForm != null) {
                // The update sends the whole CustomerModel, while the add branch below builds a
                // payload.
                customerRepo.updateCustomer(idCustomerForm!!, customerItem)
                toastMessage = "Pelanggan berhasil diperbarui"
                toastLevel = ToastLevel.Success
            } else {
                // Konversi CustomerModel ke Payload sebelum masuk Repo
                val payload = snr.keikopos.shared.model.CustomerPayload(
                    idPemilik = customerItem.idPemilik ?: "",
                    kode = customerItem.kode ?: "",
                    nama = customerItem.nama ?: "",
                    email = customerItem.email,
                    npwp = customerItem.npwp,
                    noTelepon = customerItem.noTelepon,
                    catatan = customerItem.catatan,
                    isActive = customerItem.isActive ?: 1,
                    detailAlamat = customerItem.detailAlamat,
                    kelurahan = customerItem.kelurahan,
                    kecamatan = customerItem.kecamatan,
                    kabKota = customerItem.kabKota,
                    provinsi = customerItem.provinsi,
                    negara = customerItem.negara,
                    kodePos = customerItem.kodePos
                )
                // The payload replaces a null idPemilik, kode or nama with "" and a null isActive
                // with 1; the other fields are copied as they are, nulls included.
                customerRepo.addCustomer(payload)
                toastMessage = "Pelanggan berhasil ditambahkan"
                toastLevel = ToastLevel.Success
            }

            // 1. Reset UI Utama
            if (isHostWideLayout) {
                // In the wide layout the form stays open and is reset to a blank add form for the
                // next entry; otherwise only the dialog closes and the values stay. The list is
                // then reloaded with bypassCooldown so the saved row appears.
                isEdit = false
                idCustomerForm = null
                customerItem = CustomerModel(idPemilik = "", kode = "", nama = "")
            } else {
                // The narrow layout closes the dialog after a successful save.
                showFormCustomer = false
            }

            // 2. Sinkronisasi data asli dengan bypassCooldown
            loadData(true)

        } catch (e: KodeSudahDipakaiException) {
            // Tampilkan modal konflik
            kodeBentrok = e
        } catch (e: Exception) {
            // Code conflicts are caught by the preceding catch and open the dialog instead; every
            // other failure is reported here, and the form stays open with its values.
            notifyTransactionError(
                scope,
                snackbarHostState,
                e,
                "Gagal menyimpan pelanggan"
            ) { pesan, level ->
                toastMessage = pesan
                toastLevel = level
            }
        } finally {
            // Always resets, so the Simpan button becomes usable again after success or failure.
            isProcessing = false
        }
    }

    // Local composable that reads and writes the screen's state directly. showList is true in the
    // wide layout: there the left button clears the form ("Baru"); otherwise it calls onBack
    // ("Kembali"). formDiSheet decides whether opening a conflicting code's holder also sets the
    // form dialog visible.
    @Composable
    fun CustomerFormSection(showList: Boolean, formDiSheet: Boolean) {
        Column(Modifier.fillMaxWidth()) {
            // Each list entry is a lambda that receives the layout modifier from
            // StandardFormFlowRow, and list order is field order. In edit mode Kode ignores input.
            // NPWP is capped at 16 upper-case alphanumeric characters, and its keyboard Next saves
            // instead of moving focus. Nama's Next moves to NPWP.
            StandardFormFlowRow(
                items = listOf(
                    { modifier ->
                        CustomTextField(
                            value = customerItem.kode ?: "",
                            // Kode tidak bisa diubah saat mode edit
                            onValueChange = if (isEdit) { {} } else { { customerItem = customerItem.copy(kode = it) } },
                            label = "Kode",
                            modifier = modifier.focusRequester(focusKode).focusProperties { next = focusNpwp },
                            readOnly = isEdit,
                            isAlphaNumeric = true,
                            isForce = false,
                            imeAction = ImeAction.Next,
                            keyboardActions = KeyboardActions(onNext = { focusNpwp.requestFocus() })
                        )
                    },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.npwp ?: "",
                            onValueChange = { customerItem = customerItem.copy(npwp = it) },
                            label = "NPWP/NIK",
                            modifier = modifier.focusRequester(focusNpwp).focusProperties { next = focusSave },
                            isAlphaNumeric = true,
                            kapital = true,
                            forceCaps = true,
                            maxLength = 16,
                            imeAction = ImeAction.Next,
                            keyboardActions = KeyboardActions(onNext = { scope.launch { saveCustomer() } })
                        )
                    },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.nama ?: "",
                            onValueChange = { customerItem = customerItem.copy(nama = it) },
                            label = "Nama Lengkap",
                            modifier = modifier.focusProperties { next = focusNpwp },
                            imeAction = ImeAction.Next,
                            keyboardActions = KeyboardActions(onNext = { focusNpwp.requestFocus() })
                        )
                    },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.email ?: "",
                            onValueChange = { customerItem = customerItem.copy(email = it) },
                            label = "Email",
                            modifier = modifier,
                            imeAction = ImeAction.Next
                        )
                    },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.noTelepon ?: "",
                            onValueChange = { customerItem = customerItem.copy(noTelepon = it) },
                            label = "No. Telepon",
                            modifier = modifier,
                            imeAction = ImeAction.Next
                        )
                    },
                    { modifier ->
                        Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // Label for the active switch below.
                            Text("Status Aktif:", color = accent)
                            Spacer(Modifier.width(8.dp))
                            // The switch is on only when isActive is exactly 1; null or any other
                            // value shows off. Toggling writes 1 or 0.
                            Switch(customerItem.isActive == 1, { customerItem = customerItem.copy(isActive = if (it) 1 else 0) })
                        }
                    },
                    { modifier ->
                        CustomTextField(
                            value = limitKreditTeks.takeIf { parseLimitKredit(it) == customerItem.limitKredit }
                                ?: customerItem.limitKredit?.let { formatDecimal(it) } ?: "",
                            onValueChange = { teks ->
                                // Titik sebagai pemisah ribuan, koma sebagai pemisah desimal
                                val bersih = teks.replace(".", "").replace(",", ".")
                                if (bersih.isBlank() || bersih.toDoubleOrNull() != null) {
                                    // Dots are treated as thousands separators and a comma as the
                                    // decimal point: "1.500.000,5" becomes "1500000.5", stored as
                                    // 1500000.5. Text that doesn't parse, such as "12a", is
                                    // ignored and the field keeps its previous text. Blank text
                                    // stores null.
                                    limitKreditTeks = teks
                                    // Keeping the raw text lets "1.000," stay on screen, because
                                    // it still parses to 1000.0 and matches the model. Loading
                                    // another customer changes limitKredit, so the stale text no
                                    // longer matches and the formatted value is shown.
                                    customerItem = customerItem.copy(
                                        limitKredit = if (bersih.isBlank()) null else bersih.toDoubleOrNull()
                                    )
                                }
                            },
                            label = "Limit Kredit",
                            modifier = modifier,
                            imeAction = ImeAction.Next
                        )
                    },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.catatan ?: "",
                            onValueChange = { customerItem = customerItem.copy(catatan = it.ifBlank { null }) },
                            label = "Catatan",
                            modifier = modifier,
                            imeAction = ImeAction.Next
                        )
                    },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.detailAlamat ?: "",
                            onValueChange = { customerItem = customerItem.copy(detailAlamat = it) },
                            label = "Detail Alamat",
                            modifier = modifier.fillMaxWidth(),
                            imeAction = ImeAction.Next
                        )
                    },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.kelurahan ?: "",
                            onValueChange = { customerItem = customerItem.copy(kelurahan = it) },
                            label = "Kelurahan / Desa",
                            modifier = modifier,
                            imeAction = ImeAction.Next
                        )
                    },
                        { modifier ->
                            CustomTextField(
                                value = customerItem.kecamatan ?: "",
                                onValueChange = { customerItem = customerItem.copy(kecamatan = it) },
                                label = "Kecamatan",
                                modifier = modifier,
                                imeAction = ImeAction.Next
                            )
                        },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.kabKota ?: "",
                            onValueChange = { customerItem = customerItem.copy(kabKota = it) },
                            label = "Kabupaten / Kota",
                            modifier = modifier,
                            imeAction = ImeAction.Next
                        )
                    },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.provinsi ?: "",
                            onValueChange = { customerItem = customerItem.copy(provinsi = it) },
                            label = "Provinsi",
                            modifier = modifier,
                            imeAction = ImeAction.Next
                        )
                    },
                        { modifier ->
                            CustomTextField(
                                value = customerItem.negara ?: "Indonesia",
                                onValueChange = { customerItem = customerItem.copy(negara = it) },
                                label = "Negara",
                                modifier = modifier,
                                imeAction = ImeAction.Next
                            )
                        },
                    { modifier ->
                        CustomTextField(
                            value = customerItem.kodePos ?: "",
                            onValueChange = { customerItem = customerItem.copy(kodePos = it) },
                            label = "Kode Pos",
                            modifier = modifier

                        )
                    }
                )
            )

            // Gap between the fields and the action buttons.
            Spacer(Modifier.height(8.dp))
            // Action row: Ubah Poin appears only in edit mode, next to Baru or Kembali.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Opens the point sheet for the customer currently in the form, prefilled with its
                // formatted points (0.0 when null).
                if (isEdit) OutlinedButton(
                    onClick = {
                        ubahPointTarget = customerItem
                        ubahPointInput = formatDecimal(customerItem.point ?: 0.0)
                        showUbahPointSheet = true
                    }
                ) { Text("Ubah Poin") }
                // Label and action both depend on showList, i.e. on whether the form sits beside
                // the list in the wide layout.
                OutlinedButton(
                    onClick = {
                        // Saat daftar tampil, tombol ini mengosongkan form untuk input baru
                        if (showList) {
                            // Resets to a blank add form without closing anything.
                            isEdit = false
                            idCustomerForm = null
                            customerItem = CustomerModel(idPemilik = "", kode = "", nama = "")
                            // Focus is requested only when a hardware keyboard is present, so the
                            // on-screen keyboard isn't raised.
                            if (AppViewportState.isHardwareKeyboardAvailable) focusKode.requestFocus()
                        } else {
                            // Without the list beside the form, this button leaves the screen
                            // through the caller's callback.
                            onBack()
                        }
                    }
                ) { Text(if (showList) "Baru" else "Kembali") }
            }

            // Conflict dialog. "Buka" tries to load the customer holding the code and switch the
            // form into editing that customer; "Tutup" or dismissing just clears the conflict.
            kodeBentrok?.let { bentrok ->
                AlertDialog(
                    onDismissRequest = { kodeBentrok = null },
                    title = { Text("Kode Sudah Dipakai") },
                    text = { Text("Kode ini sudah dipakai pelanggan lain. Buka data pelanggan tersebut?") },
                    confirmButton = {
                        TextButton(onClick = {
                            kodeBentrok = null
                            val idPemegang = bentrok.idPemegang
                            if (idPemegang.isNullOrBlank()) {
                                // With no holder ID, only a warning snackbar is shown and the form
                                // is left unchanged.
                                toastLevel = ToastLevel.Warning
                                // The snackbar is shown from a coroutine because showSnackbar
                                // suspends.
                                scope.launch {
                                    snackbarHostState.showSnackbar("Pemegang kode tidak diketahui")
                                }
                            } else {
                                // The lookup runs as a coroutine and uses isProcessing so the
                                // dialog shows progress.
                                scope.launch {
                                    // The form shows progress while the holder is being fetched.
                                    isProcessing = true
                                    try {
                                        // getCustomerById returns null when no customer is found;
                                        // that case warns instead of editing.
                                        val pemegang = customerRepo.getCustomerById(idPemegang)
                                        if (pemegang != null) {
                                            // The holder replaces the form contents, so what the
                                            // user typed for the new customer is discarded.
                                            customerItem = pemegang
                                            isEdit = true
                                            // Storing the holder's ID makes the next save an
                                            // update of that customer.
                                            idCustomerForm = idPemegang
                                            // In the narrow layout this ensures the form dialog is
                                            // visible while it shows the holder.
                                            if (formDiSheet) showFormCustomer = true
                                        } else {
                                            // Not found: a warning level is set and a snackbar is
                                            // shown.
                                            toastLevel = ToastLevel.Warning
                                            // Nested launch because showSnackbar suspends and must
                                            // not delay the reload below.
                                            scope.launch { snackbarHostState.showSnackbar("Data pemegang kode tidak ditemukan") }
                                        }
                                        // Reloads with bypass in both the found and not-found
                                        // cases.
                                        loadData(true)
                                    } catch (e: Exception) {
                                        // Any lookup failure gets the same generic warning.
                                        toastLevel = ToastLevel.Warning
                                        scope.launch { snackbarHostState.showSnackbar("Gagal membuka data pemegang kode") }
                                    } finally {
                                        // Always cleared, even when the lookup throws.
                                        isProcessing = false
                                    }
                                }
                            }
                        }) { Text("Buka") }
                    },
                    dismissButton = {
                        TextButton(onClick = { kodeBentrok = null }) { Text("Tutup") }
                    }
                )
            }
        }
    }

    // Screen layout: optional title and add button, the search field, then the list filling the
    // remaining height.
    Column(Modifier.fillMaxSize().background(Color.White).padding(12.dp)) {
        // The title can be turned off by the caller.
        if (showTitle) {
            // Screen title in the accent colour.
            Text(
                "Data Master Pelanggan",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = accent
            )
        }
        // Starts a fresh add: leaves edit mode, clears the stored ID and form, opens the dialog
        // and focuses Kode when a hardware keyboard exists.
        if (showTopAddButton) Button(
            onClick = {
                isEdit = false; idCustomerForm = null
                customerItem = CustomerModel(idPemilik = "", kode = "", nama = "")
                showFormCustomer = true; if (AppViewportState.isHardwareKeyboardAvailable) focusKode.requestFocus()
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = accent)
        ) { Text("+ TAMBAH PELANGGAN BARU") }

        // Every keystroke updates the query and starts a load without bypass; the generation check
        // in loadData makes only the last keystroke's result show.
        OutlinedTextField(
            value = searchQuery, onValueChange = { searchQuery = it; loadData(false) },
            modifier = Modifier.fillMaxWidth(), label = { Text("Cari Pelanggan") }, singleLine = true
        )
        // Gap between the search field and the list.
        Spacer(Modifier.height(8.dp))

        // weight(1f) gives the list all the height left in the column.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // Pull-to-refresh reloads with the current query and no bypass.
            PullToRefreshWrapper(
                isRefreshing = isRefreshing,
                onRefresh = { loadData(false) },
                modifier = Modifier.fillMaxSize()
            ) {
                // The loader replaces the list only while it is empty and refreshing; a list
                // already shown stays visible during later refreshes.
                if (customers.isEmpty() && isRefreshing) Loader() else LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by idCustomer, with "" used when the ID is null.
                    items(customers, key = { it.idCustomer ?: "" }) { cust ->
                        val accentCol = MaterialTheme.colorScheme.primary
                        // The whole row is clickable and opens the customer for editing.
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                // Tapping a row puts that customer into the form in edit mode and
                                // opens the dialog.
                                isEdit = true; idCustomerForm = cust.idCustomer; customerItem =
                                cust; showFormCustomer = true
                                // Focus goes to Kode only when a hardware keyboard is present.
                                if (AppViewportState.isHardwareKeyboardAvailable) focusKode.requestFocus()
                            }.padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Text column takes the row's free width, pushing the points badge and
                            // status to the right.
                            Column(Modifier.weight(1f)) {
                                // Shows the code in brackets before the name.
                                Text(
                                    "[${cust.kode}] ${cust.nama}",
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 14.sp,
                                    color = accentCol
                                )
                                // Missing phone or email is shown as "-".
                                val hp = cust.noTelepon ?: "-"
                                // Email falls back to "-" in the same way.
                                val email = cust.email ?: "-"
                                // Contact line, drawn smaller and faded.
                                Text(
                                    "Telepon: $hp | Email: $email",
                                    fontSize = 11.sp,
                                    color = accentCol.copy(alpha = 0.7f)
                                )
                            }
                            // Badge holding the points and the "+" button.
                            Surface(
                                color = accentCol.copy(alpha = 0.1f),
                                shape = RoundedCornerShape(4.dp),
                                modifier = Modifier.padding(horizontal = 6.dp)
                            ) {
                                // Inner row of the badge: points column, then the round button.
                                Row(
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Points and Kdlwrs are stacked and centred.
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        // Null points display as 0.
                                        Text(
                                            "Poin: ${formatDecimal(cust.point ?: 0.0)}",
                                            fontSize = 10.sp,
                                            color = accentCol,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                        // The Kdlwrs line appears only when expPoint is above 0;
                                        // null counts as 0.
                                        if ((cust.expPoint ?: 0.0) > 0.0) Text(
                                            "Kdlwrs: ${formatDecimal(cust.expPoint ?: 0.0)}",
                                            fontSize = 8.sp,
                                            color = accentCol,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                    // Opens the point sheet for this row's customer, independent
                                    // of the form.
                                    IconButton(
                                        onClick = {
                                            ubahPointTarget = cust
                                            ubahPointInput =
                                                formatDecimal(cust.point ?: 0.0)
                                            showUbahPointSheet = true
                                        },
                                        modifier = Modifier.size(28.dp)
                                    ) {
                                        // Round filled background drawn inside the icon button.
                                        Box(
                                            modifier = Modifier.fillMaxSize().background(accentCol, RoundedCornerShape(50)),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // White "+" on the filled circle.
                                            Text("+", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }
                            // Only isActive == 1 reads "Aktif"; null or any other value shows
                            // "Non" in red.
                            Text(
                                if (cust.isActive == 1) "Aktif" else "Non",
                                color = if (cust.isActive == 1) accentCol else Color.Red,
                                fontWeight = FontWeight.Bold,
                                fontSize = 10.sp
                            )
                        }
                        // Faint separator under each row.
                        HorizontalDivider(color = accentCol.copy(alpha = 0.1f))
                    }
                }
            }


        }
    }

    // Form dialog. In the wide layout, Batal only clears the form and onDismiss does nothing, so
    // neither hides the dialog; otherwise both close it. focusRequester is focusKode, the same
    // requester the add and edit actions use.
    WideDialog(
        uiState = UIState(
            showDialog = showFormCustomer,
            title = if (isEdit) "Edit Pelanggan" else "Tambah Pelanggan Baru",
            buttons = listOf(
                SNRButtonConfig("Batal") {
                    // Wide layout: Batal returns the form to a blank add state.
                    if (isHostWideLayout) {
                        isEdit = false
                        idCustomerForm = null
                        customerItem = CustomerModel(idPemilik = "", kode = "", nama = "")
                    } else {
                        // Narrow layout: Batal closes the dialog and leaves the typed values in
                        // place.
                        showFormCustomer = false
                    }
                },
                SNRButtonConfig("Simpan", type = SNRButtonType.PRIMARY) {
                    // Saving suspends, so it is launched on the screen scope.
                    scope.launch { saveCustomer() }
                }
            ),
            onDismiss = { if (!isHostWideLayout) showFormCustomer = false },
            focusRequester = focusKode,
            isProcessing = isProcessing
        ),
        content = {
            CustomerFormSection(showList = isHostWideLayout, formDiSheet = !isHostWideLayout)
        }
    )

    // The sheet needs both the flag and a target. Closing it only clears the flag; the last target
    // stays until another is chosen.
    if (showUbahPointSheet && ubahPointTarget != null) {
        // Saving launches a coroutine; the save button is disabled while a submit is running.
        CustomBottomSheet(
            isVisible = true,
            onDismissRequest = { showUbahPointSheet = false },
            title = "Ubah Poin Pelanggan",
            saveAction = {
                scope.launch {
                    // Disables the save button for the duration of the request.
                    isSubmittingPoint = true
                    try {
                        // A target without an ID throws here and is reported by the catch below.
                        val targetId = ubahPointTarget?.idCustomer
                        // The thrown exception goes to the catch below, which reports it like any
                        // other failure.
                        if (targetId == null) throw Exception("ID Pelanggan tidak valid")
                        // The input is limited to 2 decimals; if the result doesn't parse, 0.0 is
                        // sent.
                        val nilaiBaru = sanitizeDecimalInput(ubahPointInput, maxDecimals = 2)
                            .toDoubleOrNull() ?: 0.0
                        // updatePointCustomer returns a Result, so request failures arrive through
                        // onFailure, while exceptions thrown before or during the call reach the
                        // catch. Both report with the same message.
                        val result = customerRepo.updatePointCustomer(targetId, nilaiBaru)

                        // On success the sheet closes and the list reloads with bypass so the new
                        // points show.
                        result.onSuccess {
                            // Success feedback is set before the sheet closes.
                            toastMessage = "Poin berhasil diperbarui"
                            toastLevel = ToastLevel.Success
                            showUbahPointSheet = false
                            loadData(true)
                        }.onFailure { e ->
                            notifyTransactionError(
                                scope,
                                snackbarHostState,
                                e,
                                "Gagal memperbarui poin"
                            ) { pesan, level ->
                                toastMessage = pesan; toastLevel = level
                            }
                        }
                    } catch (e: Exception) {
                        // Same reporting as onFailure, for exceptions thrown before or during the
                        // request.
                        notifyTransactionError(
                            scope,
                            snackbarHostState,
                            e,
                            "Gagal memperbarui poin"
                        ) { pesan, level ->
                            toastMessage = pesan; toastLevel = level
                        }
                    } finally {
                        // Re-enables the save button after success or failure.
                        isSubmittingPoint = false
                    }
                }
            },
            saveLabel = "Simpan Perubahan",
            isSaveEnabled = !isSubmittingPoint,
            isProcessing = isSubmittingPoint
        ) {
            // Sheet content: a summary card for the customer, then the new-value field.
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Summary card tinted with a faint accent.
                Surface(
                    color = accent.copy(alpha = 0.05f),
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Name and points on the left, an info icon on the right.
                    Row(
                        Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Name and current points, stacked.
                        Column {
                            // Name from the snapshot taken when the sheet opened; "-" when null.
                            Text(
                                ubahPointTarget?.nama ?: "-",
                                fontWeight = FontWeight.Bold,
                                color = accent
                            )
                            // Shows the snapshot's points (0 when null), not a value re-fetched
                            // after opening.
                            Text(
                                "Poin Saat Ini: ${formatDecimal(ubahPointTarget?.point ?: 0.0)}",
                                fontSize = 18.sp,
                                fontWeight = FontWeight.ExtraBold,
                                color = accent
                            )
                        }
                        // Decorative icon, so it has no content description.
                        Icon(Icons.Default.Info, contentDescription = null, tint = accent)
                    }
                }
                // Input is accepted only when every character is a digit; an empty string also
                // passes, so the field can be cleared.
                ModalCurrencyField(
                    value = ubahPointInput,
                    onValueChange = { if (it.all { c -> c.isDigit() }) ubahPointInput = it },
                    label = "Set Poin Baru",
                    isDecimalInput = true,
                    enabled = !isSubmittingPoint
                )
            }
        }
    }
}

/**
 * Same conversion as the Limit Kredit field's onValueChange: "2.500,75" gives 2500.75, blank gives
 * null and "abc" gives null. The form compares this result with limitKredit to decide whether the
 * typed text is still current.
 */
private fun parseLimitKredit(teks: String): Double? =
    teks.replace(".", "").replace(",", ".").let { if (it.isBlank()) null else it.toDoubleOrNull() }

package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.ingatTeksAngka
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.LimitPiutang
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.theme.KeikoTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    // The scroll state is remembered so the scroll position survives recomposition. imePadding
    // keeps the lower fields, such as NPWP and the buttons, reachable above the on-screen
    // keyboard.
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .imePadding()
    ) {
        // Only the list layout switches the title on isEdit. Without the list, the other branch
        // always shows the "new customer" title.
        if (showList){
            Text(
                text = if (isEdit.value) "Edit Customer" else "Tambah Customer Baru",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 16.dp),
            )
        }else{
            // This title is fixed and does not follow isEdit.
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
            // Typed text goes straight into customerItem via copy, so the field shows whatever the
            // model holds after each keystroke.
            CustomInput(
                value = customerItem.value.kode,
                onValueChange = { customerItem.value = customerItem.value.copy(kode = it) },
                label = "Kode",
                placeholder = "Kode unik customer",
                modifier = Modifier.weight(1f).focusRequester(focusKode).onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
                        // F5 is handled only on KeyDown, so one press opens the list once.
                        // Returning true consumes the event so the text field does not also
                        // receive it.
                        showListDialog.value = true
                        true
                    } else false
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = {
                    scope.launch {
                        // On Next, a blank code asks for an auto code and a filled one runs
                        // enterKodeCustomer. Focus moves to Nama only after that suspend call
                        // returns, because it runs in the same coroutine.
                        if (customerItem.value.kode.isBlank()) getAutoCode() else enterKodeCustomer()
                        focusNama.requestFocus()
                    }
                }),
                trailingIcon = {
                    Row {
                        CustomIconButton(
                            icon = Icons.Default.Refresh,
                            onClick = {
                                scope.launch {
                                    // Regenerates the code even when one is already typed. Focus
                                    // moves to Nama only after getAutoCode finishes.
                                    getAutoCode()
                                    focusNama.requestFocus()
                                }
                            },
                            contentDescription = "Buat kode otomatis",
                        )
                        // The search button is hidden in two-pane mode. F5 on the code field still
                        // opens the list dialog in both modes.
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
            // LaunchedEffect(Unit) loads the options once each time this composable enters
            // composition. Types added or renamed through Kelola Tipe show up only after it
            // re-enters. Until the load finishes, the dropdown has no options.
            androidx.compose.runtime.LaunchedEffect(Unit) {
                try {
                    tipeOptions.value = snr.keikopos.db.DatabaseHelper.database.customerTypeDao()
                        .selectAllActive().map { it.nama }
                } catch (e: Exception) {
                    // Any exception from the query leaves exactly one option, "STANDARD".
                    tipeOptions.value = listOf("STANDARD")
                }
            }

            // The field shows the stored tipeHarga even when that name is not among the loaded
            // options.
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
                containerColor = KeikoTheme.extraColors.iosGreen,
                text = "Kelola Tipe"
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
            // The thousand-separator transformation changes only how the digits are drawn, not the
            // value passed to onSaldoAwalBerubah. Saldo Akhir beside this field is recalculated on
            // every recomposition from saldoAwal, kurangBayar and bayar. Nothing is saved to
            // produce it, so it follows each keystroke here. Following the formula in its
            // placeholder, a saldo awal of 100.000 with 50.000 kurang bayar and 30.000 paid shows
            // 120.000.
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
            // A limit the callback reports as null is stored as 0.0, which the placeholder defines
            // as "no limit". Sisa Limit beside this field uses the same Saldo Akhir calculation as
            // the row above. Following its placeholder, a limit of 500.000 against a Saldo Akhir
            // of 120.000 shows 380.000. A Saldo Akhir of 600.000 would show −100.000.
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
        // Done on NPWP runs the same saveCustomer as the SIMPAN/UPDATE button.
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
        // nonPoint is stored as an Int flag. Only 1 shows as checked, and toggling always writes 1
        // or 0.
        snr.keikopos.global.CommonCompactSwitch(
            checked = customerItem.value.nonPoint == 1,
            onCheckedChange = { checked ->
                customerItem.value = customerItem.value.copy(nonPoint = if (checked) 1 else 0)
            },
            title = "Non Point",
            subtitle = "Pelanggan ini tidak mendapat poin dari transaksi",
        )
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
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
        // The date string from the input is stored as is. A blank value hides the expiry note
        // below.
        snr.keikopos.global.CustomDateInput(
            value = customerItem.value.pointExpired ?: "",
            onValueChange = { customerItem.value = customerItem.value.copy(pointExpired = it) },
            label = "Kedaluwarsa Point",
        )
        // PERPANJANG 1 TAHUN hanya mengisi field di form; tersimpan lewat tombol Simpan.
        Spacer(Modifier.height(CommonUiDimens.spacingXs))
        // This only changes the form model; nothing is written until Simpan/Update. The button is
        // disabled while isProcessing is true.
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
            imageVector = Icons.Default.DateRange,
            description = "Perpanjang masa berlaku point 1 tahun — dari tanggal kedaluwarsa, atau dari hari ini kalau sudah lewat",
            variant = snr.keikopos.global.CustomButtonVariant.Neutral,
        )
        // Keterangan kedaluwarsa point; berwarna error kalau sudah lewat.
        if (!customerItem.value.pointExpired.isNullOrBlank()) {
            Spacer(Modifier.height(CommonUiDimens.spacingXXs))
            // The expired flag is computed once and drives both the extra sentence and the error
            // colour, so the two always agree.
            val sudahKedaluwarsa = snr.keikopos.shared.point.PointPelanggan.pointKedaluwarsa(
                customerItem.value.pointExpired,
                snr.keikopos.util.DateTimeUtils.getCurrentDateTimeString(),
            )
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
            // The target is a snapshot of the form as it stands, including unsaved edits. The
            // input is cleared so the sheet never opens with an earlier entry.
            snr.keikopos.global.CustomButton(
                text = "EDIT POINT",
                onClick = {
                    ubahPointTarget.value = customerItem.value
                    ubahPointInput.value = ""
                    showUbahPointSheet.value = true
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isProcessing.value,
                imageVector = Icons.Default.Star,
                description = "Setel point pelanggan ini — isi 0 untuk menghapus point",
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
            // While saving, this button shows its loading state through isLoading rather than
            // through enabled.
            snr.keikopos.global.CustomButton(
                text = if (isEdit.value) "UPDATE" else "SIMPAN",
                onClick = { scope.launch { saveCustomer() } },
                modifier = Modifier.weight(1f),
                imageVector = if (isEdit.value) Icons.Default.Edit else Icons.Outlined.CheckCircle,
                isLoading = isProcessing.value,
                description = "Simpan data customer ke database",
            )
            // Cancel never saves. In the list layout it leaves the form in "new customer" mode.
            // Otherwise it only calls onBack.
            snr.keikopos.global.CustomButton(
                text = "BATAL",
                onClick = {
                    // Dengan daftar tampil, batal mengosongkan form; tanpa daftar, kembali.
                    if (showList) {
                        // Edit mode and the id are cleared together with the model. Leaving either
                        // set would keep the blank form tied to the previous row.
                        isEdit.value = false
                        idCustomerForm.value = ""
                        customerItem.value = CustomerModel()
                        // Focus returns to the code field so the next entry can start straight
                        // away.
                        focusKode.requestFocus()
                    } else {
                        onBack()
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !isProcessing.value,
                imageVector = Icons.Default.Cancel,
                description = "Batalkan dan reset form",
                variant = snr.keikopos.global.CustomButtonVariant.Neutral,
            )
        }

        // === Tombol Hapus (kalau edit) ===
        if (isEdit.value) {
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            // This only raises the confirmation dialog; deletion happens in onConfirm there.
            snr.keikopos.global.CustomButton(
                text = "HAPUS",
                onClick = { showDeleteConfirm.value = true },
                modifier = Modifier.fillMaxWidth(),
                imageVector = Icons.Default.Delete,
                isLoading = isProcessing.value,
                containerColor = MaterialTheme.colorScheme.error,
                description = "Hapus data customer dari database",
                variant = snr.keikopos.global.CustomButtonVariant.Danger,
            )
        }

        // === Popup Konfirmasi Hapus ===
        if (showDeleteConfirm.value) {
            // onConfirm hides the dialog right after launching deleteCustomer, without waiting for
            // it to finish.
            CustomDialog(
                title = "Hapus Customer?",
                text = "Yakin ingin menghapus customer ini?",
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
        // The exception is read into a local val first. The dialog's lambdas keep using it after
        // kodeBentrok is set to null on confirm, and the null check smart-casts it for them.
        if (bentrok != null) {
            // Dismissing (GANTI KODE) only clears kodeBentrok. The form and its clashing code stay
            // as they were, so the code can be changed and saved again.
            CustomDialog(
                title = "Kode Sudah Dipakai",
                text = bentrok.message ?: "Kode ini sudah dipakai data lain.",
                confirmText = "PAKAI BARIS ITU",
                dismissText = "GANTI KODE",
                buttonCount = 2,
                type = DialogType.QUESTION,
                onConfirm = {
                    kodeBentrok.value = null
                    scope.launch {
                        // isProcessing disables the form buttons for the whole lookup. The finally
                        // block resets it even when getById throws or the coroutine is cancelled.
                        isProcessing.value = true
                        try {
                            val baris = customerRepo.getById(bentrok.idCustomer)
                            if (baris == null) {
                                toastLevel.value = ToastLevel.ERROR
                                // showSnackbar suspends until the snackbar is dismissed or times
                                // out, so isProcessing stays true until then. The error level is
                                // set first so the snackbar is shown with it.
                                snackbarHostState.showSnackbar("Data customer tidak ditemukan.")
                            } else {
                                // The list is reloaded before the existing row is put into the
                                // form.
                                loadData()
                                customerItem.value = baris
                                // The id comes from the exception, so a later save updates that
                                // existing row instead of inserting a new one under the same code.
                                idCustomerForm.value = bentrok.idCustomer
                                isEdit.value = true
                                // When the form lives in a sheet, the sheet is reopened to show
                                // the loaded row. Otherwise the form in place already shows it.
                                if (formDiSheet) showFormCustomer.value = true
                            }
                        } finally {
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

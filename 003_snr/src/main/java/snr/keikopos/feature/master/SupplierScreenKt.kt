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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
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
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.ingatTeksAngka
import snr.keikopos.global.tampilkanPesanInfoBiasa
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.shared.repository.SupplierRepository
import snr.keikopos.shared.saldo.hitungSaldoPihak

/**
 * Stateless supplier form. All form, dialog and focus state is hoisted to the caller, so every
 * change here goes back through those MutableStates. The scope passed in runs every suspend
 * action.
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
    // Scrolls vertically and pads for the keyboard so the lower fields and buttons stay reachable
    // while typing.
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

		// In single view a header row with a back button calling onBack replaces the list-mode
		// title. Its title text does not change with isEdit.
		if (!showList) {

            // Header hanya ada di mode Single View
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Tambah Supplier Baru",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )

                CustomIconButton(
                    imageVector = Icons.Default.Cancel,
                    onClick = onBack,
                    contentDescription = "Kembali",
                    tooltipText = "Kembali ke menu sebelumnya"
                )
            }
			Spacer(Modifier.height(16.dp))
        } else {

            val titleText = if (isEdit.value) "Edit Supplier" else "Tambah Supplier Baru"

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
			horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.SpacingXs),
			verticalAlignment = Alignment.Top
		) {
			CustomInput(
				value = supplierItem.value.kode,
				onValueChange = { supplierItem.value = supplierItem.value.copy(kode = it) },
				label = "Kode",
				modifier = Modifier.weight(1f).focusRequester(focusKode).onKeyEvent { event ->
					// F5 membuka dialog daftar supplier
					if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
						// Only KeyDown opens the list, so the matching KeyUp does nothing.
						// Returning true consumes F5; every other key returns false and still
						// reaches the text field.
						showListDialog.value = true

						true
					} else {
						false
					}
				},
				keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
				keyboardActions = KeyboardActions(onNext = {
					scope.launch {
						// A blank kode asks for an auto code and leaves focus where it is.
						// Otherwise the entered kode is processed first. The check after it reads
						// the kode as it stands after enterKodeSupplier returns. Focus moves to
						// Nama only when that kode does not start with "SUP".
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
				footerText = "Kode unik supplier",
				trailingIcon = {
					val isWide = isWideScreen.value

					Row(verticalAlignment = Alignment.CenterVertically) {
						IconButton(
							onClick = {
								scope.launch {
									// getAutoCode finishes before focus moves, so Nama gets focus
									// only after the code is filled.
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

						// The search button appears only on narrow screens. On wide screens the
						// list opens with F5 from the Kode field.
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

		Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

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
            footerText = "Nama lengkap supplier"
        )

        Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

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
            footerText = "Alamat lengkap supplier"
        )

        Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

        // Row: Telepon dan Email
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.SpacingXs),
			verticalAlignment = Alignment.Top
		) {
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
				footerText = "Nomor telepon supplier",
				textAlign = TextAlign.End
			)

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
				footerText = "Alamat email supplier"
			)
		}

        Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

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
            footerText = "Nama contact person supplier"
        )

		Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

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
            footerText = "Nomor Pokok Wajib Pajak supplier"
        )

        Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

        // Row: Saldo Awal dan Saldo Akhir
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.SpacingXs),
            verticalAlignment = Alignment.Top
        ) {
			// Keeps the typed text and the numeric saldoAwal in step. A null saldoAwal shows as 0,
			// and a null from the callback (such as a cleared field) is stored as 0.0.
			val (saldoAwalText, saldoAwalChange) = ingatTeksAngka(
				angka = supplierItem.value.saldoAwal ?: 0.0,
				onAngkaChange = {  newValue -> supplierItem.value = supplierItem.value.copy(saldoAwal = newValue?: 0.0) }
			)

			// Recomputed on every recomposition from the current model, so editing Saldo Awal
			// updates Saldo Akhir straight away. saldoAwal is passed as stored and may still be
			// null here.
			val saldoAkhir = hitungSaldoPihak(
				saldoAwal = supplierItem.value.saldoAwal,
				kurangBayar = supplierItem.value.kurangBayar,
				sudahDibayar = supplierItem.value.bayar
			)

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
				footerText = "Saldo awal hutang supplier — Saldo Akhir di sebelahnya ikut dihitung ulang saat nilai ini diubah",
				visualTransformation = ThousandSeparatorTransformation(),
				textAlign = TextAlign.End
			)

			// Display only: readOnly with an empty onValueChange, so the value always comes from
			// saldoAkhir.
			CustomInput(
				value = formatThousandSeparator(saldoAkhir),
				onValueChange = {},
				label = "Saldo Akhir",
				fontWeight = FontWeight.Bold,
				textAlign = TextAlign.End,
				modifier = Modifier.weight(1f),
				readOnly = true,
				footerText = "Saldo akhir hutang supplier = Saldo Awal + kurang bayar − sudah dibayar. Ikut berubah setiap Saldo Awal diubah."
			)
        }

        Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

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
					// Done on the last field saves, just like the SIMPAN/UPDATE button.
					saveSupplier()
				}
			}),
            footerText = "Catatan tambahan tentang supplier"
        )

        // Row: Tombol Simpan, Update, dan Batal
        Spacer(modifier = Modifier.height(24.dp))
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.SpacingXs),
			verticalAlignment = Alignment.Top
		) {

			// Tombol SIMPAN / UPDATE
			CustomButton(
				text = if (isEdit.value) "UPDATE" else "SIMPAN",
				onClick = { scope.launch { saveSupplier() } },
				icon = if (isEdit.value) Icons.Default.Edit else Icons.Outlined.CheckCircle,
				isLoading = isProcessing.value,
				tooltipText = "Simpan data supplier ke database",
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
				backgroundColor = MaterialTheme.colorScheme.error,
				enabled = !isProcessing.value,
				tooltipText = "Batalkan dan reset form",
				modifier = Modifier.weight(1f)
			)
		}

		// Baris bawah: Tombol HAPUS
		if (isEdit.value) {
			Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))
			// Shown only in edit mode. The click only opens the confirmation; deletion happens in
			// the dialog.
			CustomButton(
				text = "HAPUS",
				onClick = { showDeleteConfirm.value = true },
				variant = CustomButtonVariant.Danger,
				icon = Icons.Default.Delete,
				isLoading = isProcessing.value,
				tooltipText = "Hapus data supplier dari database",
				backgroundColor = MaterialTheme.colorScheme.error,
				modifier = Modifier.fillMaxWidth()
			)
		}

		// Dialog konfirmasi hapus (muncul hanya setelah tombol HAPUS diklik).
		if (showDeleteConfirm.value) {
			// The dialog closes right after the delete is launched. It does not wait for
			// deleteSupplier to finish, so any result has to be reported by that action.
			CustomDialog(
				title = "Hapus Supplier?",
				message = "Yakin ingin menghapus supplier ini?",
				type = DialogType.QUESTION,
				confirmText = "HAPUS",
				cancelText = "BATAL",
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
				cancelText = "GANTI KODE",
				buttonCount = 2,
				onConfirm = {
					val idTargetDiClosure = bentrok.idTargetEdit

					scope.launch {
						// Loads the conflicting row by the id captured from the exception before
						// launch, so clearing kodeBentrok later does not change the target. When
						// this returns null the coroutine stops and the conflict dialog stays
						// open.
						val dataBaris = snapshotSupplierUntukEdit(
							sessionManager = sessionManager,
							supplierRepo = supplierRepo,
							idTarget = idTargetDiClosure,
							onResult = onResult,

							onSnapshotTercapai = { waktuTunggu ->
								toastLevel.value = ToastLevel.WARNING
								if (formDiSheet) {
									// showSnackbar suspends until the snackbar is dismissed, so it
									// runs in its own coroutine and the callback returns at once.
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
						if (dataBaris == null) {
							return@launch
						}

						// Refreshes the list first, then closes the dialog and loads the
						// conflicting row into the form in edit mode. idSupplierForm must match
						// dataBaris so a later save updates that row.
						loadData()
						kodeBentrok.value = null
						supplierItem.value = dataBaris
						isEdit.value = true
						idSupplierForm.value = dataBaris.id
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

package snr.keikopos.feature.master

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toProperCase
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.shared.repository.SupplierRepository

object SupplierScreenKt {

    private fun focusEmailOnNext(
        focusEmail: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusEmail.requestFocus()
        return Unit
    }

    private fun onTeleponChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        // The whole model is replaced with a copy, so the MutableState holds a new value for each
        // edit.
        setSupplierItem(
            supplierItem,
            getSupplierItem(supplierItem).copy(telepon = it)
        )
        return Unit
    }

    private fun focusCpOnNext(
        focusCP: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusCP.requestFocus()
        return Unit
    }

    private fun onEmailChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        setSupplierItem(
            supplierItem,
            getSupplierItem(supplierItem).copy(email = it)
        )
        return Unit
    }

    private fun focusNpwpOnNext(
        focusNpwp: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusNpwp.requestFocus()
        return Unit
    }

    private fun onContactPersonChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        // The contact person is converted to proper case on every change. Telepon, email and NPWP
        // are stored exactly as typed.
        setSupplierItem(
            supplierItem,
            getSupplierItem(supplierItem).copy(contactPerson = toProperCase(it))
        )
        return Unit
    }

    private fun focusSaldoAwalOnNext(
        focusSaldoAwal: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusSaldoAwal.requestFocus()
        return Unit
    }

    private fun onNpwpChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        setSupplierItem(
            supplierItem,
            getSupplierItem(supplierItem).copy(npwp = it)
        )
        return Unit
    }

    private fun onSaldoAwalChange(
        supplierItem: MutableState<SupplierModel>,
        it: Double,
    ): Unit {
        setSupplierItem(
            supplierItem,
            getSupplierItem(supplierItem).copy(saldoAwal = it)
        )
        return Unit
    }

    private fun focusNotesOnNext(
        focusNotes: FocusRequester,
        actionScope: KeyboardActionScope,
    ): Unit {
        focusNotes.requestFocus()
        return Unit
    }

    /**
     * The input is dropped, so the field keeps the value it already shows.
     */
    private fun ignoreValueChange(
        it: String,
    ): Unit {
        return Unit
    }

    private fun saveOnDone(
        scope: CoroutineScope,
        saveSupplier: suspend () -> Unit,
        actionScope: KeyboardActionScope,
    ): Unit {
        // Keyboard action callbacks cannot suspend, so the save is started on the given scope and
        // this handler returns at once.
        scope.launch {
            saveSupplier()
        }
        return Unit
    }

    private fun onNotesChange(
        supplierItem: MutableState<SupplierModel>,
        it: String,
    ): Unit {
        // Notes are also converted to proper case on each keystroke.
        setSupplierItem(
            supplierItem,
            getSupplierItem(supplierItem).copy(notes = toProperCase(it))
        )
        return Unit
    }

    private fun resetForm(
        focusKode: FocusRequester,
        isEdit: MutableState<Boolean>,
        idSupplierForm: MutableState<String?>,
        supplierItem: MutableState<SupplierModel>,
    ): Unit {
        // Edit mode and the selected id are cleared together, so the blank form is not tied to the
        // supplier shown before.
        setIsEdit(isEdit, false)
        setIdSupplierForm(idSupplierForm, null)
        setSupplierItem(
            supplierItem,
            SupplierModel("", "", "")
        )
        // Focus moves back to the code field, so the next entry starts there.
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
        supplierRepo: SupplierRepository?,
        onResult: (KeikoState?) -> Unit,
        loadData: (KeikoState?) -> Unit,
        formDiSheet: Boolean,
        isProcessing: MutableState<Boolean>,
        supplierItem: MutableState<SupplierModel>,
        isEdit: MutableState<Boolean>,
        idSupplierForm: MutableState<String?>,
        showFormSupplier: MutableState<Boolean>,
    ): Unit {
        // The pending conflict is cleared before either branch runs, so the same conflict is never
        // handled twice.
        setKodeBentrok(kodeBentrok, null)
        val idPemegang = bentrok.idPemegang
        // A null or blank holder id means no one can be confirmed, so the save stops at a warning.
        if (idPemegang.isNullOrBlank()) {
            setToastLevel(toastLevel, ToastLevel.Warning)
            scope.launch {
                showDuplicateCodeWarning(snackbarHostState)
            }
        } else {
            scope.launch {
                // The form is submitted again with the conflicting holder's id passed as
                // confirmedPemegang. It runs in a new coroutine because this handler does not
                // suspend.
                submitSupplierForm(
                    confirmedPemegang = idPemegang,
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
}

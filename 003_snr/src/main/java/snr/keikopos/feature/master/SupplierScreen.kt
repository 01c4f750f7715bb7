package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException

/**
 * Reading value inside a composable or snapshot observer records the read, so the caller
 * recomposes when this state changes. The value is taken at call time and does not update
 * afterwards.
 */
fun readIsWideScreen(isWideScreen: State<Boolean>): Boolean = isWideScreen.value
private fun readToastLevel(toastLevel: MutableState<ToastLevel>): ToastLevel = toastLevel.value
fun writeToastLevel(toastLevel: MutableState<ToastLevel>, level: ToastLevel) { toastLevel.value = level }
private fun readSupplierList(listSupplier: MutableState<List<SupplierModel>>): List<SupplierModel> = listSupplier.value
/**
 * The state notifies readers only when a new value is assigned, so list changes must come through
 * here as a fresh list rather than by altering the current one.
 */
private fun writeSupplierList(listSupplier: MutableState<List<SupplierModel>>, list: List<SupplierModel>) { listSupplier.value = list }
private fun readFilteredSupplier(filteredSupplier: MutableState<List<SupplierModel>>): List<SupplierModel> = filteredSupplier.value
private fun writeFilteredSupplier(filteredSupplier: MutableState<List<SupplierModel>>, list: List<SupplierModel>) { filteredSupplier.value = list }
private fun readSearchText(searchText: MutableState<String>): String = searchText.value
private fun writeSearchText(searchText: MutableState<String>, s: String) { searchText.value = s }
fun readSupplierItem(supplierItem: MutableState<SupplierModel?>): SupplierModel? = supplierItem.value
/**
 * Passing null is allowed and clears the stored supplier.
 */
fun writeSupplierItem(supplierItem: MutableState<SupplierModel?>, model: SupplierModel?) { supplierItem.value = model }
fun readIsEdit(isEdit: MutableState<Boolean>): Boolean = isEdit.value
fun writeIsEdit(isEdit: MutableState<Boolean>, z: Boolean) { isEdit.value = z }
private fun readKodeBentrok(kodeBentrok: MutableState<KodeSudahDipakaiException?>): KodeSudahDipakaiException? = kodeBentrok.value
/**
 * Passing null clears any stored KodeSudahDipakaiException.
 */
private fun writeKodeBentrok(kodeBentrok: MutableState<KodeSudahDipakaiException?>, e: KodeSudahDipakaiException?) { kodeBentrok.value = e }
private fun readUrutKey(urutKey: MutableState<String>): String = urutKey.value
private fun writeUrutKey(urutKey: MutableState<String>, s: String) { urutKey.value = s }
private fun readUrutNaik(urutNaik: MutableState<Boolean>): Boolean = urutNaik.value
private fun writeUrutNaik(urutNaik: MutableState<Boolean>, z: Boolean) { urutNaik.value = z }
private fun readIdSupplierForm(idSupplierForm: MutableState<String>): String = idSupplierForm.value
fun writeIdSupplierForm(idSupplierForm: MutableState<String>, s: String) { idSupplierForm.value = s }
private fun readShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>): Boolean = showDeleteConfirm.value
private fun writeShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>, z: Boolean) { showDeleteConfirm.value = z }
private fun readShowListDialog(showListDialog: MutableState<Boolean>): Boolean = showListDialog.value
fun writeShowListDialog(showListDialog: MutableState<Boolean>, z: Boolean) { showListDialog.value = z }
private fun readShowFormSupplier(showFormSupplier: MutableState<Boolean>): Boolean = showFormSupplier.value
fun writeShowFormSupplier(showFormSupplier: MutableState<Boolean>, z: Boolean) { showFormSupplier.value = z }
private fun readIsProcessing(isProcessing: MutableState<Boolean>): Boolean = isProcessing.value
fun writeIsProcessing(isProcessing: MutableState<Boolean>, z: Boolean) { isProcessing.value = z }

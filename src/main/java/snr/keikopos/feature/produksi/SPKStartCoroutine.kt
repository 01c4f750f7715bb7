/*
 * Starts a production order. It marks the selected order IN_PROGRESS with a start date, saves it,
 * closes the start dialog and reloads data. It then posts journal entries in a separately launched
 * coroutine. The selected order, the dialog visibility and the toast level are state holders
 * shared with the caller's UI, and toastLevelDelegate is set before each snackbar so the snackbar
 * shows with the matching level. Failures in the save step and in the posting step are reported
 * independently.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.time.Clock

import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

internal class SPKStartCoroutine(
    private val sessionManager: SessionManager,
    private val spkRepo: ProductionOrderRepository,
    private val loadData: suspend () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val labels: ProductionLabels,
    private val scope: CoroutineScope,
    private val startItemDelegate: MutableState<ProductionOrderEntity?>,
    private val showStartDialogDelegate: MutableState<Boolean>,
    private val toastLevelDelegate: MutableState<ToastLevel>,
) {
    suspend fun run() {
        try {
            // The !! throws when no order is selected, and the outer catch reports it. take(10)
            // keeps the first ten characters of the current date-time string as the start date.
            val updated = startItemDelegate.value!!.copy(status = "IN_PROGRESS", tanggalMulai = DateTimeUtils.getCurrentDateTimeString().take(10))
            val kodeProduk = updated.kodeProduk
            // Uses the session's location when the order has none; this value feeds only the HPP
            // calculation.
            val lokasiArg = updated.lokasi ?: sessionManager.lokasi
            val qtyRencana = updated.qtyRencana
            val noSpkArg = updated.noSpk
            spkRepo.save(updated)
            showStartDialogDelegate.value = false
            // Posting below reads only the captured copy and locals, so clearing the selection
            // here does not affect it.
            startItemDelegate.value = null
            loadData()
            // Posting runs separately, before the snackbar (which suspends until dismissed), and a
            // failure there does not undo the IN_PROGRESS status.
            scope.launch {
                try {
                    val db = DatabaseHelper.getDatabase()
                    // TITIP orders skip journal posting
                    if (updated.tipeProduksi == "TITIP") return@launch
                    val userId = sessionManager.userId ?: ""
                    // Total start HPP is the calculated material cost plus the order's own
                    // biayaProduksi.
                    val totalHpp = ProductionJournalHelper.calculateStartHpp(
                        db.stockDao(), db.billOfMaterialsDao(),
                        db.productionMaterialUseDao(), db.productionPlanDao(),
                        lokasiArg, noSpkArg, userId
                    ) + updated.biayaProduksi
                    // Runs before createStartJournal, which uses the same connectedAccountDao.
                    ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
                    val userId2 = sessionManager.userId ?: ""
                    ProductionJournalHelper.createStartJournal(
                        db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                        noSpkArg, Clock.System.now().toEpochMilliseconds(), totalHpp, userId2
                    )
                    // An overhead journal is written only when overhead cost rows exist for this
                    // order number.
                    val overheadCosts = db.productionOverheadCostDao().selectByNoSpk(noSpkArg)
                    if (overheadCosts.isNotEmpty()) {
                        val userId3 = sessionManager.userId ?: ""
                        ProductionJournalHelper.createOverheadJournal(
                            db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                            noSpkArg, Clock.System.now().toEpochMilliseconds(), overheadCosts, userId3
                        )
                    }
                } catch (e: Exception) {
                    // Errors are printed and also shown to the user as a Danger snackbar.
                    println("[SPK] Mulai error: ${e.message}")
                    // Dismisses any snackbar already showing, such as the success message, so the
                    // error appears at once instead of queuing behind it.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    toastLevelDelegate.value = ToastLevel.Danger
                    snackbarHostState.showSnackbar("Error: ${e.message}")
                }
            }
            // Shown right after the launch, so an error from posting can replace this message.
            toastLevelDelegate.value = ToastLevel.Success
            snackbarHostState.showSnackbar("${labels.menuProduksi} dimulai")
        } catch (e: Exception) {
            // Catches failures from the missing selection, the save or the reload; errors inside
            // the launched posting never reach here.
            toastLevelDelegate.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Error: ${e.message}")
        }
    }
}

/*
 * Holds the state behind a Compose sheet for the variants of the item identified by kodeBarang:
 * the loaded variant list, a loading flag, text-form fields and a fixed chain of focus requesters.
 * loadData fills varianList from DatabaseHelper.sumberDataStok in a coroutine. resetForm clears
 * every form field and editId together so the form is back in add mode. pindahFokusBerikut moves
 * focus along urutanFokus, starting from the position held in idxFokus.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangAtributEntity
import snr.keikopos.db.entities.BarangVarianEntity

@Composable
fun BarangVarianSheet(
    kodeBarang: String,
    listAtribut: List<BarangAtributEntity>,
    onClose: () -> Unit,
    downloadProgress: snr.keikopos.shared.sync.AggregateDownloadProgress? =
        null,
    totalStokAktif: Int = 0,
    modifier: Modifier = Modifier,
    onStokChanged: (() -> Unit)? = null,
) {
    // ── Data
    var varianList by remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }

    // ── Form state
    var showForm by remember { mutableStateOf(false) }
    // resetForm sets this to null, which marks the form as being in add mode.
    var editId by remember { mutableStateOf<String?>(null) }
    var formAtribut1 by remember { mutableStateOf("") }
    var formNilai1 by remember { mutableStateOf("") }
    var formAtribut2 by remember { mutableStateOf("") }
    var formNilai2 by remember { mutableStateOf("") }
    var formBarcode by remember { mutableStateOf("") }
    var formHarga by remember { mutableStateOf("") }
    var formStok by remember { mutableStateOf("") }
    var statusExpanded by remember { mutableStateOf(false) }
    var showDeleteConfirmId by remember { mutableStateOf("") }

    // ── Focusable Requesters & urutan fokus
    val fmAtribut1 = remember { FocusRequester() }
    val fmNilai1 = remember { FocusRequester() }
    val fmAtribut2 = remember { FocusRequester() }
    val fmNilai2 = remember { FocusRequester() }
    val fmBarcode = remember { FocusRequester() }
    val fmHarga = remember { FocusRequester() }
    val fmStok = remember { FocusRequester() }
    val fmNamaRef = remember { FocusRequester() }

    // The keys are requesters that are themselves remembered once, so this list is built once. Its
    // order (indices 0 to 7) is the order used for next-field navigation.
    val urutanFokus = remember(fmAtribut1, fmNilai1, fmAtribut2, fmNilai2, fmBarcode, fmHarga, fmStok, fmNamaRef) {
        listOf(
            fmAtribut1,
            fmNilai1,
            fmAtribut2,
            fmNilai2,
            fmBarcode,
            fmHarga,
            fmStok,
            fmNamaRef
        )
    }

    // ── Desktop Actions
    var idxFokus by remember { mutableStateOf(0) }
    var menuAtributTerbuka by remember { mutableStateOf(false) }

    // ── Pindah fokus ke field berikutnya bila masih ada dalam urutan
    fun pindahFokusBerikut() {
        // Example: with idxFokus at 3 (fmNilai2), the target is 4 (fmBarcode). With idxFokus at 7
        // (fmNamaRef), the target is 8, which is outside 0..7, so focus stays where it is.
        val tujuan = idxFokus + 1
        if (tujuan in urutanFokus.indices) {
            // requestFocus throws if the requester is not attached to a composable, so the failure
            // is swallowed here.
            runCatching { urutanFokus[tujuan].requestFocus() }
        }
    }

    val scope = rememberCoroutineScope()
    // ── Load semua varian barang
    fun loadData() {
        // This scope is tied to the composition, so a load still in progress is cancelled when the
        // sheet leaves it.
        scope.launch {
            isLoading = true
            try {
                varianList = DatabaseHelper.sumberDataStok.varianBarang(kodeBarang)
            } catch (_: Exception) {}
            // This runs after both success and a caught failure, so the loading flag is always
            // cleared.
            isLoading = false
        }
    }

    // ── Reset form ke mode tambah
    fun resetForm() {
        editId = null; formAtribut1 = ""; formNilai1 = ""
        formAtribut2 = ""; formNilai2 = ""
        formBarcode = ""; formHarga = ""; formStok = ""
    }
}

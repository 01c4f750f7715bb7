/*
 * Suspending job that fills the variant dropdown with the variants of the item whose key is held
 * in the shared state. A blank key skips the lookup.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.shared.laporan.SumberDataStok

/** Varian barang terpilih (untuk dropdown varian di dialog tambah plan). */
@Suppress("RedundantSuspendModifier")
internal class LoadPVarianList(
    private val sumberStok: SumberDataStok,
    private val pkDelegate: MutableState<String>,
    private val pVarianListDelegate: MutableState<List<BarangVarianEntity>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Errors are swallowed, so on failure or a blank key the previous list stays in place.
        if (pkDelegate.value.isNotBlank()) try {
            pVarianListDelegate.value = sumberStok.varianBarang(pkDelegate.value)
        } catch (e: Exception) {
            // ignore
        }
    }
}

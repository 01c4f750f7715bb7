/*
 * A callback that requests the delete confirmation for one entry by writing its id into shared
 * nullable state; it deletes nothing itself.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BilyetGiroEntity

internal class ShowDeleteConfirmAction(
    private val item: BilyetGiroEntity,
    private val showDeleteConfirmIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Konfirmasi sebelum hapus BG/Cek.
        showDeleteConfirmIdState.value = item.id
    }
}

/*
 * Draws one category chip per lazy-list index, casting the item to GrupPpob and passing the shared
 * type and brand selection states to the chip's click handler.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.feature.shared.ChipKategoriPpob
import snr.keikopos.shared.ppob.GrupPpob

/**
 * Both MutableStates are held by reference and handed on to PilihChipAction, so a tap changes
 * state owned by the caller.
 */
internal class PpobHargaItemContent(private val items: List<Any>, private val tipeTerpilih: MutableState<String>, private val merekTerpilih: MutableState<String>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every entry in items must be a GrupPpob, or this cast throws.
        val g = items[index] as GrupPpob
        // The comparison ignores case, so a selected type of "Pulsa" marks a group named "PULSA"
        // as active.
        ChipKategoriPpob(
            tipe = g.nama,
            aktif = tipeTerpilih.value.equals(g.nama, ignoreCase = true),
            onClick = remember(g) { PilihChipAction(g, tipeTerpilih, merekTerpilih) },
            label = g.nama,
            jumlah = g.jumlah,
        )
    }
}

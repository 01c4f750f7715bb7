/*
 * Renders lazy-list entries from items by index, wiring each row's tap to set targetEdit through
 * PilihEditAction.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.theme.isianTegas

/** Item daftar harga: satu baris per produk, diikuti garis pemisah. */
internal class PpobHargaRowContent(private val items: List<Any>, private val bolehUbah: Boolean, private val targetEdit: MutableState<BarisTampilPpob?>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the element at a rendered index is not a BarisTampilPpob.
        val b = items[index] as snr.keikopos.feature.ppob.BarisTampilPpob
        // remember(b) reuses the handler until a different row object arrives.
        BarisProdukPpob(b = b, bolehUbah = bolehUbah, onPilih = remember(b) { PilihEditAction(b, targetEdit) })
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.isianTegas())
    }
}

package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.style.glassCardBorder
import snr.keikopos.global.style.glassSurfaceColor
import snr.keikopos.global.style.isGlassStyle

/** Isi satu baris varian di daftar: sebuah kartu selebar penuh berisi detail varian. */
internal class BarangVarianItemContent(
    private val items: List<BarangVarianEntity>,
    private val editId: MutableState<String?>,
    private val formAtribut1: MutableState<String>,
    private val formNilai1: MutableState<String>,
    private val formAtribut2: MutableState<String>,
    private val formNilai2: MutableState<String>,
    private val formBarcode: MutableState<String>,
    private val formHarga: MutableState<String>,
    private val formStok: MutableState<String>,
    private val showForm: MutableState<Boolean>,
    private val showDeleteConfirmId: MutableState<String?>,
) {
    /**
     * items must be the same list the lazy list was given, or index can point past its end or at
     * the wrong row.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val varian = items[index]
        // The theme surface color is used only when glass style is off.
        val cardColor = if (isGlassStyle()) glassSurfaceColor else MaterialTheme.colorScheme.surface
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = cardColor),
            border = glassCardBorder,
        ) {
            // The card gets this row's varian plus the shared form and confirmation states, so
            // what it sets applies to the form and dialog of this screen.
            BarangVarianKartuIsi(varian, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok, showForm, showDeleteConfirmId)
        }
    }
}

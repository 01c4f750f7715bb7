package snr.keikopos.feature.laporan.stock.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.laporan.stock.StokPerSupplierBaris
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.theme.rememberErpColors

// This excerpt of PurchaseOrderWorkspaceView.kt holds the stock table: the sort buttons,
// the column headers and the lazy list of rows. Members used here that are declared elsewhere:
//   private fun RowScope.TabelKepala(teks: String, bobot: Float, warna: Color, kanan: Boolean = false)
//   private fun daftarKebutuhanErpContent(rows: List<StokPerSupplierBaris>, colors: ErpColorPalette, orderDraft: Map<String, String>, onEditOrder: (String, String) -> Unit, onOpname: (String) -> Unit, onAddToPo: (StokPerSupplierBaris) -> Unit, scope: LazyListScope)
@Composable
private fun DaftarKebutuhanErp(
    rows: List<StokPerSupplierBaris>,
    urut: StokUrut,
    naik: Boolean,
    onSort: (StokUrut) -> Unit,
    onOpname: (String) -> Unit,
    onAddToPo: (StokPerSupplierBaris) -> Unit,
    orderDraft: Map<String, String>,
    onEditOrder: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = rememberErpColors()
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Pilihan pengurutan (klik untuk urut).
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Urut:",
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted,
            )
            // There is one button for each StokUrut entry, in declaration order. Only the active
            // column shows an arrow, and naik picks ▲ or ▼. onSort gets only the column, so
            // flipping the direction is left to the caller.
            StokUrut.entries.forEach { kolom ->
                val aktif = kolom == urut
                val label = if (aktif) {
                    kolom.label + if (naik) " ▲" else " ▼"
                } else {
                    kolom.label
                }
                ErpButton(
                    label = label,
                    onClick = { onSort(kolom) },
                    variant = if (aktif) ErpButtonVariant.PRIMARY else ErpButtonVariant.SECONDARY,
                    compact = true,
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weights are relative. For example, NAMA BARANG gets 2.4 / 7.3, about a third of the
            // width after the gap, so changing any weight resizes every column.
            TabelKepala("KODE", 0.9f, colors.textMuted, kanan = false)
            TabelKepala("NAMA BARANG", 2.4f, colors.textMuted, kanan = false)
            TabelKepala("STOK", 0.8f, colors.textMuted, kanan = true)
            TabelKepala("TERJUAL", 0.8f, colors.textMuted, kanan = true)
            TabelKepala("ORDER", 1.1f, colors.textMuted, kanan = true)
            TabelKepala("NILAI ORDER", 1.3f, colors.textMuted, kanan = true)
            // The fixed 64.dp end gap has no header text, and the six weights (total 7.3) share
            // the width left over. Headers line up with rows only if each row uses the same
            // weights and keeps the same 64.dp at its end.
            Spacer(Modifier.width(64.dp))
        }

        // The sort row and headers sit outside the list, so they stay visible while rows scroll.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            daftarKebutuhanErpContent(rows, colors, orderDraft, onEditOrder, onOpname, onAddToPo, this)
        }
    }
}

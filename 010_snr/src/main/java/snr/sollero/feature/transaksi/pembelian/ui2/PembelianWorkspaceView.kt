package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import snr.sollero.feature.transaksi.pembelian.controller.PembelianUiController
import snr.sollero.global.CustomIconButton
import snr.sollero.ui2.components.ErpPillTone
import snr.sollero.ui2.components.ErpStatusPill
import snr.sollero.ui2.theme.ErpColorPalette

@Composable
private fun RowScope.LunasStatusPill(controller: PembelianUiController) {
    // Paid only when nothing is left owing and something was paid. An open balance shows TEMPO,
    // and zero paid with nothing owing shows DRAFT.
    val isLunas = controller.sisa <= 0.0 && controller.totalBayar > 0.0
    ErpStatusPill(
        text = if (isLunas) "LUNAS" else (if (controller.sisa > 0) "TEMPO" else "DRAFT"),
        tone = if (isLunas) ErpPillTone.SUCCESS else if (controller.sisa > 0) ErpPillTone.WARNING else ErpPillTone.NEUTRAL
    )
}

// Accepts text changes and discards them.
private fun ignoreTextChange(it: String) {
}

@Composable
private fun SearchSupplierButton(controller: PembelianUiController) {
    CustomIconButton(
        icon = Icons.Default.Search,
        onClick = { controller.onOpenFindSupplier() },
        contentDescription = "Cari Supplier",
        tooltipText = "Cari Supplier (F4)"
    )
}

@Composable
private fun ExtraInfoToggleLabel(colors: ErpColorPalette, showExtraHeaderInfo: MutableState<Boolean>) {
    Text(
        text = if (showExtraHeaderInfo.value) "▲ Tutup Info Tambahan" else "▼ Info Tambahan (No DO, PPN, Ongkir)",
        color = colors.accentPrimary,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium)
    )
}

private fun biayaPerolehanChanged(controller: PembelianUiController, it: String) {
    // Dots are dropped as thousands separators and the comma becomes the decimal point, so
    // "1.250,5" parses as 1250.5. Empty or unparseable text is sent as 0.0.
    val clean = it.replace(".", "").replace(",", ".")
    controller.onBiayaPerolehanChange(clean.toDoubleOrNull() ?: 0.0)
}

private fun tipeBiayaPerolehanChanged(
    tipeBiayaLabels: List<String>,
    controller: PembelianUiController,
    tipeBiayaOptions: List<String>,
    label: String,
) {
    // Labels and options are matched by index, so both lists must share one order. An unknown
    // label changes nothing.
    val idx = tipeBiayaLabels.indexOf(label)
    if (idx >= 0) controller.onTipeBiayaPerolehanChange(tipeBiayaOptions[idx])
}

private fun expedisiSelectedByName(controller: PembelianUiController, name: String) {
    // The first exact name match wins. With no match, the selection stays as it is.
    val ex = controller.listExpedisi.find { it.nama == name }
    if (ex != null) controller.onExpedisiSelected(ex.id)
}

package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.shared.controller.CariBarangController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.v_BarangModel

// Helpers for the item list and the card drawing: the list items, the card outline
// and highlight, the price label, and the handlers for selection and quantity or
// price input.
private fun LazyListScope.cariBarangItems(
    barangList: List<v_BarangModel>,
    controller: CariBarangController,
    multiSelectEnabled: Boolean,
    showHPP: Boolean,
    currentLokasi: String,
    tampilkanStokPencarian: Boolean,
    showHargaInput: Boolean,
    hargaLabel: String,
    flexiblePrice: Boolean,
    onPilihItem: (v_BarangModel) -> Unit
) {
    itemsIndexed(barangList) { _, item ->
        KartuBarang(
            barang = item,
            controller = controller,
            multiSelectEnabled = multiSelectEnabled,
            showHPP = showHPP,
            currentLokasi = currentLokasi,
            tampilkanStokPencarian = tampilkanStokPencarian,
            showHargaInput = showHargaInput,
            hargaLabel = hargaLabel,
            flexiblePrice = flexiblePrice,
            onPilihItem = onPilihItem
        )
    }
}

private fun ContentDrawScope.drawKartuBarang(
    rowHighlighted: Boolean,
    highlightColor: Color,
    edgeColor: Color
) {
    // Content is drawn first so the edge bar and outline paint over it.
    drawContent()
    val cardRadius = CommonUiDimens.cornerSm.toPx()

    val clipPath = Path().apply {
        addRoundRect(
            RoundRect(
                rect = Rect(0f, 0f, size.width, size.height),
                cornerRadius = CornerRadius(cardRadius)
            )
        )
    }

    // The clip keeps the 4dp edge bar inside the card's rounded corners.
    clipPath(clipPath, clipOp = ClipOp.Intersect) {
        drawRect(
            color = edgeColor,
            topLeft = Offset(0f, 0f),
            size = Size(4.dp.toPx(), size.height)
        )
    }

    if (rowHighlighted) {
        // The outline is inset by 1dp and its radius is shrunk to match. coerceAtLeast stops the
        // radius going negative when cornerSm is under 1dp.
        val strokePx = 1.dp.toPx()
        drawRoundRect(
            color = highlightColor,
            topLeft = Offset(strokePx, strokePx),
            size = Size(size.width - strokePx * 2, size.height - strokePx * 2),
            cornerRadius = CornerRadius((cardRadius - strokePx).coerceAtLeast(0f)),
            style = Stroke(width = 0.5.dp.toPx())
        )
    }
}

private fun kartuBarangCheck(
    controller: CariBarangController,
    item: v_BarangModel,
    checked: Boolean
) {
    // Checking an item adds it with quantity 1.0, and unchecking removes it by kode.
    if (checked) controller.tambahPilihan(item, 1.0)
    else controller.hapusPilihan(item.kode)
}

@Composable
private fun kartuBarangHarga(item: v_BarangModel) {
    // A null harga is shown as "Rp 0".
    val hargaText = "Rp ${formatThousandSeparator(item.harga ?: 0.0)}"
    Text(
        text = hargaText,
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.ExtraBold,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}

private fun pairLabel(it: Pair<String, Double>): CharSequence =
    it.first + " " + formatThousandSeparator(it.second)

private fun kartuBarangQtyChanged(
    controller: CariBarangController,
    item: v_BarangModel,
    qtyText: MutableState<String>,
    newValue: String
) {
    // Only digits and dots go to the controller, but the field keeps the raw text. An empty or
    // unparsable result such as "1.2.3" falls back to 1.0, and values below 1 are raised to 1. For
    // example, "0.5" becomes 1.0 and "2.5x" becomes 2.5.
    val filtered = newValue.filter { c -> c.isDigit() || c == '.' }
    val qty = filtered.toDoubleOrNull() ?: 1.0
    qtyText.value = newValue
    controller.tambahPilihan(item, qty.coerceAtLeast(1.0))
}

private fun kartuBarangQtyStep(
    q: Double,
    controller: CariBarangController,
    item: v_BarangModel,
    qtyText: MutableState<String>
) {
    // toLong truncates, so a step to 2.7 shows "2" while the controller still receives 2.7.
    qtyText.value = q.toLong().toString()
    controller.tambahPilihan(item, q)
}

private fun kartuBarangFlexibleSelected(
    flexibleOptions: List<Pair<String, Double>>,
    controller: CariBarangController,
    item: v_BarangModel,
    hargaText: MutableState<String>,
    selected: String
) {
    // An unknown label gives a price of 0.0. In that case the field is cleared instead of showing
    // "0".
    val selectedHarga = flexibleOptions.firstOrNull { it.first == selected }?.second ?: 0.0
    hargaText.value = if (selectedHarga > 0.0) selectedHarga.toLong().toString() else ""
    controller.selectedPrices[item.kode] = selectedHarga
}

private fun kartuBarangHargaChanged(
    controller: CariBarangController,
    item: v_BarangModel,
    hargaText: MutableState<String>,
    newValue: String
) {
    // Dots are stripped here too, so "12.500" is stored as 12500.0. Empty input stores 0.0 while
    // the field still shows what was typed.
    val filtered = newValue.filter { it.isDigit() }
    val newHarga = filtered.toDoubleOrNull() ?: 0.0
    hargaText.value = newValue
    controller.selectedPrices[item.kode] = newHarga
}

package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Scanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import snr.sollero.feature.transaksi.pembelian.controller.PembelianUiController
import snr.sollero.global.CustomIconButton

@Composable
private fun SearchAndScanButtons(controller: PembelianUiController) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Btn Cari Manual (F5)
        CustomIconButton(
            icon = Icons.Default.Search,
            onClick = { controller.onOpenFindBarang() },
            contentDescription = "Cari Barang",
            tooltipText = "Cari Master Barang (F5)"
        )
        
        // Btn Scan Kamera
        CustomIconButton(
            icon = Icons.Default.Scanner, 
            onClick = { controller.onOpenScanner() },
            contentDescription = "Scan Kamera",
            tooltipText = "Scan Barcode Kamera"
        )
    }
}

// Text changes on this field are ignored
private fun onIgnoredTextChange(text: String) {}

// Accepts a comma as decimal separator; unparsable input falls back to 1
private fun onQtyTextChange(controller: PembelianUiController, text: String) {
    val clean = text.replace(",", ".")
    // An empty or half-typed field such as "" or "," sends quantity 1, never 0. A dot is kept, so
    // "1.5" still reads as 1.5.
    controller.onQtyChange(clean.toDoubleOrNull() ?: 1.0)
}

// Dots are thousands separators and a comma is the decimal separator
private fun onHppTextChange(controller: PembelianUiController, text: String) {
    // The order matters: dots are stripped before the comma becomes a point, so "1.250,5" gives
    // "1250,5" and then 1250.5. Swapping the steps would delete the decimal point too.
    val clean = text.replace(".", "").replace(",", ".")
    controller.onHppChange(clean.toDoubleOrNull() ?: 0.0)
}

@Composable
private fun CalcPriceButton(controller: PembelianUiController) {
    CustomIconButton(
        icon = Icons.Default.Calculate, 
        onClick = { controller.onOpenCalcHarga() },
        contentDescription = "Kalkulator Harga",
        tooltipText = "Kalkulator Harga (Ctrl+H)"
    )
}

private fun onDisc1TextChange(controller: PembelianUiController, text: String) {
    val clean = text.replace(",", ".")
    // Empty or unparsable input sends 0.0, so a cleared field means no discount.
    controller.onDisc1Change(clean.toDoubleOrNull() ?: 0.0)
}

private fun onDisc2TextChange(controller: PembelianUiController, text: String) {
    val clean = text.replace(",", ".")
    // Same rule as the first discount: "2,5" gives 2.5, and unparsable input gives 0.0.
    controller.onDisc2Change(clean.toDoubleOrNull() ?: 0.0)
}

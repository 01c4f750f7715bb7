/*
 * Returns the palette's danger color when a supplier's saldo is above zero, otherwise null.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.SupplierModel
import snr.keikopos.ui2.theme.ErpColorPalette

/**
 * A null saldo counts as 0.0, so it also gives null.
 */
@Composable
private fun supplierSaldoColor(
    supplier: SupplierModel,
    colors: ErpColorPalette
): Color? = if ((supplier.saldo ?: 0.0) > 0.0) colors.semanticDanger else null

package snr.keikopos.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.JualDetailModel
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.ErpTypography

/**
 * Renders one sale line, and every action goes through the controller by the row's index rather
 * than by the item. So the index must match the item's current position in the controller's list,
 * or the buttons change a different line.
 */
private class PenjualanItemRow(
    private val colors: ErpColorPalette,
    private val controller: PenjualanUiController,
    private val index: Int,
    private val item: JualDetailModel
) {
    @Composable
    fun Content() {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Weight 1f gives the name block all leftover width, which keeps the close icon
                // pinned to the right edge even with long names.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.namaBarang ?: "-",
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = colors.textPrimary
                    )
                    // A missing price shows as 0 and a missing unit as PCS. The code is
                    // interpolated as it stands.
                    Text(
                        text = "${item.kodeBarang} • Rp ${formatThousandSeparator(item.harga ?: 0.0)} / ${item.satuan ?: "PCS"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.textSecondary
                    )
                }
                // Tapping removes the line at once by index, with no confirmation here.
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Hapus",
                    modifier = Modifier.size(20.dp).clickable { controller.removeItem(index) },
                    tint = colors.semanticDanger
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Quantity controls
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 34dp box is the whole tap target for decreasing. What happens at low
                    // quantities is left to the controller's decreaseQty.
                    Surface(
                        modifier = Modifier
                            .size(34.dp)
                            .clickable { controller.decreaseQty(index) },
                        shape = RoundedCornerShape(6.dp),
                        color = colors.bgElevated,
                        border = BorderStroke(1.dp, colors.borderSubtle)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(text = "-", color = colors.textPrimary)
                        }
                    }

                    // A null quantity displays as 0. The subtotal below is shown as stored on the
                    // item, not recomputed from quantity and price here.
                    Text(
                        text = formatNumber(item.qty ?: 0.0),
                        style = ErpTypography.monoBodyBold,
                        color = colors.textPrimary
                    )

                    Surface(
                        modifier = Modifier
                            .size(34.dp)
                            .clickable { controller.increaseQty(index) },
                        shape = RoundedCornerShape(6.dp),
                        color = colors.bgElevated,
                        border = BorderStroke(1.dp, colors.borderSubtle)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(text = "+", color = colors.textPrimary)
                        }
                    }
                }

                // Subtotal
                Text(
                    text = "Rp ${formatThousandSeparator(item.subTotal ?: 0.0)}",
                    style = ErpTypography.monoBodyBold,
                    color = colors.accentPrimary
                )
            }
        }
    }
}

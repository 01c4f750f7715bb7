/*
 * Renders one sold item of a sale in two layouts. PenjualanItemRow draws a fixed-width table row,
 * looking the item up by index in a list it holds. PenjualanItemCard draws a stacked card for an
 * item and index passed in directly. Both read fields of JualDetailModel, show placeholders where
 * a field is null, and format numbers with formatNumber and formatThousandSeparator. Neither
 * changes the item; the minus, plus and close controls only call decreaseQty, increaseQty and
 * removeItem on the controller, naming the item by its index alone.
 */
package snr.keikopos.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.keikopos.feature.transaksi.penjualan.controller.decreaseQty
import snr.keikopos.feature.transaksi.penjualan.controller.increaseQty
import snr.keikopos.feature.transaksi.penjualan.controller.removeItem
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.JualDetailModel
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.ErpTypography


/** One line of the sale item table, alternating background by index. */
class PenjualanItemRow(
    private val items: List<JualDetailModel>,
    private val colors: ErpColorPalette,
    private val controller: PenjualanUiController
) {
    /**
     * As an operator, the row can be called like a function, as row(scope, index), once for each
     * position of a lazy list.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index must lie in 0 until items.size, or the lookup throws before anything is drawn.
        val item = items[index]

        // The height is fixed at 44dp. Odd indices use bgCanvas and even ones bgSurface, so index
        // 3 (3 % 2 == 1) gets bgCanvas and index 4 gets bgSurface. The 0.5dp border is drawn at
        // half the alpha of borderSubtle.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(if (index % 2 == 1) colors.bgCanvas else colors.bgSurface)
                .border(BorderStroke(0.5.dp, colors.borderSubtle.copy(alpha = 0.5f)))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This is the only weighted child of the row, so it takes all the width left after the
            // fixed columns (120 + 75 + 115 + 95 + 130 + 40 = 575dp) and the 28dp of horizontal
            // padding.
            Column(modifier = Modifier.weight(1.8f)) {
                Text(
                    text = item.kodeBarang ?: "-",
                    style = ErpTypography.monoSmall,
                    color = colors.accentPrimary,
                )
                // maxLines = 1 keeps a long name to a single line, so the row does not grow past
                // its fixed height.
                Text(
                    text = item.namaBarang ?: "-",
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                    color = colors.textPrimary,
                    maxLines = 1,
                )
            }

            Row(
                modifier = Modifier.width(120.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The remember is keyed on controller and index, so the same click lambda is
                // reused across recompositions. A new lambda, bound to the new index, is built
                // only when one of those keys changes.
                val onMinusClick = remember(controller, index) { { controller.decreaseQty(index) } }
                Surface(
                    modifier = Modifier
                        .size(26.dp)
                        .clickable(onClick = onMinusClick),
                    shape = RoundedCornerShape(4.dp),
                    color = colors.bgElevated,
                    border = BorderStroke(1.dp, colors.borderSubtle),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(text = "-", color = colors.textPrimary)
                    }
                }
                // A null quantity shows as 0. The 44dp width keeps the minus and plus buttons at
                // the same place on every row.
                Text(
                    text = (item.qty ?: 0.0).formatNumber(),
                    modifier = Modifier.width(44.dp),
                    textAlign = TextAlign.Center,
                    style = ErpTypography.monoBodyBold,
                    color = colors.textPrimary,
                )
                val onPlusClick = remember(controller, index) { { controller.increaseQty(index) } }
                Surface(
                    modifier = Modifier
                        .size(26.dp)
                        .clickable(onClick = onPlusClick),
                    shape = RoundedCornerShape(4.dp),
                    color = colors.bgElevated,
                    border = BorderStroke(1.dp, colors.borderSubtle),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(text = "+", color = colors.textPrimary)
                    }
                }
            }

            // A missing unit falls back to PCS, the same default the card uses.
            Text(
                text = item.satuan ?: "PCS",
                modifier = Modifier.width(75.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
                color = colors.textSecondary,
            )

            // Prices are right-aligned in a monospaced style, so digits line up down the column.
            Text(
                text = (item.harga ?: 0.0).formatThousandSeparator(),
                modifier = Modifier.width(115.dp),
                textAlign = TextAlign.End,
                style = ErpTypography.monoBody,
                color = colors.textPrimary,
            )

            // A discount is shown only when it is strictly above zero. For example, 2500.0 is
            // shown through formatThousandSeparator in the warning color, while null, 0.0 or a
            // negative value shows "-" in the muted color.
            Text(
                text = if ((item.subDiscount ?: 0.0) > 0.0) (item.subDiscount ?: 0.0).formatThousandSeparator() else "-",
                modifier = Modifier.width(95.dp),
                textAlign = TextAlign.End,
                style = ErpTypography.monoBody,
                color = if ((item.subDiscount ?: 0.0) > 0.0) colors.semanticWarning else colors.textMuted,
            )

            // The subtotal is shown as stored on the item and is not worked out here from
            // quantity, price and discount; null shows as 0.
            Text(
                text = (item.subTotal ?: 0.0).formatThousandSeparator(),
                modifier = Modifier.width(130.dp),
                textAlign = TextAlign.End,
                style = ErpTypography.monoBodyBold,
                color = colors.textPrimary,
            )

            Box(modifier = Modifier.width(40.dp), contentAlignment = Alignment.CenterEnd) {
                // This uses the same keyed remember as the quantity buttons, so removeItem always
                // gets the index this row was last composed with.
                val onDeleteClick = remember(controller, index) { { controller.removeItem(index) } }
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Hapus item",
                    modifier = Modifier.size(18.dp).clickable(onClick = onDeleteClick),
                    tint = colors.semanticDanger.copy(alpha = 0.8f),
                )
            }
        }
    }
}


/**
 * This is the card form of one sale item. It is given both the item and its index, so the caller
 * must keep them matched: the card draws item but every action it sends names only index.
 */
internal class PenjualanItemCard(
    private val colors: ErpColorPalette,
    private val controller: PenjualanUiController,
    private val index: Int,
    private val item: JualDetailModel
) {
    /**
     * The top line holds the name, the details and the close icon; below it are the quantity
     * controls on the left and the subtotal on the right.
     */
    @Composable
    fun Content() {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // No maxLines is set here, so unlike the table row a long name wraps onto more
                    // lines.
                    Text(
                        text = item.namaBarang ?: "-",
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = colors.textPrimary
                    )
                    // A missing code shows as "-", a missing price as 0 and a missing unit as PCS.
                    Text(
                        text = "${item.kodeBarang ?: "-"} • Rp ${formatThousandSeparator(item.harga ?: 0.0)} / ${item.satuan ?: "PCS"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.textSecondary
                    )
                }
                // The click lambda is built inline on each composition instead of being remembered
                // as in the row; it still removes the item at the card's index.
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Hapus",
                    modifier = Modifier.size(20.dp).clickable { controller.removeItem(index) },
                    tint = colors.semanticDanger
                )
            }

            // This puts 8dp between the name block and the quantity row.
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
                    // The buttons are 34dp, larger than the 26dp ones in the table row, and the
                    // quantity value has no fixed width, so the plus button shifts as the number
                    // of digits changes.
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

                    // A null quantity shows as 0, the same as in the table row.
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

package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.ppob.SaringanJualPpob
import snr.keikopos.ui2.components.ErpBadge
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors

// Draws a single selectable price-list row: the product name, details and the operator,
// code and category badges on the left, and the price on the right, followed by a divider.
@Composable
private fun BarisProdukPpobStandar(
    item: MoPulPricelistModel,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val colors = rememberErpColors()
    // Unselected rows stay transparent and show whatever sits behind the list.
    val backgroundRow = if (isSelected) colors.bgSelected else Color.Transparent

    Column(Modifier.fillMaxWidth()) {
        // Background and click handling are applied before padding, so the highlight and the touch
        // area cover the padded edges of the row too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundRow)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the text column take only the width left after the price is
            // measured, so long names wrap or ellipsize instead of pushing the price off the row.
            Column(modifier = Modifier.weight(1f)) {
                // Blank names fall back to the product code, so the row always has a title.
                val productName = SaringanJualPpob.namaProduk(item).ifBlank { item.kode }
                Text(
                    text = productName,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold),
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Details that are empty or just "-" are not shown
                val details = item.details.trim().takeIf { it.isNotEmpty() && it != "-" }
                if (details != null) {
                    Text(
                        text = details,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textMuted,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (item.operator.isNotBlank()) {
                        ErpBadge(text = item.operator, color = colors.accentPrimary)
                    }
                    // The code badge is always drawn, while the operator and category badges
                    // appear only when their fields are non-blank.
                    ErpBadge(text = item.kode, color = colors.textSecondary)
                    if (item.tipe.isNotBlank()) {
                        ErpBadge(text = gayaKategoriPpob(item.tipe).label, color = colors.semanticWarning)
                    }
                }
            }

            Text(
                text = formatCurrency(item.harga),
                style = erpTabularTextStyle(
                    MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                ),
                color = colors.textPrimary,
                maxLines = 1,
            )
        }
        // The divider sits outside the clickable row, so it is neither highlighted nor tappable.
        HorizontalDivider(color = colors.borderSubtle, thickness = 1.dp)
    }
}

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
import androidx.compose.ui.text.TextStyle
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

@Composable
private fun BarisProdukPpobErp(
    item: MoPulPricelistModel,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val colors = rememberErpColors()
    Column(Modifier.fillMaxWidth()) {
        // Background and clickable come before padding, so the selection highlight and the tap
        // target cover the whole padded row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) colors.bgSelected else Color.Transparent)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Weight 1 gives the text column all the width the price leaves, so long names wrap or
            // ellipsize rather than pushing the price off.
            Column(Modifier.weight(1f)) {
                // Nama produk = judul utama; kode dipakai bila nama kosong
                // (details = deskripsi jadi subtitle)
                val namaProduk = SaringanJualPpob.namaProduk(item).ifBlank { item.kode }
                Text(
                    text = namaProduk,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold, fontSize = 12.5.sp),
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Details are trimmed, and a blank value or a lone "-" counts as no description,
                // so the subtitle line is left out instead of showing an empty or placeholder row.
                val deskripsiProduk = item.details.trim().takeIf { it.isNotEmpty() && it != "-" }
                if (deskripsiProduk != null) {
                    Text(
                        text = deskripsiProduk,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textMuted,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Badge metadata: operator / kode / kategori
                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    if (item.operator.isNotBlank()) {
                        ErpBadge(item.operator, colors.accentPrimary)
                    }
                    // The kode badge is always shown, even when the title has already fallen back
                    // to the kode.
                    ErpBadge(item.kode, colors.textSecondary)
                    if (item.tipe.isNotBlank()) {
                        ErpBadge(gayaKategoriPpob(item.tipe).label, colors.semanticWarning)
                    }
                }
            }
            // Tabular digits on a single line keep prices aligned from row to row.
            Text(
                text = formatCurrency(item.harga),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold).erpTabularTextStyle(),
                color = colors.textPrimary,
                maxLines = 1,
            )
        }
        // The divider sits outside the Row, so it is neither highlighted nor clickable.
        HorizontalDivider(thickness = 1.dp, color = colors.borderSubtle)
    }
}

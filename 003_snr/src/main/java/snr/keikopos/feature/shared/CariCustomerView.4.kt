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
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.ui2.components.ErpBadge
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.util.DateTimeUtils

// Row for a single customer: name, badges, balance and divider.
@Composable
private fun BarisCustomerErp(
    item: CustomerModel,
    isSelected: Boolean,
    onPilih: () -> Unit
) {
    val colors = rememberErpColors()
    // A null balance counts as zero. Only a balance above zero turns the amount red.
    val saldo = item.saldo ?: 0.0
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) colors.bgSelected else Color.Transparent)
                .clickable(onClick = onPilih)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets this column take only the width the balance text leaves, so a long
            // name is cut with an ellipsis and the balance is never pushed off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.nama,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ErpBadge(text = item.kode, color = colors.textSecondary)
                    if (!item.telepon.isNullOrBlank()) {
                        ErpBadge(text = item.telepon.orEmpty(), color = colors.accentPrimary)
                    }
                    // A null point value counts as zero, and the badge appears only for a positive
                    // value.
                    if ((item.point ?: 0.0) > 0.0) {
                        ErpBadge(
                            text = "Poin ${formatThousandSeparator(item.point ?: 0.0)}",
                            color = colors.semanticSuccess
                        )
                    }
                    // The expiry label and its colour both use this one timestamp so they cannot
                    // disagree. It is read again on every recomposition.
                    val now = DateTimeUtils.getCurrentDateTimeString()
                    val expired = PointPelanggan.keteranganKedaluwarsa(
                        item.pointExpired,
                        now,
                        item.nonPoint
                    )
                    // A blank label means no badge. Otherwise the badge is red if the points have
                    // already expired and amber if they have not.
                    if (expired.isNotBlank()) {
                        val isExpired =
                            PointPelanggan.pointKedaluwarsa(item.pointExpired, now)
                        ErpBadge(
                            text = expired,
                            color = if (isExpired) colors.semanticDanger else colors.semanticWarning
                        )
                    }
                    if (!item.registered.isNullOrBlank()) {
                        // Shows only the first ten characters of the registration value.
                        ErpBadge(text = "Daftar ${item.registered.orEmpty().take(10)}", color = colors.textMuted)
                    }
                    // This badge appears for any non-null value, zero included, unlike the point
                    // badge.
                    if (item.pointKonversi != null) {
                        ErpBadge(
                            text = "Konv ${formatThousandSeparator(item.pointKonversi)}",
                            color = colors.accentPrimary
                        )
                    }
                    // Placed last with weight 1 so the address takes whatever width the badges
                    // leave and ellipsizes instead of crowding them.
                    if (!item.alamat.isNullOrBlank()) {
                        Text(
                            text = item.alamat.orEmpty(),
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.textMuted,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
            Text(
                text = formatCurrency(saldo),
                style = erpTabularTextStyle(
                    MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                ),
                color = if (saldo > 0.0) colors.semanticDanger else colors.textPrimary,
                maxLines = 1
            )
        }
        HorizontalDivider(thickness = 1.dp, color = colors.borderSubtle)
    }
}

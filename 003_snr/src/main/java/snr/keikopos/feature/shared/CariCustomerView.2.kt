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
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.theme.garisTegas
import snr.keikopos.theme.isianTegas
import snr.keikopos.util.DateTimeUtils

// Renders one customer row: its selection background, name, balance, badges,
// address and the divider below it.
@Composable
internal fun BarisCustomer(
    item: CustomerModel,
    isSelected: Boolean,
    onPilih: () -> Unit
) {
    val background = if (isSelected) {
        isianTegas(MaterialTheme.colorScheme.primaryContainer)
    } else {
        Color.Transparent
    }

    // Modifier order matters: background and clickable come before padding, so the tint and the
    // tap target cover the padded area too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .clickable(onClick = onPilih)
            .padding(
                horizontal = CommonUiDimens.spacingMd,
                vertical = CommonUiDimens.spacingSm
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weighted name takes the space left over, so the balance always keeps its full
            // width on the right. A long name is cut to one line with an ellipsis.
            Text(
                text = item.nama,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Saldo pelanggan ditampilkan di kanan:
            // merah jika lebih dari nol, selain itu warna primary.
            Text(
                text = (item.saldo ?: 0.0).formatCurrency(),
                style = MaterialTheme.typography.bodyMedium,
                color = if ((item.saldo ?: 0.0) > 0.0) Color.Red else MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.ExtraBold
            )
        }

        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            BadgeBox(item.kode, MaterialTheme.colorScheme.outline)

            // orEmpty only satisfies the type; the check above already excludes null.
            if (!item.telepon.isNullOrBlank()) {
                BadgeBox(item.telepon.orEmpty(), MaterialTheme.colorScheme.secondary)
            }

            // Null points count as zero, so the badge appears only for a positive balance.
            if ((item.point ?: 0.0) > 0.0) {
                BadgeBox(
                    "Point ${(item.point ?: 0.0).formatThousandSeparator()}",
                    MaterialTheme.colorScheme.tertiary,
                    tooltip = "Point pelanggan saat ini"
                )
            }

            // One "today" value is passed to both point calls, so the expiry text and its colour
            // always agree.
            val hariIni = DateTimeUtils.getCurrentDateTimeString()
            val keteranganPoint = PointPelanggan.keteranganKedaluwarsa(
                tanggalKedaluwarsa = item.pointExpired,
                hariIni = hariIni,
                nonPoint = item.nonPoint
            )
            // A blank description means no badge. The badge turns the error colour only when
            // pointKedaluwarsa reports the points as expired.
            if (keteranganPoint.isNotBlank()) {
                val kedaluwarsa = PointPelanggan.pointKedaluwarsa(item.pointExpired, hariIni)
                BadgeBox(
                    keteranganPoint,
                    if (kedaluwarsa) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
                    tooltip = "Masa berlaku point pelanggan"
                )
            }

            // Only the first ten characters are shown; a shorter value is shown whole. A null or
            // blank value shows no badge.
            item.registered?.takeIf { it.isNotBlank() }?.let { tglMember ->
                BadgeBox(
                    "Daftar ${tglMember.take(10)}",
                    MaterialTheme.colorScheme.outline,
                    tooltip = "Tanggal pelanggan terdaftar"
                )
            }

            // Konversi point khusus pelanggan, ditampilkan hanya kalau nilainya ada.
            item.pointKonversi?.let { konversi ->
                BadgeBox(
                    "Konv ${konversi.formatThousandSeparator()}",
                    MaterialTheme.colorScheme.secondary,
                    tooltip = "Rasio rupiah → point khusus pelanggan ini"
                )
            }

            // The address takes the width the badges leave and is cut to one line, so many badges
            // squeeze it first.
            if (!item.alamat.isNullOrBlank()) {
                Text(
                    text = item.alamat.orEmpty(),
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 4.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = CommonUiDimens.spacingSm),
            color = garisTegas(MaterialTheme.colorScheme.outlineVariant)
        )
    }
}

/*
 * Maps a category key to an icon, theme color and display label, and draws a tappable category
 * chip from that mapping. The chip calls gayaKategoriPpob on each composition, so its colors
 * follow the current MaterialTheme color scheme. The caller may pass a label, which overrides the
 * mapped label, and an optional count, which is appended to the shown text and the accessibility
 * description. The active flag controls three things: a stronger circle tint, an onPrimary content
 * color for the badge, and an extra underline row.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.LocalPostOffice
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Gaya ikon dan warna per kategori. Kunci di-normalisasi (lowercase) sebelum
 * dipetakan; kategori tak dikenal memakai ikon dan warna netral dengan label dari kunci.
 */
@Composable
fun gayaKategoriPpob(kunci: String): GayaKategoriPpob {
    // The colors are read from the theme here, so the function must run inside a composition and
    // its result changes when the theme changes.
    val warna = MaterialTheme.colorScheme
    // Matching ignores case, so "PLN", "Pln" and "pln" all give the label "PLN". The fallback
    // label is built from the key as it was passed in, but every word is lowercased first.
    return when (kunci.lowercase()) {
        "pulsa" -> GayaKategoriPpob(Icons.Default.Phone, warna.primary, "Pulsa")
        "data" -> GayaKategoriPpob(Icons.Default.Wifi, warna.tertiary, "Data")
        "pln" -> GayaKategoriPpob(Icons.Default.FlashOn, warna.primary, "PLN")
        "etoll" -> GayaKategoriPpob(Icons.Default.AccountBalanceWallet, warna.tertiary, "e-Money")
        "game" -> GayaKategoriPpob(Icons.Default.SportsEsports, warna.primary, "Game")
        "pgn" -> GayaKategoriPpob(Icons.Default.LocalGasStation, warna.tertiary, "PGN")
        "pascabayar" -> GayaKategoriPpob(Icons.AutoMirrored.Filled.ReceiptLong, warna.secondary, "Pasca Bayar")
        "tv" -> GayaKategoriPpob(Icons.Default.Tv, warna.secondary, "TV")
        "voucher" -> GayaKategoriPpob(Icons.Default.LocalOffer, warna.primary, "Voucher")
        "ematerai" -> GayaKategoriPpob(Icons.Default.LocalPostOffice, warna.secondary, "e-Materai")
        "lainnya" -> GayaKategoriPpob(Icons.Default.LocalOffer, warna.onSurfaceVariant, "Lainnya")
        "semua" -> GayaKategoriPpob(Icons.Default.Apps, warna.primary, "Semua")
        "khusus" -> GayaKategoriPpob(Icons.Default.Star, warna.tertiary, "Hanya khusus")
        "modal" -> GayaKategoriPpob(Icons.Default.ErrorOutline, warna.error, "≤ Modal")
        "massal" -> GayaKategoriPpob(Icons.Default.Tune, warna.primary, "Aksi masal")
        else -> GayaKategoriPpob(
            Icons.Default.LocalOffer,
            warna.onSurfaceVariant,
            // Kategori tak dikenal: rapikan kunci jadi label yang bisa dibaca
            // (contoh "kartu kredit" -> "Kartu Kredit", bukan huruf besar semua).
            kunci.split(' ', '-', '_').joinToString(" ") { kata ->
                kata.lowercase().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
            }
        )
    }
}

/**
 * Chip filter kategori bernuansa: kotak ikon tint + label + indikator aktif.
 *
 * @param tipe kunci kategori.
 * @param aktif apakah chip sedang terpilih.
 * @param jumlah opsional jumlah produk/kategori; ditempel ke label.
 */
@Composable
fun ChipKategoriPpob(
    tipe: String,
    aktif: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    jumlah: Int? = null
) {
    // The mapped style is always computed, even when a custom label is given, because the icon and
    // color still come from the key.
    val gaya = gayaKategoriPpob(tipe)
    // A caller-supplied label wins over the mapped one. The same text is used for the icon
    // description, the badge and the accessibility phrase.
    val teks = label ?: gaya.label

    // The interaction source is remembered so it survives recomposition. It is passed to clickable
    // together with a null indication, which turns off the default press ripple on the chip.
    val source = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }

    Column(
        modifier = modifier
            .widthIn(min = 72.dp)
            .clickable(interactionSource = source, indication = null, onClick = { onClick() }),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The circle is tinted with the category color at 30% alpha when the chip is active and
        // 15% when it is not, while the icon keeps the full color.
        Surface(
            modifier = Modifier.size(40.dp),
            shape = CircleShape,
            color = gaya.warna.copy(alpha = if (aktif) 0.30f else 0.15f)
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = gaya.ikon,
                    contentDescription = teks,
                    modifier = Modifier.size(20.dp),
                    tint = gaya.warna
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Only null suppresses the count, so jumlah = 0 still shows. For example, "Pulsa" with a
        // count of 12 is shown as "Pulsa (12)".
        val tampilTeks = if (jumlah != null) "$teks ($jumlah)" else teks
        // With a count, the description reads like "12 produk kategori Pulsa". Without one, it
        // says the list is filtered to that category.
        snr.keikopos.global.BadgeBox(
            text = tampilTeks,
            backgroundColor = gaya.warna,
            contentColor = if (aktif) MaterialTheme.colorScheme.onPrimary else null,
            keterangan = if (jumlah != null) "$jumlah produk kategori $teks"
            else "Saring daftar ke kategori $teks"
        )
        // The underline row is added only while the chip is active, so an active chip is taller
        // than an inactive one by the spacer and one labelSmall line.
        if (aktif) {
            Spacer(Modifier.height(2.dp))
            Text(
                text = "▁▁▁",
                color = gaya.warna,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

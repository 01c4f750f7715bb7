/*
 * Draws a horizontal, scrollable strip of brand tiles for PPOB groups. Each tile's tint, initials
 * and label come only from the brand name. The public composable passes each group to a private
 * tile composable, compares the selection with the name ignoring case, and sends the group's own
 * name back on click. Three helpers build the shown text and pick a theme colour by hashing the
 * name, so the same name always gets the same colour under the same theme.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.shared.ppob.GrupPpob
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.isianTegas

/**
 * Baris horizontal kotak merek untuk layar PPOB.
 *
 * Setiap kotak menampilkan inisial, nama merek, dan jumlah produk. Memilih kotak
 * mengirim nama merek lewat [onPilih]; tidak ada yang ditampilkan bila [grup] kosong.
 */
@Composable
fun KotakMerekPpob(
    grup: List<GrupPpob>,
    terpilih: String,
    onPilih: (String) -> Unit,
    modifier: Modifier = Modifier,
    judul: String = "Merek",
) {
    // The early return skips the title as well, so an empty list leaves no space at all.
    if (grup.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = judul,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = CommonUiDimens.spacingXXs),
        )
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Lowercased names are the item keys, and lazy-list keys must be unique, so group
            // names must differ even when case is ignored. The active check below folds case the
            // same way.
            items(grup, key = { it.nama.lowercase() }) { g ->
                KotakMerekPpobItem(
                    nama = g.nama,
                    jumlah = g.jumlah,
                    aktif = terpilih.equals(g.nama, ignoreCase = true),
                    onClick = { onPilih(g.nama) },
                )
            }
        }
    }
}

@Composable
private fun KotakMerekPpobItem(
    nama: String,
    jumlah: Int,
    aktif: Boolean,
    onClick: () -> Unit,
) {
    val warna = warnaMerek(nama)
    // Remembering the source keeps it across recompositions. With no indication there is no
    // ripple, so the active state shows only through the stronger tint and the border.
    val interactionSource = remember { MutableInteractionSource() }
    // An active tile gets a 28% alpha fill and a 1dp border in the brand colour. An inactive tile
    // gets a 12% fill and no border.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = warna.copy(alpha = if (aktif) 0.28f else 0.12f),
        border = if (aktif) BorderStroke(1.dp, warna) else null,
        modifier = Modifier
            .widthIn(min = 96.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        ) {
            // The circle uses a fill derived from the brand colour, and the initials are drawn in
            // the brand colour itself.
            Surface(
                shape = CircleShape,
                color = warna.isianTegas(),
                modifier = Modifier.size(30.dp),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = inisialMerek(nama),
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = warna,
                    )
                }
            }
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = labelMerek(nama),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "$jumlah produk",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
}

/**
 * Only names that are non-blank and entirely lowercase are uppercased: "pln" becomes "PLN", while
 * "Telkomsel" and "pln Pasca" stay unchanged.
 */
fun labelMerek(nama: String): String =
    if (nama.isNotBlank() && nama == nama.lowercase()) nama.uppercase() else nama

/**
 * Words are split on runs of anything other than ASCII letters, digits or dots. "Bank BRI" gives
 * "BB", "telkomsel" gives "TE", and "e.Money" stays one word and gives "E.".
 */
fun inisialMerek(nama: String): String {
    val kata = nama.trim()
        .split(Regex("[^A-Za-z0-9.]+"))
        .filter { it.isNotBlank() }
    val inisial = when {
        // If no word survives, as with a name in non-Latin script, the first two trimmed
        // characters are used. A blank name ends up as "?".
        kata.isEmpty() -> nama.trim().take(2)
        kata.size == 1 -> kata.first().take(2)
        else -> kata[0].take(1) + kata[1].take(1)
    }.uppercase()
    return inisial.ifBlank { "?" }
}

@Composable
private fun warnaMerek(nama: String): Color {
    // This order fixes which colour each hash index picks, so reordering or resizing the list
    // changes the colour of every brand.
    val palette = listOf(
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.tertiary,
        MaterialTheme.colorScheme.secondary,
        KeikoTheme.extraColors.success,
    )
    val kunci = nama.trim().lowercase()
    // Blank or whitespace-only names get the neutral colour instead of a palette entry.
    if (kunci.isEmpty()) return MaterialTheme.colorScheme.onSurfaceVariant
    // Hash string sederhana yang selalu non-negatif agar warna per merek stabil.
    val hash = kunci.fold(0) { acc, ch -> (acc * 31 + ch.code) and 0x7fffffff }
    return palette[hash % palette.size]
}

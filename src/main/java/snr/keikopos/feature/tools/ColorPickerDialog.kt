/*
 * Shows a responsive bottom sheet where the user picks a main color in two steps: first a family
 * from PALET_WARNA_UTAMA, then one of that family's variant hex values. Two pieces of remembered
 * state drive it: keluargaDipilih holds the family name and selected holds the hex string. Both
 * are seeded from currentColor and reset whenever that argument changes. The preview, contrast
 * badges and highlights are all recomputed from these two values on every recomposition. Nothing
 * reaches the caller until "Terapkan" passes selected to onColorSelected, so closing the sheet any
 * other way drops the choice.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.PALET_WARNA_UTAMA
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.hexDariWarna
import snr.keikopos.theme.keluargaTerdekat
import snr.keikopos.theme.terbacaDiGelap
import snr.keikopos.theme.terbacaDiTerang
import snr.keikopos.theme.tintaOtomatis
import snr.keikopos.theme.warnaDariHex

@Composable
fun ColorPickerDialog(
    currentColor: String,
    onColorSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Asks for a sheet state with no half-expanded stop and hands it to CommonResponsiveSheet.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Because the key is currentColor, a new value from the caller resets the family to the one
    // keluargaTerdekat finds nearest, while a family the user tapped survives ordinary
    // recompositions.
    val keluargaDipilih = remember(currentColor) {
        mutableStateOf(keluargaTerdekat(currentColor).nama)
    }
    // Runs currentColor through warnaDariHex and then hexDariWarna, so the stored string takes the
    // form hexDariWarna produces. If parsing returns null, it falls back to "#4FC3F7", the same
    // default that Reset uses.
    val selected = remember(currentColor) {
        mutableStateOf(warnaDariHex(currentColor)?.let { hexDariWarna(it) } ?: "#4FC3F7")
    }
    // selected only ever holds hexDariWarna output, the "#4FC3F7" literal or a variant hex. The
    // fallback applies only if a variant hex does not parse, and the `!!` relies on the default
    // literal always parsing.
    val warnaTerpilih = warnaDariHex(selected.value) ?: warnaDariHex("#4FC3F7")!!
    // Looks up the family by name and falls back to the first palette entry when no name matches;
    // first() would throw if the palette were empty.
    val keluarga = PALET_WARNA_UTAMA.firstOrNull { it.nama == keluargaDipilih.value }
        ?: PALET_WARNA_UTAMA.first()
    // The two readability flags below feed the badges, and previewText colors the preview label,
    // all derived from the current selected value.
    val readableOnDark = terbacaDiGelap(selected.value)
    val readableOnLight = terbacaDiTerang(selected.value)
    val previewText = tintaOtomatis(selected.value)

    CommonResponsiveSheet(
        onDismiss = onDismiss,
        sheetState = sheetState,
        desktopMaxWidth = 0.42f
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Pilih Warna Utama", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)

            Text(
                "Warna dibatasi ke pilihan terbaik supaya teks dan ikon tetap enak dibaca. " +
                    "Tiap warna utama punya varian terang → gelap yang melekat padanya.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // Pratinjau dengan teks kontras-otomatis.
            val variantName = keluarga.varian.firstOrNull {
                // The match ignores case. Tapping a family does not change selected, so the
                // selected hex may belong to another family; in that case no variant matches and
                // the label reads "Utama".
                it.hex.equals(selected.value, ignoreCase = true)
            }?.nama ?: "Utama"
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(warnaTerpilih),
                contentAlignment = Alignment.Center
            ) {
                // The label is uppercased after joining: a family named "X" with no matching
                // variant displays "X · UTAMA".
                Text(
                    "${keluarga.nama} · $variantName".uppercase(),
                    color = previewText,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }

            // Shows the exact string that "Terapkan" will pass to onColorSelected.
            Text(
                "Nilai tersimpan: ${selected.value}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // Indikator kontras — umpan balik langsung soal keterbacaan.
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                // The badge background switches between the success and danger status colors
                // according to readableOnDark; the "Terang" badge below does the same with
                // readableOnLight.
                BadgeBox(
                    text = "Gelap",
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    sizeSp = 9.sp,
                    maxLines = 1,
                    backgroundColor = if (readableOnDark) KeikoTheme.extraColors.statusBerhasil else KeikoTheme.extraColors.statusBahaya,
                    keterangan = if (readableOnDark)
                        "Warna ini terbaca di tema gelap (kontras minimal 4,5:1)."
                    else
                        "Warna ini kurang terbaca di tema gelap — tema akan mencerahkannya otomatis."
                )
                BadgeBox(
                    text = "Terang",
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    sizeSp = 9.sp,
                    maxLines = 1,
                    backgroundColor = if (readableOnLight) KeikoTheme.extraColors.statusBerhasil else KeikoTheme.extraColors.statusBahaya,
                    keterangan = if (readableOnLight)
                        "Warna ini terbaca di tema terang (kontras minimal 4,5:1)."
                    else
                        "Warna ini kurang terbaca di tema terang — tema akan menggelapkannya otomatis."
                )
            }

            // Baris warna utama — satu titik per keluarga.
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                Text("Warna Utama", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
                // chunked(3) splits the palette into rows of at most three. Each cell has weight
                // 1, so a short last row spreads across the full width. For example, seven
                // families give rows of 3, 3 and 1, and the lone dot is centered on the whole row.
                PALET_WARNA_UTAMA.chunked(3).forEach { rowColors ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                    ) {
                        rowColors.forEach { k ->
                            val aktif = k.nama == keluarga.nama
                            // If a family's hex fails to parse, its dot is painted with the
                            // currently selected color instead.
                            val warna = warnaDariHex(k.hex) ?: warnaTerpilih
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Tapping a dot changes only keluargaDipilih. The preview and the
                                // stored value stay the same until a variant below is tapped.
                                Box(
                                    modifier = Modifier
                                        .size(36.dp)
                                        .clip(CircleShape)
                                        .background(warna)
                                        .border(
                                            width = if (aktif) 3.dp else 1.dp,
                                            color = if (aktif) MaterialTheme.colorScheme.primary else garisLembut(MaterialTheme.colorScheme.outline),
                                            shape = CircleShape
                                        )
                                        .clickable { keluargaDipilih.value = k.nama },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Only the active family gets a check mark, tinted by
                                    // tintaOtomatis against that family's own hex so it contrasts
                                    // with the dot.
                                    if (aktif) {
                                        Icon(
                                            Icons.Default.Check,
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp),
                                            tint = tintaOtomatis(k.hex)
                                        )
                                    }
                                }
                                Text(
                                    k.nama,
                                    color = if (aktif) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 9.sp,
                                    fontWeight = if (aktif) FontWeight.SemiBold else FontWeight.Normal,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }
            }

            // Lembar varian keluarga terpilih — pasangan terang/gelap yang melekat.
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                Text("Varian ${keluarga.nama}", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
                // All of the family's variants share one row with equal weight, so more variants
                // mean narrower cells, while each dot stays 32dp.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    keluarga.varian.forEach { v ->
                        val aktif = v.hex.equals(selected.value, ignoreCase = true)
                        val warna = warnaDariHex(v.hex) ?: warnaTerpilih
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Tapping a variant stores its hex exactly as written in the palette,
                            // which then becomes the value "Terapkan" will send.
                            Box(
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(CircleShape)
                                    .background(warna)
                                    .border(
                                        width = if (aktif) 3.dp else 1.dp,
                                        color = if (aktif) MaterialTheme.colorScheme.primary else garisLembut(MaterialTheme.colorScheme.outline),
                                        shape = CircleShape
                                    )
                                    .clickable { selected.value = v.hex }
                            )
                            Text(
                                v.nama,
                                color = if (aktif) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 9.sp,
                                fontWeight = if (aktif) FontWeight.SemiBold else FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                CustomOutlinedButton(
                    "Reset Default",
                    {
                        // Resets both state values together so the family row and the variant row
                        // agree on the default. Here the literal is stored as is, unlike the
                        // initial value, which goes through hexDariWarna.
                        keluargaDipilih.value = keluargaTerdekat("#4FC3F7").nama
                        selected.value = "#4FC3F7"
                    },
                    modifier = Modifier.weight(1f),
                    contentColor = KeikoTheme.extraColors.iosOrange
                )
                CustomOutlinedButton(
                    "Terapkan",
                    {
                        // The callback runs before onDismiss, so the caller receives the color
                        // before the sheet is told to close.
                        onColorSelected(selected.value)
                        onDismiss()
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

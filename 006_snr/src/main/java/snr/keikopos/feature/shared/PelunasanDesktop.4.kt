package snr.keikopos.feature.shared

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.models.HutangModel
import snr.keikopos.theme.statusRona

@Composable
private fun SelPelunasan(nilai: DataGridNilai, terhapus: Boolean, kolom: DataGridColumn) {
    val cs = MaterialTheme.colorScheme
    val s = DesktopMetrics.fsGrid
    when (kolom.key) {
        "noTrx" -> {
            val w = FontWeight.SemiBold
            // Deleted transactions show their number in the error colour.
            val c = if (terhapus) cs.error else cs.primary
            Text(
                text = nilai.teks.ifBlank { "—" },
                color = c,
                fontSize = s,
                fontWeight = w
            )
        }
        "tanggal" -> Text(
            text = if (nilai.teks.isBlank()) "—" else formatDateTimeString(nilai.teks),
            color = cs.onSurfaceVariant,
            fontSize = s,
            maxLines = 1
        )
        "metode" -> Text(
            text = nilai.teks.ifBlank { "—" },
            color = cs.onSurfaceVariant,
            fontSize = s,
            maxLines = 1
        )
        "noBG" -> Text(
            text = nilai.teks.ifBlank { "—" },
            color = cs.onSurfaceVariant,
            fontSize = s,
            maxLines = 1
        )
        "keterangan" -> Text(
            text = nilai.teks.ifBlank { "—" },
            color = cs.onSurfaceVariant,
            fontSize = s,
            maxLines = 1
        )
        "user" -> Text(
            text = nilai.teks.ifBlank { "—" },
            color = cs.onSurfaceVariant,
            fontSize = s,
            maxLines = 1
        )
        "dokumen" -> Text(
            text = nilai.teks.ifBlank { "—" },
            color = cs.primary,
            fontSize = s,
            maxLines = 1
        )
        "dokumenSisa" -> DesktopSelAngka(
            nilai.teks.ifBlank { "—" },
            color = when {
                // A blank text means the remaining balance was null, so it gets a neutral colour.
                // Otherwise a positive balance shows in the error colour, and zero or below shows
                // in tertiary.
                nilai.teks.isBlank() -> cs.onSurfaceVariant
                (nilai.angka ?: 0.0) > 0.0 -> cs.error
                else -> cs.tertiary
            }
        )
        "status" -> {
            // The badge colours follow the status text ("DELETED" or "AKTIF"), but the tooltip
            // follows the terhapus flag.
            val rona = statusRona(nilai.teks)
            BadgeBox(
                text = nilai.teks,
                tone = rona.ink,
                tooltip = if (terhapus) "Transaksi ini sudah dihapus (bisa dipulihkan)" else "Transaksi aktif",
                rona = rona
            )
        }
        "pihak" -> Text(
            text = nilai.teks.ifBlank { "—" },
            color = cs.onSurface,
            fontSize = s,
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
        // Numeric columns; the paid amount is shown in bold
        else -> DesktopSelAngka(
            nilai.teks.ifBlank { "—" },
            bold = kolom.key == "bayar",
            color = cs.onSurface
        )
    }
}

private inline fun <T> pelunasanDesktopGridNilai(
    item: T, key: String,
    crossinline noTrx: (T) -> String,
    crossinline tanggal: (T) -> String?,
    crossinline dokumenNo: (T) -> String?,
    crossinline bayar: (T) -> Double?,
    crossinline tunai: (T) -> Double?,
    crossinline nonTunai: (T) -> Double?,
    crossinline dokumenSisa: (T) -> Double?,
    crossinline metode: (T) -> String?,
    crossinline noBG: (T) -> String?,
    crossinline keterangan: (T) -> String?,
    crossinline user: (T) -> String?,
    crossinline pihakKode: (T) -> String?,
    crossinline pihakNama: (T) -> String?,
    crossinline terhapus: (T) -> Boolean
): DataGridNilai {
    // Read once and reused for both the text and the number. A null balance stays null, so the
    // cell shows "—" instead of 0.
    val sisa = dokumenSisa(item)
    // Keys here must match the cases in SelPelunasan. Any other key gets empty text, which that
    // function renders as "—" through its numeric branch.
    return when (key) {
        "noTrx" -> DataGridNilai(noTrx(item))
        "tanggal" -> DataGridNilai(tanggal(item) ?: "")
        "pihak" -> {
            val k = pihakKode(item)
            val n = pihakNama(item)
            // Code and name are joined with " — " only when both are present. For example, "S01"
            // and "Toko A" give "S01 — Toko A", and only "Toko A" gives "Toko A". If both are
            // blank, the text is empty and shows as "—".
            DataGridNilai(buildString {
                if (!k.isNullOrBlank()) append(k)
                if (!n.isNullOrBlank()) {
                    if (isNotEmpty()) append(" — ")
                    append(n)
                }
            })
        }
        "dokumen" -> DataGridNilai(dokumenNo(item) ?: "")
        "bayar" -> DataGridNilai(formatNumber(bayar(item)), bayar(item) ?: 0.0)
        "tunai" -> DataGridNilai(formatNumber(tunai(item)), tunai(item) ?: 0.0)
        "nonTunai" -> DataGridNilai(formatNumber(nonTunai(item)), nonTunai(item) ?: 0.0)
        "dokumenSisa" -> DataGridNilai(sisa?.let { formatNumber(it) } ?: "", sisa)
        "metode" -> DataGridNilai(metode(item) ?: "")
        "noBG" -> DataGridNilai(noBG(item) ?: "")
        "keterangan" -> DataGridNilai(keterangan(item) ?: "")
        "user" -> DataGridNilai(user(item) ?: "")
        "status" -> DataGridNilai(if (terhapus(item)) "DELETED" else "AKTIF")
        else -> DataGridNilai("")
    }
}

/**
 * Uses noTrx as the key when id is blank.
 */
private fun hutangKunci(it: HutangModel): String? = it.id.ifBlank { it.noTrx }

private fun hutangNoTrx(it: HutangModel): String? = it.noTrx

private fun hutangTanggal(it: HutangModel): String? = it.tanggal

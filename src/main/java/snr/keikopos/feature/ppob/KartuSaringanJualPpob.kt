/*
 * Renders a settings card where a store picks which PPOB product categories and zones it sells,
 * each as a comma-separated string. Two local text states start from the caller's initial values.
 * Each dropdown edit is passed through SaringanJualPpob.gabungPilihan before being stored, and
 * suggestions match only the last comma-separated token being typed. Preset buttons overwrite both
 * strings at once. Nothing leaves the card until Simpan hands both current strings to onSimpan.
 * The shown product counts come from the caller, not from the text here.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomSuggestAppendDropdown
import snr.keikopos.shared.ppob.SaringanJualPpob

/**
 * Only Simpan exposes the edited values, so the caller cannot react to typing. The
 * jumlahSisa/jumlahTotal line therefore reflects whatever the caller last computed, not unsaved
 * edits.
 */
@Composable
fun KartuSaringanJualPpob(
    kategoriAwal: String = "",
    zonaAwal: String = "",
    opsiKategori: List<String> = emptyList(),
    opsiZona: List<String> = emptyList(),
    jumlahSisa: Int = 0,
    jumlahTotal: Int = 0,
    onSimpan: (kategoriCsv: String, zonaCsv: String) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    // Nilai bisa diketik manual atau dipilih dari dropdown; beberapa nilai
    // digabung dengan pemisah koma.
    var kategori by remember(kategoriAwal) { mutableStateOf(kategoriAwal) }
    // Both states are keyed on their initial values, so a new kategoriAwal or zonaAwal from the
    // caller discards local edits and reseeds the field. The dropdown values below are rebuilt on
    // every recomposition with the cursor at the end of the text, so the cursor position from the
    // incoming TextFieldValue is never kept.
    var zona by remember(zonaAwal) { mutableStateOf(zonaAwal) }

    CommonSurfaceCard(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            Text(
                text = "Saringan jual PPOB",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
            Text(
                text = "Toko ini hanya menjual sebagian katalog PPOB. Ketik lalu pilih dari daftar " +
                    "saran — boleh lebih dari satu, otomatis dipisah koma. Kosong = semua.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))

            // KATEGORI: saran disaring berdasarkan token terakhir yang sedang diketik.
            CustomSuggestAppendDropdown(
                value = TextFieldValue(kategori, TextRange(kategori.length)),
                onValueChange = { baru ->
                    kategori = SaringanJualPpob.gabungPilihan(kategori, baru.text, opsiKategori)
                },
                label = "Kategori dijual",
                options = opsiKategori,
                placeholder = "Pilih kategori produk yang dijual toko ini",
                modifier = Modifier.fillMaxWidth()
            ) { opsi, teks ->
                opsi.contains(tokenTerakhir(teks), ignoreCase = true)
            }
            // Shows the available category options under the field. When opsiKategori is empty, it
            // shows the reload hint instead.
            TeksPilihan(
                judul = "Kategori yang bisa dipilih",
                opsi = opsiKategori,
                kosong = "Katalog belum ada di perangkat ini — tekan Reload di panel PPOB dulu."
            )

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))

            // ZONA: sama seperti kategori, dengan daftar wilayah.
            CustomSuggestAppendDropdown(
                value = TextFieldValue(zona, TextRange(zona.length)),
                onValueChange = { baru ->
                    zona = SaringanJualPpob.gabungPilihan(zona, baru.text, opsiZona)
                },
                label = "Zona dijual",
                options = opsiZona,
                placeholder = "Pilih wilayah yang dijual toko ini",
                modifier = Modifier.fillMaxWidth()
            ) { opsi, teks ->
                opsi.contains(tokenTerakhir(teks), ignoreCase = true)
            }
            // Same helper for zones. An empty opsiZona list shows the zone-specific reload hint.
            TeksPilihan(
                judul = "Zona yang bisa dipilih",
                opsi = opsiZona,
                kosong = "Tidak ada produk berwilayah di katalog lokal — tekan Reload di panel PPOB."
            )

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))

            Row(
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Clearing both strings selects everything, per the help text above where empty
                // means all.
                CustomButton(
                    text = "Semua",
                    onClick = {
                        kategori = ""
                        zona = ""
                    },
                    tooltip = "Jual semua kategori & semua wilayah",
                    modifier = Modifier.weight(1f)
                )
                // Replaces any typed categories with exactly PULSA, DATA and VOUCHER, and clears
                // the zone so all regions are sold.
                CustomButton(
                    text = "Voucher pulsa & data",
                    onClick = {
                        kategori = "PULSA,DATA,VOUCHER"
                        zona = ""
                    },
                    tooltip = "Jual kategori PULSA, DATA, VOUCHER untuk semua wilayah",
                    modifier = Modifier.weight(1f)
                )
                // Sets the same three categories but takes the zone string from
                // SaringanJualPpob.ZONA_UMUM_BALI, so changing that constant changes this preset.
                CustomButton(
                    text = "Umum + Bali",
                    onClick = {
                        kategori = "PULSA,DATA,VOUCHER"
                        zona = SaringanJualPpob.ZONA_UMUM_BALI
                    },
                    tooltip = "Jual kategori PULSA, DATA, VOUCHER untuk zona Bali & sekitarnya",
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
            Text(
                text = "Menampilkan $jumlahSisa dari $jumlahTotal produk katalog.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
            // Passes the strings exactly as held in state; this card does no trimming or
            // deduplication before saving.
            CustomButton(
                text = "Simpan",
                onClick = { onSimpan(kategori, zona) },
                tooltip = "Simpan saringan jual PPOB",
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

// Bagian teks setelah koma terakhir, yaitu nilai yang sedang diketik.
private fun tokenTerakhir(teks: String): String = teks.substringAfterLast(',').trim()

/**
 * Builds a one-line summary "judul: options" in a small label style.
 */
@Composable
private fun TeksPilihan(judul: String, opsi: List<String>, kosong: String) {
    // An empty option list replaces the whole list part with the kosong message, so the title
    // still shows.
    val tampil = if (opsi.isEmpty()) {
        kosong
    } else {
        // At most 12 options are named. For example, 15 options give the first 12 joined by " · "
        // followed by " · +3 lagi", while exactly 12 options add no suffix because the check is
        // strictly greater than.
        val batas = 12
        // The if expression is the right operand of +, so the overflow suffix is appended to the
        // joined text, and an empty string is appended when nothing is cut.
        opsi.take(batas).joinToString(" · ") +
            if (opsi.size > batas) " · +${opsi.size - batas} lagi" else ""
    }
    Text(
        text = "$judul: $tampil",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

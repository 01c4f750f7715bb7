/*
 * Shows a scrollable invoice picker. A search box filters the caller's list on every keystroke,
 * each matching row shows the number, date, due date, total and remainder, and a click hands that
 * invoice to onPilih. The sheet holds only the search text, so the caller's callbacks decide
 * whether it closes after a pick or after Tutup.
 */
package snr.sollero.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.util.cocokKata

/** The unpaid invoices to pick from, found by number, party or date, with their due date, total and remainder. */
@Composable
fun PilihFakturSheet(daftar: List<FakturPilihan>, onTutup: () -> Unit, onPilih: (FakturPilihan) -> Unit) {
    // The query is remembered only while the sheet stays in composition, so it starts empty again
    // each time the sheet is shown anew.
    var cari by remember { mutableStateOf("") }
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Pilih Faktur", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(cari, { cari = it }, Modifier.fillMaxWidth(), placeholder = { Text("Cari faktur") },
            leadingIcon = ComposableSingletonsPilihFakturSheetKt.searchIcon, singleLine = true)
        // The number, party and date of each invoice are matched against the current text
        // together, and the filter runs again on every recomposition.
        val cocok = daftar.filter { cocokKata(it.noTrx, it.pihak, it.tanggal, query = cari) }
        // The same message appears whether the caller's list was empty or the search matched
        // nothing.
        if (cocok.isEmpty()) Text("Tidak ada faktur belum lunas")
        cocok.forEach { f ->
            Row(Modifier.fillMaxWidth().clickable { onPilih(f) }.padding(8.dp), Arrangement.spacedBy(12.dp)) {
                Text(f.noTrx, Modifier.weight(1f))
                // Only the first 10 characters of the date are shown, and a null date shows as
                // empty text.
                Text(f.tanggal.orEmpty().take(10), Modifier.weight(1f))
                // A null due date shows as "-".
                Text("Tempo ${f.jatuhTempo ?: "-"}", Modifier.weight(1f))
                Text("Total ${formatThousandSeparator(f.total)}", Modifier.weight(1f))
                Text("Sisa ${formatThousandSeparator(f.sisa)}", Modifier.weight(1f))
            }
        }
        ErpButton("Tutup", onTutup)
    }
}

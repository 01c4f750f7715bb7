/*
 * Builds the help sheet as one flat lazy list. The sections from semuaSeksi are built once, and
 * cariTopik maps the requested topic to a section and, if one matches, an item to start open. Two
 * state holders track the open section and the open item. On each recomposition the sections are
 * flattened into rows, with the open section's items placed right after it, and the list starts
 * scrolled to the open item or section. A click toggles a section or an item, and Daftar prints
 * each non-empty list of an open item under its heading.
 */
package snr.keikopos.feature.help

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.items.akuntansiSection
import snr.keikopos.feature.help.items.laporanSection
import snr.keikopos.feature.help.items.masterDataSection
import snr.keikopos.feature.help.items.pemantauOperasionalSection
import snr.keikopos.feature.help.items.produksiSection
import snr.keikopos.feature.help.items.tipsSection
import snr.keikopos.feature.help.items.transaksiSection
import snr.keikopos.feature.help.items.updateSection

/**
 * This order is both the order of the sections on screen and the order in which cariTopik searches
 * them.
 */
private fun semuaSeksi() = listOf(
    transaksiSection(), masterDataSection(), laporanSection(), akuntansiSection(),
    produksiSection(), pemantauOperasionalSection(), tipsSection(), updateSection(),
)

/** The section, and the item if one, whose title is [topik] (case-insensitive). */
private fun cariTopik(seksi: List<HelpSection>, topik: String): Pair<HelpSection, HelpItem?>? {
    // A blank topic matches nothing, so the sheet opens with every section closed.
    if (topik.isBlank()) return null
    seksi.forEach { s ->
        if (s.title.equals(topik.trim(), true)) return s to null
        // For each section its own title is checked before its items, so the first match in list
        // order wins: an item titled "Laporan" inside the first section beats a third section
        // titled "Laporan".
        s.items.firstOrNull { it.title.equals(topik.trim(), true) }?.let { return s to it }
    }
    return null
}

/**
 * The help sheet: the eight sections, each opening on a click into its items, each item opening
 * into its text. A [topik] that names a section or an item opens the sheet there.
 */
@Composable
fun HelpScreen(onBack: () -> Unit, topik: String) {
    val seksi = remember { semuaSeksi() }
    // remember has no key, so the topic is resolved only on first composition; a different topik
    // passed to the same HelpScreen later does not move the sheet.
    val awal = remember { cariTopik(seksi, topik) }
    var seksiBuka by remember { mutableStateOf(awal?.first) }
    var itemBuka by remember { mutableStateOf(awal?.second) }
    // Example: with sections A, B and C, and B open holding b1 and b2, the rows are A, B, b1, b2,
    // C. Identity checks (===) work because seksi is remembered, so the same instances persist.
    val baris = seksi.flatMap { s -> listOf(s) + if (s === seksiBuka) s.items else emptyList() }
    // The index counts only on first composition. indexOfFirst gives -1 when nothing is open, and
    // coerceAtLeast turns that into 0, the top.
    val daftar = rememberLazyListState(baris.indexOfFirst { it === (itemBuka ?: seksiBuka) }.coerceAtLeast(0))
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Bantuan", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            IconButton(onClick = onBack) { Icon(Icons.Default.Close, contentDescription = "Tutup") }
        }
        LazyColumn(Modifier.weight(1f), state = daftar) {
            // Clicking the open section closes it, and clicking another opens that one instead.
            // itemBuka is not cleared when its section closes, so the item shows open again when
            // the section reopens.
            items(baris) { b ->
                when (b) {
                    is HelpSection -> KepalaSeksi(b) { seksiBuka = if (seksiBuka === b) null else b }
                    is HelpItem -> ItemBantuan(b, b === itemBuka) { itemBuka = if (itemBuka === b) null else b }
                }
            }
        }
    }
}

@Composable
private fun KepalaSeksi(s: HelpSection, onKlik: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onKlik).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // A section with Color.Unspecified takes the theme's primary color.
        Icon(s.icon, contentDescription = null, tint = s.color.takeOrElse { MaterialTheme.colorScheme.primary })
        Column(Modifier.padding(start = 12.dp)) {
            Text(s.title, style = MaterialTheme.typography.titleMedium)
            Text(s.subtitle, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun ItemBantuan(item: HelpItem, buka: Boolean, onKlik: () -> Unit) {
    // The 36 dp start padding indents items under their section's icon and title.
    Column(Modifier.fillMaxWidth().clickable(onClick = onKlik).padding(start = 36.dp, top = 6.dp, bottom = 6.dp)) {
        Text(item.title, style = MaterialTheme.typography.titleSmall)
        Text(item.description, style = MaterialTheme.typography.bodySmall)
        if (buka) {
            Daftar("Langkah", item.steps)
            // Each field pair is printed as "label: meaning".
            Daftar("Isian", item.fields.map { (label, arti) -> "$label: $arti" })
            Daftar("Catatan", item.notes)
            Daftar("Tips", item.tips)
            Daftar("Perhatian", item.warnings)
            Daftar("Jika ada masalah", item.troubleshooting)
            Daftar("Shortcut", item.shortcuts)
            Daftar("Letak menu", item.menuPath)
            Daftar("Terkait", item.relatedFeatures)
        }
    }
}

@Composable
private fun Daftar(judul: String, baris: List<String>) {
    // An empty list shows neither its heading nor any lines.
    if (baris.isEmpty()) return
    Text(judul, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 8.dp))
    baris.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
}

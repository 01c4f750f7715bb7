/*
 * Shows a menu search palette whose visibility is the shared flag PencarianPintar.terbuka, set by
 * the top-bar button and the key handler and read by the palette. While open, it builds entries
 * for every NavigationItem through entriSidebarKatalog, limited by the user's permissions and the
 * typed text. Clicking a result clears the flag before opening that screen.
 */
package snr.keikopos.feature.sections.home_desktop

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.entriSidebarKatalog
import snr.keikopos.global.desktop.PencarianPintar

/**
 * The smart-search palette: while open, a search over the menu's screens the user may open; a
 * result opens its screen and closes the palette.
 */
@Composable
fun PaletPencarianPintar(hak: HakAksesEntity?, modifier: Modifier = Modifier) {
    // Returning before remember drops the typed text, so the field starts empty each time the
    // palette reopens.
    if (!PencarianPintar.terbuka) return
    var cari by remember { mutableStateOf("") }
    // A null hak denies every code, so hasPermission is only called with a non-null hak.
    val punyaIzin = { kode: String -> hak != null && hasPermission(hak, kode) }
    // The list is rebuilt on every recomposition. Blank text keeps all entries; otherwise the
    // trimmed text is matched case-insensitively, so " kas " matches "Kasir".
    val hasil = NavigationItem.entries
        .flatMap { entriSidebarKatalog(it, KonteksMenu(null, 1), punyaIzin, ProductionLabels.get(null)) }
        .filter { cari.isBlank() || it.judul.contains(cari.trim(), ignoreCase = true) }
    ElevatedCard(modifier.width(420.dp).padding(top = 8.dp)) {
        Column(Modifier.padding(12.dp)) {
            OutlinedTextField(cari, { cari = it }, Modifier.fillMaxWidth(), label = { Text("Cari menu") }, singleLine = true)
            // The flag is cleared before buka runs, so the palette is already closed when the
            // screen opens.
            hasil.forEach { e ->
                Text(e.judul, Modifier.fillMaxWidth().clickable { PencarianPintar.terbuka = false; e.buka() }.padding(8.dp))
            }
        }
    }
}

/** The search button of the top bar; it opens the palette. */
@Composable
fun TombolCariBilahAtas() {
    IconButton(onClick = { PencarianPintar.terbuka = true }) { Icon(Icons.Default.Search, "Cari menu") }
}

/** Ctrl+K opens the palette, Esc closes it; true when the key was used. */
fun tanganiTombolPalet(event: KeyEvent): Boolean {
    // Only KeyDown acts, so one press does one action and the matching KeyUp is passed on.
    if (event.type != KeyEventType.KeyDown) return false
    return when {
        event.isCtrlPressed && event.key == Key.K -> { PencarianPintar.terbuka = true; true }
        // Esc is consumed only while the palette is open; otherwise it returns false and reaches
        // other handlers.
        event.key == Key.Escape && PencarianPintar.terbuka -> { PencarianPintar.terbuka = false; true }
        else -> false
    }
}

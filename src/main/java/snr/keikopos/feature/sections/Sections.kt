/*
 * Draws each menu section as a grid of cards for the screens the session's user may open, and
 * draws the home screen as a grid of the sections themselves. entriBagian builds a section's list
 * from the session's rights and company: Laporan goes through the report groups, and every other
 * section goes through the catalog. DaftarEntri renders any such list, and a tap runs the entry's
 * own buka unless the caller passes another action, as HomeSection does to switch sections. The
 * lists are not cached and are rebuilt from the session on each recomposition.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.sections.home_android.EntriSidebar
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.entriLaporanSidebar
import snr.keikopos.feature.sections.home_android.entriSidebarKatalog
import snr.keikopos.feature.sections.home_android.warnaBagian
import snr.keikopos.feature.laporan.LaporanSectionVisibility

/** The screens of a section the user may open, as a grid of cards. */
@Composable
private fun DaftarEntri(judul: String, entri: List<EntriSidebar>, bagian: NavigationItem, buka: (EntriSidebar) -> Unit = { it.buka() }) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(judul, style = MaterialTheme.typography.headlineSmall, color = warnaBagian(bagian))
        if (entri.isEmpty()) Text("Belum ada menu di bagian ini.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // With 160dp minimum cells and 12dp spacing, two columns need at least 332dp of width
        // inside the padding (160 + 12 + 160), so narrower widths show one column.
        LazyVerticalGrid(GridCells.Adaptive(160.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Entry ids are the grid keys, and a lazy grid rejects duplicate keys, so ids within
            // one list must differ.
            items(entri, key = { it.id }) { e ->
                ElevatedCard(onClick = { buka(e) }) {
                    Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(e.ikon, null, tint = warnaBagian(bagian))
                        Text(e.judul, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        }
    }
}

/** The section's screens permitted to the session's user. */
private fun entriBagian(sessionManager: SessionManager, bagian: NavigationItem): List<EntriSidebar> {
    // With no rights loaded, hak is null and punyaIzin refuses every code, so only entries whose
    // izin is null remain, such as Tentang Aplikasi.
    val hak = sessionManager.currentHakAkses
    val punyaIzin = { kode: String -> hak != null && hasPermission(hak, kode) }
    val konteks = KonteksMenu(sessionManager.currentPerusahaan?.tipeUsaha, 1)
    // pkp is true only when the company's field equals 1, so with no company it is false; a null
    // business type is passed on to the labels unchanged.
    return if (bagian == NavigationItem.Laporan) {
        entriLaporanSidebar(konteks, punyaIzin, LaporanSectionVisibility.adaDataBarangUnit(),
            LaporanSectionVisibility.adaDataProduksi(), sessionManager.currentPerusahaan?.pkp == 1)
    } else {
        entriSidebarKatalog(bagian, konteks, punyaIzin, ProductionLabels.get(konteks.tipeUsaha))
    }
}

@Composable
private fun Bagian(sessionManager: SessionManager, bagian: NavigationItem) = DaftarEntri(bagian.title, entriBagian(sessionManager, bagian), bagian)

@Composable
fun HomeSection(sessionManager: SessionManager, onNavigate: (NavigationItem) -> Unit) {
    // the sections of the menu: those with a screen of the user's rights, and Tools (Tentang Aplikasi is everyone's);
    // each card under the icon of the section's first screen
    val bagian = NavigationItem.entries.filter { it != NavigationItem.Home }.associateWith { entriBagian(sessionManager, it) }
        .filter { (b, e) -> e.any { it.izin != null || b == NavigationItem.Tools } }
    // Each home card carries the section's enum name as id and a null izin, and a tap calls
    // onNavigate with the section instead of buka. first() cannot throw, because any() kept only
    // non-empty lists. Dashboard has no catalog entries and never appears. Laporan is also dropped
    // when its only visible entry is Laporan Pajak, whose izin is null.
    DaftarEntri(NavigationItem.Home.title, bagian.map { (b, e) -> EntriSidebar(b.name, b.title, e.first().ikon, b, null) }, NavigationItem.Home) { onNavigate(it.bagian) }
}

/**
 * With no entries passed, the Dashboard shows only its title and the empty-menu line.
 */
@Composable
fun DashboardSection(onNavigate: (NavigationItem) -> Unit) =
    DaftarEntri(NavigationItem.Dashboard.title, emptyList(), NavigationItem.Dashboard)

@Composable
fun MasterDataSection(sessionManager: SessionManager) = Bagian(sessionManager, NavigationItem.MasterData)

@Composable
fun TransaksiSection(sessionManager: SessionManager) = Bagian(sessionManager, NavigationItem.Transaksi)

@Composable
fun ToolsSection(sessionManager: SessionManager) = Bagian(sessionManager, NavigationItem.Tools)

@Composable
fun LaporanSection(sessionManager: SessionManager, onNavigateToTransaksi: (NavigationItem) -> Unit) =
    Bagian(sessionManager, NavigationItem.Laporan)

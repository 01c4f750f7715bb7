/*
 * A generic paged table driven by a DataGridState. Each composition sorts the data with
 * state.susun, counts the pages from state.perHalaman, and picks out the current page. It then
 * draws a header, the rows, an optional totals row and a pager. The state holds the sort, the
 * hidden columns and the page, so header clicks, the column menu and the pager all change it and
 * the grid redraws from it. With both totalLuar and onHalamanLuar set, data is already one page
 * and page moves are reported to the caller.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatNumber
import snr.keikopos.ui2.theme.erpTabularTextStyle

/**
 * The desktop table: a header that sorts, the rows of one page drawn by [sel], an action slot per
 * row, the detail of a clicked row, the totals of [tampilkanTotal] under the rows when
 * [menyisakanSaldo], a pager, and a menu to hide columns. With [totalLuar] and [onHalamanLuar]
 * the caller pages and [daftar] is the page itself.
 */
@Composable
fun <T> DesktopDataGrid(
    state: DataGridState<T>,
    data: List<T>,
    modifier: Modifier = Modifier,
    menyisakanSaldo: Boolean = false,
    tampilkanTotal: List<String> = emptyList(),
    kosongJudul: String = "Tidak ada data",
    kosongPesan: String? = null,
    aksi: (@Composable (T) -> Unit)? = null,
    tinggiBaris: Dp = DesktopMetrics.ctlHSm,
    onExpand: ((T) -> Unit)? = null,
    detail: (@Composable (T) -> Unit)? = null,
    totalLuar: Int? = null,
    onHalamanLuar: ((Int) -> Unit)? = null,
    onPerHalamanLuar: ((Int) -> Unit)? = null,
    sel: @Composable (T, DataGridColumn) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val pagingLuar = totalLuar != null && onHalamanLuar != null
    // Sorting covers only the list passed in, so in external paging only the current page is
    // reordered.
    val tersusun = state.susun(data)
    val jumlah = totalLuar ?: tersusun.size
    // Ceiling division: 230 rows at 100 per page give (230 + 99) / 100 = 3 pages, and no rows give
    // 0, which the pager shows as 1.
    val jumlahHalaman = (jumlah + state.perHalaman - 1) / state.perHalaman
    // When the page count shrinks, for example after filtering or a larger page size, a page past
    // the last is pulled back to the last (or to 1 when there are none), and in external paging
    // the caller is told.
    LaunchedEffect(jumlahHalaman) {
        val akhir = jumlahHalaman.coerceAtLeast(1)
        if (state.halaman > akhir) {
            state.pindahKeHalaman(akhir, akhir)
            if (pagingLuar) onHalamanLuar?.invoke(state.halaman)
        }
    }
    // Local paging skips the earlier pages: page 3 at 25 rows drops 50 rows and takes up to 25.
    val halaman = if (pagingLuar) tersusun else tersusun.drop((state.halaman - 1) * state.perHalaman).take(state.perHalaman)
    // Holds the idBaris of the one expanded row, so at most one detail shows, and being keyed by
    // id it stays with its row across sorting.
    var terbuka by remember { mutableStateOf<String?>(null) }
    val kolom = state.kolomTampil

    // Each cell takes a width share from lebarFleksibel, so 2f is twice as wide as 1f; header,
    // rows and totals all use this helper and stay lined up.
    @Composable
    fun RowScope.Sel(k: DataGridColumn, isi: @Composable () -> Unit) = Box(
        Modifier.weight(k.lebarFleksibel).padding(horizontal = 6.dp),
        contentAlignment = when (k.align) {
            DataGridAlign.TENGAH -> Alignment.Center
            DataGridAlign.AKHIR -> Alignment.CenterEnd
            null -> Alignment.CenterStart
        },
    ) { isi() }

    Column(modifier) {
        Row(Modifier.fillMaxWidth().background(cs.surfaceVariant).heightIn(min = tinggiBaris), verticalAlignment = Alignment.CenterVertically) {
            // Clicking a sortable heading calls state.urutkan, which sorts a new column ascending
            // or flips the order of the current one, and the arrow follows urutNaik.
            kolom.forEach { k ->
                val panah = if (state.urutKolom == k.key) (if (state.urutNaik) " ▲" else " ▼") else ""
                Sel(k) {
                    Text(
                        k.judul + panah, fontWeight = FontWeight.SemiBold, fontSize = DesktopMetrics.fsGrid, maxLines = 1,
                        modifier = if (k.bisaDiUrutkan) Modifier.clickable { state.urutkan(k.key) } else Modifier,
                    )
                }
            }
            // The end slot is one row height wide, or two when rows have actions (28 dp or 56 dp
            // at the default), and every row and the totals row reserve the same width.
            Box(Modifier.width(if (aksi != null) tinggiBaris * 2 else tinggiBaris)) { PilihKolom(state) }
        }
        // The empty message shows when the current page has no rows; the header and the pager are
        // still drawn.
        if (halaman.isEmpty()) {
            Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(kosongJudul, fontWeight = FontWeight.SemiBold)
                kosongPesan?.let { Text(it, color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
            }
        }
        halaman.forEachIndexed { i, baris ->
            val id = state.idBaris(baris)
            // Odd rows on the page get a faint stripe, which restarts on each page. A click on the
            // open row closes it, and a click on another row moves the detail there; onExpand is
            // called on every click, closing ones included.
            Row(
                Modifier.fillMaxWidth().heightIn(min = tinggiBaris)
                    .background(if (i % 2 == 1) cs.surfaceVariant.copy(alpha = .35f) else Color.Transparent)
                    .clickable { terbuka = if (terbuka == id) null else id; onExpand?.invoke(baris) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                kolom.forEach { k -> Sel(k) { sel(baris, k) } }
                Box(Modifier.width(if (aksi != null) tinggiBaris * 2 else tinggiBaris), contentAlignment = Alignment.Center) { aksi?.invoke(baris) }
            }
            // The detail is drawn under the open row only when the grid was given one; without it,
            // clicks still track terbuka and call onExpand.
            if (detail != null && terbuka == id) {
                Column(Modifier.fillMaxWidth().background(cs.secondaryContainer.copy(alpha = .3f)).padding(12.dp)) { detail(baris) }
            }
            HorizontalDivider(color = cs.outlineVariant)
        }
        // The totals row needs menyisakanSaldo, at least one total column and a non-empty page,
        // and the sums cover only the rows on the current page.
        if (menyisakanSaldo && tampilkanTotal.isNotEmpty() && halaman.isNotEmpty()) {
            Row(Modifier.fillMaxWidth().background(cs.surfaceVariant).heightIn(min = tinggiBaris), verticalAlignment = Alignment.CenterVertically) {
                kolom.forEachIndexed { n, k ->
                    Sel(k) {
                        when {
                            // A total adds state.angka over the page's rows, counting rows without
                            // a number as 0: 1500 and 2500.5 give 4000.5, which formatNumber shows
                            // as "4,000.5".
                            k.key in tampilkanTotal -> DesktopSelAngka(formatNumber(halaman.sumOf { state.angka(it, k.key) ?: 0.0 }), bold = true)
                            // The first visible column says Total unless it is itself a total
                            // column, in which case the sum is shown.
                            n == 0 -> Text("Total", fontWeight = FontWeight.Bold, fontSize = DesktopMetrics.fsGrid)
                        }
                    }
                }
                // An empty box of the end slot's width keeps the totals under their columns.
                Box(Modifier.width(if (aksi != null) tinggiBaris * 2 else tinggiBaris))
            }
        }
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Every page move is clamped by state.pindahKeHalaman, and in external paging the
            // caller gets the clamped page.
            fun ke(h: Int) {
                state.pindahKeHalaman(h, jumlahHalaman)
                if (pagingLuar) onHalamanLuar?.invoke(state.halaman)
            }
            TextButton(onClick = { ke(state.halaman - 1) }, enabled = state.halaman > 1) { Text("◀") }
            // The label shows at least 1 page, and jumlah is the row count, which is totalLuar
            // when it is given.
            Text("Hal ${state.halaman}/${jumlahHalaman.coerceAtLeast(1)} · $jumlah baris", fontSize = DesktopMetrics.fsGrid)
            // With 0 pages this stays disabled, since page 1 is not below 0.
            TextButton(onClick = { ke(state.halaman + 1) }, enabled = state.halaman < jumlahHalaman) { Text("▶") }
            // A page-size button sets the size, which also returns the state to page 1, and tells
            // onPerHalamanLuar; the current size is shown in bold.
            listOf(25, 50, 100).forEach { n ->
                TextButton(onClick = { state.setBarisPerHalaman(n); onPerHalamanLuar?.invoke(n) }) {
                    Text("$n", fontWeight = if (state.perHalaman == n) FontWeight.Bold else null)
                }
            }
        }
    }
}

/** The menu of the columns that may be hidden. */
@Composable
private fun <T> PilihKolom(state: DataGridState<T>) {
    // Whether the menu is open is local to this button.
    var buka by remember { mutableStateOf(false) }
    IconButton(onClick = { buka = true }, modifier = Modifier.size(DesktopMetrics.ctlHSm)) { Icon(Icons.Default.ViewColumn, "Atur kolom") }
    DropdownMenu(expanded = buka, onDismissRequest = { buka = false }) {
        // Only columns with bisaDiatur are listed, hidden ones included, so they can be shown
        // again; the checkbox has no handler, and a click on the item toggles it through
        // ubahTampil.
        state.kolom.filter { it.bisaDiatur }.forEach { k ->
            DropdownMenuItem(
                text = { Text(k.judul) },
                leadingIcon = { Checkbox(checked = k.key !in state.tersembunyi, onCheckedChange = null) },
                onClick = { state.ubahTampil(k.key) },
            )
        }
    }
}

/** A number in a grid cell, in tabular digits, at the cell's end unless [rataKanan] is false. */
@Composable
fun DesktopSelAngka(teks: String, color: Color = MaterialTheme.colorScheme.onSurface, bold: Boolean = false, rataKanan: Boolean = true) {
    // fillMaxWidth lets textAlign push the number to the cell's end, and with maxLines 1 a long
    // number stays on one line instead of wrapping.
    Text(
        teks,
        modifier = Modifier.fillMaxWidth(),
        color = color,
        fontWeight = if (bold) FontWeight.Bold else null,
        fontSize = DesktopMetrics.fsGrid,
        textAlign = if (rataKanan) TextAlign.End else TextAlign.Start,
        style = erpTabularTextStyle(MaterialTheme.typography.bodyMedium),
        maxLines = 1,
    )
}

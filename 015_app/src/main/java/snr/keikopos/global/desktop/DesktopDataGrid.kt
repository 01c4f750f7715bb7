package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatNumber

enum class DataGridAlign { AKHIR, TENGAH }
enum class DataGridTipe { TEKS, ANGKA, TANGGAL, BADGE }

/** A column of a desktop grid; bobot is its share of the width. */
class DataGridColumn(val key: String, val judul: String, val bobot: Float, val alignKhusus: DataGridAlign? = null, val tipe: DataGridTipe = DataGridTipe.TEKS)

/** The value of a cell: its text, and its number for sorting and totals. */
class DataGridNilai(val teks: String, val angka: Double? = null)

/**
 * The columns, shown columns (the saved layout) and sort of a grid over rows of [T].
 */
class DataGridState<T>(val columns: List<DataGridColumn>, val keyOf: (T) -> String, val nilai: (T, String) -> DataGridNilai) {
    var tampil by mutableStateOf(columns.map { it.key })
    var urutKolom by mutableStateOf<String?>(null)
    var urutNaik by mutableStateOf(true)

    /** The saved layout: the keys of the shown columns, in order; unknown keys are dropped. */
    fun applyTataLetak(tataLetak: String?) {
        val keys = tataLetak?.split(',')?.filter { k -> columns.any { it.key == k } }
        if (!keys.isNullOrEmpty()) tampil = keys
    }

    fun encodeTataLetak(): String = tampil.joinToString(",")

    fun terurut(items: List<T>): List<T> {
        val k = urutKolom ?: return items
        val kunci = compareBy<T>({ nilai(it, k).angka }, { nilai(it, k).teks.lowercase() })
        return items.sortedWith(if (urutNaik) kunci else kunci.reversed())
    }
}

/**
 * A desktop grid: a header that sorts on click (when [bisaUrut]), the rows, an action column and,
 * for [kolomTotal], a totals row. A click on a row selects it.
 */
@Composable
fun <T> DesktopDataGrid(
    state: DataGridState<T>,
    items: List<T>,
    modifier: Modifier,
    bisaUrut: Boolean,
    kolomTotal: List<String>,
    padat: Boolean,
    emptyTitle: String,
    emptyHint: String,
    onSelect: (T) -> Unit,
    actions: @Composable (T) -> Unit,
    actionsWidth: Dp,
    cell: @Composable (T, DataGridColumn) -> Unit,
) {
    val kolom = state.tampil.mapNotNull { k -> state.columns.firstOrNull { it.key == k } }
    val rataKanan = { c: DataGridColumn -> if (c.alignKhusus == DataGridAlign.AKHIR) Alignment.CenterEnd else if (c.alignKhusus == DataGridAlign.TENGAH) Alignment.Center else Alignment.CenterStart }
    @Composable
    fun baris(latar: Color, isi: @Composable (DataGridColumn) -> Unit, aksi: @Composable () -> Unit, klik: (() -> Unit)?) {
        Row(
            Modifier.fillMaxWidth().background(latar).then(if (klik != null) Modifier.clickable(onClick = klik) else Modifier)
                .padding(vertical = if (padat) DesktopMetrics.cellPadX / 2 else DesktopMetrics.cellPadX),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            kolom.forEach { c -> Box(Modifier.weight(c.bobot).padding(horizontal = DesktopMetrics.cellPadX), contentAlignment = rataKanan(c)) { isi(c) } }
            Box(Modifier.width(actionsWidth)) { aksi() }
        }
    }
    Column(modifier) {
        baris(MaterialTheme.colorScheme.surfaceVariant, { c ->
            val tanda = if (state.urutKolom == c.key) (if (state.urutNaik) " ▲" else " ▼") else ""
            Text(c.judul + tanda, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.SemiBold,
                modifier = if (bisaUrut) Modifier.clickable {
                    if (state.urutKolom == c.key) state.urutNaik = !state.urutNaik else { state.urutKolom = c.key; state.urutNaik = true }
                } else Modifier)
        }, {}, null)
        if (items.isEmpty()) {
            Column(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(emptyTitle, fontWeight = FontWeight.SemiBold)
                Text(emptyHint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            items(state.terurut(items), key = state.keyOf) { item ->
                baris(Color.Transparent, { c -> cell(item, c) }, { actions(item) }) { onSelect(item) }
                HorizontalDivider()
            }
        }
        if (kolomTotal.isNotEmpty() && items.isNotEmpty()) baris(MaterialTheme.colorScheme.surfaceVariant, { c ->
            if (c.key in kolomTotal) DesktopSelAngka(formatNumber(items.sumOf { state.nilai(it, c.key).angka ?: 0.0 }), tebal = true)
        }, {}, null)
    }
}

/** A number in a grid cell. */
@Composable
fun DesktopSelAngka(teks: String, tebal: Boolean = false, warna: Color = MaterialTheme.colorScheme.onSurface) =
    Text(teks, color = warna, fontSize = DesktopMetrics.fsGrid, fontWeight = if (tebal) FontWeight.Bold else FontWeight.Normal, maxLines = 1)

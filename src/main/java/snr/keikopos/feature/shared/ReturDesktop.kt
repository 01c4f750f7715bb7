/*
 * Shows a generic list of returns in a desktop data grid: the caller passes one getter per field,
 * nilai turns each item and column key into a grid value, and SelRetur draws each cell from that
 * value. The DataGridState loads its saved column layout from AppSettingService when it is
 * created, and it writes the layout back whenever the encoded layout changes. Each row has a
 * single action slot that shows either delete or restore, depending on whether the row is deleted.
 * When the parent controls paging, SinkronHalamanTabel copies the parent's page and page size into
 * the grid state.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.theme.statusRona

/**
 * Grid retur versi desktop di atas [DesktopDataGrid], dengan ikon "Hapus" / "Pulihkan"
 * per baris. Kolom No. Retur · Tanggal · Pihak · Nominal · Metode · Bank ·
 * Faktur Potong · Oleh · Status (AKTIF/DELETED). Tata letak kolom diurus
 * [DataGridState] dan disimpan persisten lewat [AppSettingService].
 *
 * Ukuran ikon aksi memakai [DesktopMetrics.ctlHSm].
 */
@Composable
fun <T> ReturDesktopGrid(
    /** Kunci tata letak kolom yang disimpan per tabel. */
    kunci: String,
    daftar: List<T>,
    /** Label kolom ketiga — pihak transaksi. */
    judulPihak: String,
    idBaris: (T) -> String,
    noTrx: (T) -> String,
    tanggal: (T) -> String?,
    pihak: (T) -> String?,
    nominal: (T) -> Double?,
    metode: (T) -> String?,
    bank: (T) -> String?,
    noFakturPotong: (T) -> String?,
    user: (T) -> String?,
    terhapus: (T) -> Boolean,
    /**
     * Klik ikon "Hapus" pada satu baris.
     * Null ⇒ tanpa ikon hapus.
     */
    onDelete: ((T) -> Unit)?,
    /** Pulihkan baris yang sudah dihapus. Null ⇒ tanpa ikon pulihkan. */
    onUndelete: ((T) -> Unit)?,
    modifier: Modifier = Modifier,
    /** Klik baris ⇒ dipanggil dengan "noTrx" baris tersebut. */
    onExpand: ((String) -> Unit)? = null,
    /** Konten rincian saat baris dibuka. */
    anak: (@Composable (T) -> Unit)? = null,
    /**
     * Total & halaman dikendalikan luar, menggantikan pager
     * internal grid (null ⇒ pager internal).
     */
    totalLuar: Int? = null,
    onHalamanLuar: ((Int) -> Unit)? = null,
    onPerHalamanLuar: ((Int) -> Unit)? = null,
    halamanParam: Int = 1,
    perHalaman: Int = 100,
) {
    // A new settings service is created once per composition and kept across recompositions; it is
    // used both to read and to write the layout key.
    val akhir = remember { AppSettingService() }
    // Kunci penyimpanan tata letak kolom per tabel.
    val kunciTataLetak = "desktop_grid_layout_$kunci"
    // Metode, Bank, Faktur Potong and Oleh start hidden (tampil = false). Status cannot be sorted
    // because it is a derived badge.
    val kolom = listOf(
        DataGridColumn("noTrx", "No. Retur", 1.4f, tipe = DataGridTipe.TEKS),
        DataGridColumn("tanggal", "Tanggal", 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("pihak", judulPihak, 1.6f),
        DataGridColumn("nominal", "Nominal", 1.1f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("metode", "Metode", 1.0f, tampil = false),
        DataGridColumn("bank", "Bank", 1.0f, tampil = false),
        DataGridColumn("noFakturPotong", "Faktur Potong", 1.2f, tampil = false),
        DataGridColumn("user", "Oleh", 0.9f, tampil = false),
        DataGridColumn(
            "status", "Status", 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE,
            bisaDiUrutkan = false
        )
    )

    // Null field values become empty text, so SelRetur can show its own placeholder. Nominal keeps
    // a numeric value next to its text: a null nominal gives the text formatNumber(0.0) and the
    // number 0.0. An unknown key gives empty text.
    fun nilai(item: T, key: String): DataGridNilai = when (key) {
        "noTrx" -> DataGridNilai(noTrx(item))
        "tanggal" -> DataGridNilai(tanggal(item) ?: "")
        "pihak" -> DataGridNilai(pihak(item) ?: "")
        "nominal" -> DataGridNilai(formatNumber(nominal(item) ?: 0.0), nominal(item) ?: 0.0)
        "metode" -> DataGridNilai(metode(item) ?: "")
        "bank" -> DataGridNilai(bank(item) ?: "")
        "noFakturPotong" -> DataGridNilai(noFakturPotong(item) ?: "")
        "user" -> DataGridNilai(user(item) ?: "")
        "status" -> DataGridNilai(if (terhapus(item)) "DELETED" else "AKTIF")
        else -> DataGridNilai("")
    }

    // Built only once, with no remember keys, so the saved layout is read and applied a single
    // time, when the state is created. The lambdas and columns it captures are the ones from the
    // first composition.
    val state = remember {
        DataGridState(kolom, idBaris, { item, key -> nilai(item, key) })
            .apply { applyTataLetak(akhir.getItem(kunciTataLetak)) }
    }
    // The layout is encoded again on every recomposition. The effect below restarts only when the
    // encoded string differs from the last one.
    val tataLetakTersimpan = state.encodeTataLetak()
    LaunchedEffect(tataLetakTersimpan) {
        // runCatching discards any failure from setItem, so a failed save leaves the grid
        // unaffected.
        runCatching { akhir.setItem(kunciTataLetak, tataLetakTersimpan) }
    }
    // Halaman dikendalikan luar: sinkronkan halaman & baris per halaman ke state grid.
    if (onHalamanLuar != null && totalLuar != null) {
        // Syncing runs only when both onHalamanLuar and totalLuar are given; onPerHalamanLuar
        // alone does not turn it on.
        SinkronHalamanTabel(state, halaman = halamanParam, perHalaman = perHalaman)
    }
    // Remembered against onExpand and noTrx, so the row-click lambda stays the same until one of
    // them changes. A click does nothing when onExpand is null.
    val barisKlik: (T) -> Unit = remember(onExpand, noTrx) { { item: T -> onExpand?.invoke(noTrx(item)) } }
    // The grid shows a total only for the nominal column, and rows use the same height as the
    // action icons.
    DesktopDataGrid(
        state = state,
        data = daftar,
        modifier = modifier,
        true,
        tampilkanTotal = listOf("nominal"),
        aksi = { item ->
            // Hapus ⇔ Undo (satu slot, bergantian).
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A deleted row offers only restore, and an active row offers only delete. If the
                // matching callback is null, the slot is left empty.
                if (terhapus(item)) {
                    onUndelete?.let {
                        // onClick is remembered per callback and item, so each row keeps a stable
                        // lambda across recompositions.
                        CustomIconButton(
                            icon = Icons.Default.Restore,
                            onClick = remember(it, item) { { it(item) } },
                            contentDescription = "Pulihkan",
                            tint = MaterialTheme.colorScheme.primary,
                            tooltipText = "Batalkan penghapusan retur ini",
                            size = DesktopMetrics.ctlHSm,
                        )
                    }
                } else {
                    onDelete?.let {
                        CustomIconButton(
                            icon = Icons.Default.Delete,
                            onClick = remember(it, item) { { it(item) } },
                            contentDescription = "Hapus",
                            tint = MaterialTheme.colorScheme.error,
                            tooltipText = "Hapus retur ini (masih bisa dipulihkan)",
                            size = DesktopMetrics.ctlHSm,
                        )
                    }
                }
            }
        }, onExpand = barisKlik, detail = anak,
        kosongJudul = "Belum ada data retur",
        tinggiBaris = DesktopMetrics.ctlHSm,
        totalLuar = totalLuar, onHalamanLuar = onHalamanLuar, onPerHalamanLuar = onPerHalamanLuar,
    ) { item, kol ->
        SelRetur(nilai(item, kol.key), terhapus(item), kol)
    }
}

/** Isi sel retur: baris terhapus berwarna merah; status berbadge; tanggal diformat. */
@Composable
private fun SelRetur(nilai: DataGridNilai, terhapus: Boolean, kolom: DataGridColumn) {
    // teks is the text already prepared by nilai, so blank here means the source field was null or
    // empty.
    val teks = nilai.teks
    val warnaSel = MaterialTheme.colorScheme.onSurface
    val sekunder = MaterialTheme.colorScheme.onSurfaceVariant
    val merah = MaterialTheme.colorScheme.error
    // Blank dates and the optional columns show a dash, and a blank pihak shows "UMUM". On deleted
    // rows, pihak and noTrx turn red. Nominal and any other key fall through to the right-aligned
    // number cell.
    when (kolom.key) {
        "status" -> {
            // Only the ink colour from statusRona is used for the badge.
            val rona = statusRona(teks)
            // The tooltip depends on terhapus rather than on the badge text.
            BadgeBox(
                teks,
                rona.ink,
                keterangan = if (terhapus) "Retur ini sudah dihapus (bisa dipulihkan)" else "Retur aktif"
            )
        }

        "tanggal" -> Text(
            if (teks.isBlank()) "—" else formatDateTimeString(teks),
            color = sekunder, fontSize = DesktopMetrics.fsGrid, maxLines = 1
        )

        "metode", "bank", "noFakturPotong", "user" ->
            Text(
                teks.ifBlank { "—" }, color = sekunder,
                fontSize = DesktopMetrics.fsGrid, maxLines = 1
            )

        "pihak" -> Text(
            teks.ifBlank { "UMUM" },
            color = if (terhapus) merah else warnaSel, fontWeight = FontWeight.Medium,
            fontSize = DesktopMetrics.fsGrid, maxLines = 1
        )

        "noTrx" -> Text(
            teks, color = if (terhapus) merah else MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold, fontSize = DesktopMetrics.fsGrid
        )

        else -> DesktopSelAngka(
            teks.ifBlank { "—" },
            rataKanan = true, color = warnaSel
        )
    }
}

/**
 * Copies a page and page size controlled from outside into a DataGridState, running again only
 * when either value changes.
 */
@Composable
fun SinkronHalamanTabel(
    state: DataGridState<*>,
    halaman: Int,
    perHalaman: Int,
) {
    LaunchedEffect(halaman, perHalaman) {
        // The page size is applied first, so the page jump that follows happens under the new
        // size.
        if (state.perHalaman != perHalaman) state.setBarisPerHalaman(perHalaman)
        // Each setter is called only when the value differs, so a state that is already in sync is
        // left untouched.
        if (state.halaman != halaman) state.pindahKeHalaman(halaman, Int.MAX_VALUE)
    }
}

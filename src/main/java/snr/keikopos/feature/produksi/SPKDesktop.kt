/*
 * Renders the production order (SPK) list as a desktop data grid and builds a per-row action menu
 * whose entries depend on each order's status and production type. SpkDesktopGrid loads a
 * partner-id-to-name map once, then creates a DataGridState that pulls raw sort values from
 * nilaiSpk and restores the column layout saved for this device. Cell content goes through SelSpk,
 * which reuses nilaiSpk's text before styling it. MenuAksiSpk turns the status, type, shipping
 * date, finished quantity and sisaJasaSpk result into a list of labelled actions that call back
 * into the caller's handlers. The grid writes its layout back to settings whenever the encoded
 * layout changes.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.AssignmentReturn
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.statusRona

/**
 * Grid desktop untuk **daftar SPK (Production Order)**: No.SPK, tanggal, kode produk,
 * tipe In-house/Titip, rekanan, tanggal kirim, qty rencana & selesai, **HPP bahan**,
 * **fee rekanan**, **sisa jasa**, **biaya produksi**, status dan user.
 * Aksi per baris lewat ikon ⋮ ([MenuAksiSpk]).
 * Tata letak grid tersimpan ke [AppSettingService] (perangkat ini saja).
 */
@Composable
fun SpkDesktopGrid(
    daftar: List<ProductionOrderEntity>,
    modifier: Modifier = Modifier,
    onEdit: (ProductionOrderEntity) -> Unit,
    onBahan: (ProductionOrderEntity) -> Unit,
    onMulai: (ProductionOrderEntity) -> Unit,
    onOverhead: (ProductionOrderEntity) -> Unit,
    onSelesai: (ProductionOrderEntity) -> Unit,
    onBatal: (ProductionOrderEntity) -> Unit,
    onKirim: (ProductionOrderEntity) -> Unit,
    onTerima: (ProductionOrderEntity) -> Unit,
    onBayar: (ProductionOrderEntity) -> Unit,
    onTutup: (ProductionOrderEntity) -> Unit,
    onCetak: (ProductionOrderEntity) -> Unit,
    onRetur: (ProductionOrderEntity) -> Unit,
    onRiwayat: (ProductionOrderEntity, String) -> Unit,
) {
    // Settings store that is remembered across recompositions, so the grid does not create a new
    // service on each redraw.
    val simpanan = remember { AppSettingService() }
    // Fixed settings key for the layout, so every SPK grid on this device shares one saved layout.
    val kunciTataLetak = "desktop_grid_layout_spk"

    // Map rekananId -> nama, dimuat sekali saat grid tampil.
    var petaRekanan by remember { mutableStateOf(emptyMap<String, String>()) }
    // Keyed on Unit, so the partner names load only once per time the grid enters composition, and
    // they are not reloaded when daftar changes.
    LaunchedEffect(Unit) {
        // If the lookup throws, the map stays empty, so the rekanan column shows "—" for every row
        // instead of failing the screen.
        petaRekanan = runCatching { DatabaseHelper.sumberDataProduksi.namaRekananPerId() }
            .getOrDefault(emptyMap())
    }

    // The grid state is created once, and the saved layout is applied only at that moment; later
    // changes to the setting are not read back.
    val state = remember {
        // The row id falls back to noSpk when id is blank, so orders that have not been saved yet
        // still get a key.
        DataGridState<ProductionOrderEntity>(
            kolom = kolomSpk(),
            idBaris = { if (it.id.isBlank()) it.noSpk else it.id },
            nilai = { baris, key -> nilaiSpk(baris, key, petaRekanan) },
        ).also { it.applyTataLetak(simpanan.getItem(kunciTataLetak)) }
    }
    // Tata letak disimpan tiap kali berubah.
    val tataLetak = state.encodeTataLetak()
    // The effect is keyed on the encoded layout string, so a write happens only when the encoding
    // actually changes; write errors are swallowed.
    LaunchedEffect(tataLetak) { runCatching { simpanan.setItem(kunciTataLetak, tataLetak) } }

    // Sorting uses the state's nilai lambda, while drawing uses sel, and both read the same
    // nilaiSpk values.
    DesktopDataGrid(
        state = state,
        data = daftar,
        modifier = modifier,
        kosongJudul = "Belum ada SPK",
        kosongPesan = "SPK yang dibuat akan muncul di sini, lengkap dengan status & biayanya.",
        aksi = { baris ->
            MenuAksiSpk(
                item = baris,
                onEdit = onEdit,
                onBahan = onBahan,
                onMulai = onMulai,
                onOverhead = onOverhead,
                onSelesai = onSelesai,
                onBatal = onBatal,
                onKirim = onKirim,
                onTerima = onTerima,
                onBayar = onBayar,
                onTutup = onTutup,
                onCetak = onCetak,
                onRetur = onRetur,
                onRiwayat = onRiwayat,
            )
        },
        sel = { baris, kolom -> SelSpk(baris, kolom, petaRekanan) },
    )
}

/** Definisi kolom grid SPK. */
private fun kolomSpk(): List<DataGridColumn> = listOf(
    DataGridColumn("status", "Status", 0.9f, DataGridAlign.TENGAH, DataGridTipe.BADGE, bisaDiatur = false),
    DataGridColumn("noSpk", "No. SPK", 1.3f, tipe = DataGridTipe.TEKS),
    DataGridColumn("tipe", "Tipe", 0.8f, DataGridAlign.TENGAH, bisaDiatur = false),
    DataGridColumn("kodeProduk", "Kode Produk", 1.3f),
    DataGridColumn("qtyRencana", "Rencana", 0.9f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
    DataGridColumn("qtySelesai", "Selesai", 0.9f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
    DataGridColumn("rekanan", "Rekanan", 1.4f),
    DataGridColumn("tglKirim", "Tgl Kirim", 1.1f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("hppBahan", "HPP Bahan", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA, tampil = false),
    DataGridColumn("feeRekanan", "Fee Rekanan", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA, tampil = false),
    DataGridColumn("sisaJasa", "Sisa Jasa", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
    DataGridColumn("biayaProduksi", "Biaya Produksi", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA, tampil = false),
    DataGridColumn("tanggal", "Dibuat", 1f, tipe = DataGridTipe.TANGGAL, tampil = false),
    DataGridColumn("user", "Oleh", 0.9f, tampil = false),
)

/** Sisa fee yang belum dibayarkan ke rekanan — fee dikurangi jasa yang sudah dibayar & klaim, minimal 0. */
fun sisaJasaSpk(item: ProductionOrderEntity): Double =
    (item.feeRekanan - item.jasaDibayar - item.klaimRekanan).coerceAtLeast(0.0)

/** Nilai per baris (non-composable): teks mentah + angka untuk sort. */
private fun nilaiSpk(
    item: ProductionOrderEntity,
    key: String,
    petaRekanan: Map<String, String>,
): DataGridNilai = when (key) {
    "noSpk" -> DataGridNilai(item.noSpk)
    "tanggal" -> DataGridNilai(item.tanggal ?: "")
    "kodeProduk" -> DataGridNilai(item.kodeProduk)
    "qtyRencana" -> DataGridNilai(formatNumber(item.qtyRencana), angka = item.qtyRencana)
    "qtySelesai" -> DataGridNilai(formatNumber(item.qtySelesai), angka = item.qtySelesai)
    "status" -> DataGridNilai(item.status)
    "tipe" -> DataGridNilai(if (item.tipeProduksi == "TITIP") "TITIP" else "IN-HOUSE")
    "rekanan" -> DataGridNilai(item.rekananId?.let { petaRekanan[it] }?.takeIf { it.isNotBlank() } ?: "")
    "tglKirim" -> DataGridNilai(item.tglKirim ?: "")
    "hppBahan" -> DataGridNilai(formatNumber(item.hppBahan), angka = item.hppBahan)
    "feeRekanan" -> DataGridNilai(formatNumber(item.feeRekanan), angka = item.feeRekanan)
    "sisaJasa" -> DataGridNilai(
        formatNumber(sisaJasaSpk(item)),
        angka = sisaJasaSpk(item),
    )
    "biayaProduksi" -> DataGridNilai(formatNumber(item.biayaProduksi), angka = item.biayaProduksi)
    "user" -> DataGridNilai(item.userId ?: "")
    else -> DataGridNilai("")
}

/**
 * Konten sel grid SPK: badge status/tipe, teks berwarna, dan sel angka lewat [DesktopSelAngka].
 */
@Composable
private fun SelSpk(
    item: ProductionOrderEntity,
    kolom: DataGridColumn,
    petaRekanan: Map<String, String>,
) {
    // Computing the value once here keeps the displayed text the same as the text used for
    // sorting.
    val nilai = nilaiSpk(item, kolom.key, petaRekanan)
    // Each column key picks its own renderer; any key without a branch falls through to the
    // numeric-style cell at the end.
    when (kolom.key) {
        "status" -> {
            // Only the ink color from the status palette is used, passed to BadgeBox as its
            // background.
            val rona = statusRona(item.status)
            // Tooltip text for the badge; any status outside these four gets the generic "Status
            // SPK." text.
            val keterangan = when (item.status) {
                "OPEN" -> "Baru dibuat, belum dikerjakan. Untuk SPK titip, bahan boleh diisi sejak status ini."
                "IN_PROGRESS" -> "Sedang dikerjakan / barang sedang di rekanan."
                "COMPLETED" -> "Selesai — semua hasil sudah diterima dan SPK sudah ditutup."
                "CANCELLED" -> "Dibatalkan — bahan/roll sudah dikembalikan ke gudang."
                else -> "Status SPK."
            }
            // The raw status code itself is shown as the badge label.
            BadgeBox(item.status, rona.ink, keterangan = keterangan)
        }
        "tipe" -> {
            // Same TITIP test as nilaiSpk, so every other value, including null, is treated as
            // in-house.
            if (item.tipeProduksi == "TITIP") {
                // TITIP rows get a tertiary-colored badge with an explanation, which marks
                // consignment production.
                BadgeBox(
                    text = "TITIP",
                    backgroundColor = MaterialTheme.colorScheme.tertiary,
                    keterangan = "Produksi dititipkan ke rekanan (maklon) — bahan keluar memakai Nota Titip.",
                )
            } else {
                // In-house rows show a dash instead of a badge, so only TITIP rows stand out.
                Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = DesktopMetrics.fsGrid)
            }
        }
        "noSpk" -> Text(
            nilai.teks, color = MaterialTheme.colorScheme.primary, fontSize = DesktopMetrics.fsGrid,
            fontWeight = FontWeight.SemiBold, // identitas → primary
        )
        "rekanan" -> Text(
            nilai.teks.ifBlank { "—" }, color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = DesktopMetrics.fsGrid, maxLines = 1,
        )
        "kodeProduk" -> Text(
            nilai.teks.ifBlank { "—" }, color = MaterialTheme.colorScheme.onSurface,
            fontSize = DesktopMetrics.fsGrid, maxLines = 1,
        )
        "tanggal", "tglKirim" -> {
            // Dates are stored as strings; a blank value shows "—" instead of being passed to
            // formatDateTimeString.
            val tgl = if (nilai.teks.isBlank()) "—" else formatDateTimeString(nilai.teks)
            // Dates are limited to one line, so long formatted values do not make the row taller.
            Text(
                tgl,
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = DesktopMetrics.fsGrid, maxLines = 1,
            )
        }
        else -> {
            // Blank text, such as a missing user id, is shown as a dash.
            val teks = nilai.teks.ifBlank { "—" }
            // The color is picked from the column key and, for sisaJasa, from the numeric value.
            val colorSel = when {
                // An unpaid partner balance is shown in the error color; a null number counts as
                // 0, so it stays neutral. Example: fee 500000, paid 300000, claim 0 gives 200000,
                // shown in red.
                kolom.key == "sisaJasa" && (nilai.angka ?: 0.0) > 0 -> MaterialTheme.colorScheme.error
                // Finished quantity uses the stronger onSurface color and bold text, so it stands
                // out from planned quantity.
                kolom.key == "qtySelesai" -> MaterialTheme.colorScheme.onSurface
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            // Every remaining key (quantities, money columns and user) goes through
            // DesktopSelAngka.
            DesktopSelAngka(teks, color = colorSel, bold = kolom.key == "qtySelesai")
        }
    }
}

/**
 * Menu aksi per-baris (⋮). Hanya item yang relevan untuk status & tipe SPK ini.
 */
@Composable
fun MenuAksiSpk(
    item: ProductionOrderEntity,
    onEdit: (ProductionOrderEntity) -> Unit,
    onBahan: (ProductionOrderEntity) -> Unit,
    onMulai: (ProductionOrderEntity) -> Unit,
    onOverhead: (ProductionOrderEntity) -> Unit,
    onSelesai: (ProductionOrderEntity) -> Unit,
    onBatal: (ProductionOrderEntity) -> Unit,
    onKirim: (ProductionOrderEntity) -> Unit,
    onTerima: (ProductionOrderEntity) -> Unit,
    onBayar: (ProductionOrderEntity) -> Unit,
    onTutup: (ProductionOrderEntity) -> Unit,
    onCetak: (ProductionOrderEntity) -> Unit,
    onRetur: (ProductionOrderEntity) -> Unit,
    onRiwayat: (ProductionOrderEntity, String) -> Unit,
) {
    // Local holder that pairs a menu label and icon with the closure run on click.
    data class Aksi(val label: String, val ikon: ImageVector, val jalan: () -> Unit)

    // A cancelled TITIP order counts as non-titip, so none of the partner actions below appear for
    // it.
    val titip = item.tipeProduksi == "TITIP" && item.status != "CANCELLED"
    // A null or blank tglKirim means the goods have not been sent to the partner yet.
    val sudahKirim = !item.tglKirim.isNullOrBlank()
    // Any finished quantity above zero enables the close, return and receipt-history actions.
    val adaHasil = item.qtySelesai > 0
    // Floored at 0 by sisaJasaSpk, so an overpaid partner still reads as settled.
    val sisaJasa = sisaJasaSpk(item)
    // Only OPEN and IN_PROGRESS orders can be edited, have their materials changed or be
    // cancelled.
    val aktif = item.status == "OPEN" || item.status == "IN_PROGRESS"

    // The order of the add calls is the order of the menu. Example: a TITIP order, IN_PROGRESS,
    // already sent, no results yet, sisaJasa 200000, gives 9 items: edit, materials, overhead,
    // resend, receive, print, pay, full history, cancel.
    val aksi = buildList {
        if (aktif) {
            add(Aksi("Ubah data SPK", Icons.Default.Edit) { onEdit(item) })
            add(Aksi("Kelola bahan / roll", Icons.Default.Inventory) { onBahan(item) })
        }
        // Starting production is offered only from OPEN.
        if (item.status == "OPEN") add(Aksi("Mulai produksi", Icons.Default.PlayArrow) { onMulai(item) })
        // Overhead costs can be added only while the order is in progress.
        if (item.status == "IN_PROGRESS") {
            add(Aksi("Biaya overhead", Icons.Default.AttachMoney) { onOverhead(item) })
            // TITIP orders are never marked done here; they finish through receiving results or
            // closing.
            if (!titip) add(Aksi("Tandai selesai", Icons.Default.CheckCircle) { onSelesai(item) })
        }
        // Partner workflow actions, which appear for TITIP orders in any status except cancelled,
        // including COMPLETED.
        if (titip) {
            // The same onKirim handler is used whether the goods are being sent for the first time
            // or sent again.
            add(Aksi(if (sudahKirim) "Kirim ulang ke rekanan" else "Kirim ke rekanan", Icons.AutoMirrored.Filled.Send) {
                onKirim(item)
            })
            // Receiving and printing require that the goods were sent first.
            if (sudahKirim) {
                add(Aksi("Terima hasil (boleh bertahap)", Icons.Default.Download) { onTerima(item) })
                add(Aksi("Cetak Nota Titip / Surat Jalan", Icons.Default.Print) { onCetak(item) })
            }
            // Payment stays available even when nothing is owed; only the label changes to the
            // settlement wording.
            add(Aksi(if (sisaJasa > 0) "Bayar rekanan" else "Pelunasan jasa rekanan", Icons.Default.Payments) {
                onBayar(item)
            })
            // Closing and returns need received results and an order that is not already
            // COMPLETED.
            if (adaHasil && item.status != "COMPLETED") {
                add(Aksi("Tutup SPK (rekanan berhenti)", Icons.Default.CheckCircle) { onTutup(item) })
                add(Aksi("Retur / klaim barang reject", Icons.AutoMirrored.Filled.AssignmentReturn) { onRetur(item) })
            }
            // The history mode string is "TERIMA" once results exist; otherwise it is "SEMUA", and
            // only after the goods have been sent.
            if (adaHasil) add(Aksi("Riwayat penerimaan (koreksi)", Icons.AutoMirrored.Filled.ListAlt) { onRiwayat(item, "TERIMA") })
            else if (sudahKirim) add(Aksi("Riwayat lengkap", Icons.Default.History) { onRiwayat(item, "SEMUA") })
        }
        // Cancel is added last, so it is always the final menu entry.
        if (aktif) add(Aksi("Batalkan SPK", Icons.Default.Cancel) { onBatal(item) })
    }

    // Each row keeps its own open or closed flag, so opening one row's menu does not affect the
    // others.
    var buka by remember { mutableStateOf(false) }
    Box {
        // The button is shown even when the action list is empty, for example a cancelled in-house
        // order, and the tooltip count then reads 0.
        CustomIconButton(
            icon = Icons.Default.MoreVert, onClick = { buka = true },
            contentDescription = "Aksi SPK ${item.noSpk}", tint = MaterialTheme.colorScheme.onSurfaceVariant,
            size = DesktopMetrics.ctlHSm,
            tooltipText = "Aksi SPK ini (${aksi.size}): ubah, bahan, kirim, terima, bayar, tutup…",
        )
        // The menu is anchored inside the Box, so it drops down from this row's button.
        DropdownMenu(expanded = buka, onDismissRequest = { buka = false }) {
            // On click, the menu closes before the action runs, so an action that opens a dialog
            // does not leave the menu open behind it.
            aksi.forEach { a ->
                DropdownMenuItem(
                    text = { Text(a.label, style = MaterialTheme.typography.bodySmall) },
                    onClick = { buka = false; a.jalan() },
                    leadingIcon = {
                        Icon(a.ikon, null, Modifier.size(DesktopMetrics.iconSm), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    },
                )
            }
        }
    }
}

/*
 * Shows the desktop history grids for supplier debt payments (hutang) and customer receivable
 * payments (piutang) through one generic grid that reads each row only through accessor lambdas.
 * The two public composables turn model fields and an invoice or sale-note lookup map into those
 * lambdas, then pass them to PelunasanDesktopGrid. PelunasanDesktopGrid defines the columns and
 * builds a DataGridState, whose value extractor drives sorting and the footer totals. It stores
 * the grid layout in AppSettingService under a key per grid, and renders cells, row actions and an
 * expandable detail panel through DesktopDataGrid. A second set of Any-typed helpers builds cell
 * values, action buttons and a badge-based detail panel from the same kind of accessors.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Undo
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.data.AppSettingService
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
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.theme.Error
import snr.keikopos.theme.OnSurface
import snr.keikopos.theme.OnSurfaceVariant
import snr.keikopos.theme.Sage
import snr.keikopos.theme.Terracotta
import snr.keikopos.theme.statusRona

// Debt-settlement grid: hands the debt list, its per-row accessors and the
// purchase invoice lookup to the shared desktop grid.
@Composable
fun PelunasanHutangDesktopGrid(
    daftar: List<HutangModel>,
    faktur: Map<String, BeliHeadModel>,
    onDelete: (HutangModel) -> Unit,
    onUndelete: (HutangModel) -> Unit,
    modifier: Modifier = Modifier,
    totalLuar: Int? = null,
    onHalamanLuar: ((Int) -> Unit)? = null,
    onPerHalamanLuar: ((Int) -> Unit)? = null,
    halamanParam: Int = 1,
    perHalaman: Int = 100
) {
    // Every argument is positional, so reordering these lambdas binds them to different
    // parameters. The purchase invoice of a payment is found under the payment's id, as
    // petaFakturHutang keys it, and only for a payment that names one (beliId).
    PelunasanDesktopGrid(
        "pelunasan_hutang",
        daftar,
        { hutangKunci(it).orEmpty() },
        { hutangNoTrx(it).orEmpty() },
        { hutangTanggal(it).orEmpty() },
        { it.idUrut().orEmpty() },
        { it.namaUrut().orEmpty() },
        // Row values looked up from the original purchase invoice
        { it.adaFaktur() },
        { it.noTrxFaktur(faktur).orEmpty() },
        { it.sisaFakturDokumen(faktur) ?: 0.0 },
        { it.totalFaktur(faktur) ?: 0.0 },
        { it.jTempoFaktur(faktur).orEmpty() },
        { it.tanggalFaktur(faktur).orEmpty() },
        { it.bayarDokumen() ?: 0.0 },
        { it.kasPelunasan() ?: 0.0 },
        { it.bankPelunasan() ?: 0.0 },
        { it.bankDokumen().orEmpty() },
        { it.metodeHutang().orEmpty() },
        { it.noBGHutang().orEmpty() },
        { it.keteranganHutang().orEmpty() },
        { it.userHutang().orEmpty() },
        { it.terhapusHutang() },
        "Supplier",
        "Faktur",
        "Faktur asal tidak ditemukan",
        onDelete, onUndelete, modifier, totalLuar,
        onHalamanLuar, onPerHalamanLuar, halamanParam, perHalaman
    )
}

// Receivable repayment grid: wires the column accessors for PiutangModel and passes them on to the desktop grid.
@Composable
fun PelunasanPiutangDesktopGrid(
    daftar: List<PiutangModel>,
    nota: Map<String, JualHeadModel>,
    onDelete: (PiutangModel) -> Unit,
    onUndelete: (PiutangModel) -> Unit,
    modifier: Modifier = Modifier,
    totalLuar: Int? = null,
    onHalamanLuar: ((Int) -> Unit)? = null,
    onPerHalamanLuar: ((Int) -> Unit)? = null,
    halamanParam: Int = 1,
    perHalaman: Int = 100
) {
    // The sale invoice of a payment is found under the payment's id, as petaFakturPiutang keys
    // it, and only for a payment that names one (jualId).
    PelunasanDesktopGrid(
        kunci = "penerimaan_piutang",
        daftar = daftar,
        idBaris = { it.idUrut().orEmpty() },
        noTrx = { it.noTrxPiutang().orEmpty() },
        tanggal = { it.tanggalPiutang().orEmpty() },
        pihakKode = { it.kodePiutang().orEmpty() },
        pihakNama = { it.namaPiutang().orEmpty() },
        punyaTautanDokumen = { it.adaFaktur() },
        dokumenNo = { it.noTrxFaktur(nota).orEmpty() },
        dokumenSisa = { it.sisaFakturDokumen(nota) ?: 0.0 },
        dokumenTotal = { it.totalFaktur(nota) ?: 0.0 },
        dokumenTempo = { it.jTempoFaktur(nota).orEmpty() },
        dokumenTanggal = { it.tanggalFaktur(nota).orEmpty() },
        bayar = { it.bayarDokumen() ?: 0.0 },
        tunai = { it.kasPelunasan() ?: 0.0 },
        nonTunai = { it.bankPelunasan() ?: 0.0 },
        bank = { it.bankDokumen().orEmpty() },
        metode = { it.metodePiutang().orEmpty() },
        noBG = { it.noBGPiutang().orEmpty() },
        keterangan = { it.keteranganPiutang().orEmpty() },
        user = { it.userPiutang().orEmpty() },
        terhapus = { it.terhapusPiutang() },
        judulPihak = "Customer",
        judulDokumen = "Nota",
        judulKosongDokumen = "Nota asal tidak ditemukan",
        onDelete = onDelete,
        onUndelete = onUndelete,
        modifier = modifier,
        totalLuar = totalLuar,
        onHalamanLuar = onHalamanLuar,
        onPerHalamanLuar = onPerHalamanLuar,
        halamanParam = halamanParam,
        perHalaman = perHalaman
    )
}

/**
 * Generic grid behind both wrappers; T is never inspected, every value comes from an accessor
 * lambda. Columns, the remembered DataGridState and the saved layout all hang off kunci, so each
 * caller must pass a distinct kunci to keep its own layout. judulPihak, judulDokumen and
 * judulKosongDokumen are the only texts that differ between the debt and the receivable screen.
 */
@Composable
private fun <T> PelunasanDesktopGrid(
    kunci: String,
    daftar: List<T>,
    idBaris: (T) -> String,
    // Potongan-potongan baris
    noTrx: (T) -> String,
    tanggal: (T) -> String,
    pihakKode: (T) -> String,
    pihakNama: (T) -> String,
    // Dokumen yang ditautkan ke pembayaran
    punyaTautanDokumen: (T) -> Boolean,
    dokumenNo: (T) -> String,
    dokumenSisa: (T) -> Double,
    dokumenTotal: (T) -> Double,
    dokumenTempo: (T) -> String,
    dokumenTanggal: (T) -> String,
    // Rincian pembayaran
    bayar: (T) -> Double,
    tunai: (T) -> Double,
    nonTunai: (T) -> Double,
    bank: (T) -> String,
    metode: (T) -> String,
    // No referensi — nomor BG/transfer.
    noBG: (T) -> String,
    keterangan: (T) -> String,
    user: (T) -> String,
    // Baris sudah dihapus? Yang terhapus dapat tombol pulihkan.
    terhapus: (T) -> Boolean,
    // Judul kolom pihak.
    judulPihak: String,
    judulDokumen: String,
    judulKosongDokumen: String,

    onDelete: (T) -> Unit,
    onUndelete: (T) -> Unit,
    modifier: Modifier = Modifier,
    // Mode paging di luar grid.
    totalLuar: Int? = null,
    onHalamanLuar: ((Int) -> Unit)? = null,
    onPerHalamanLuar: ((Int) -> Unit)? = null,
    halamanParam: Int = 1,
    perHalaman: Int = 100,
) {
    // One settings service per composition of this grid; the same instance loads the saved layout
    // when the state is built and stores it again whenever the encoded layout changes.
    val simpanan = remember { AppSettingService() }
    // The setting name is derived from kunci, e.g. kunci "pelunasan_hutang" gives
    // "desktop_grid_layout_pelunasan_hutang", so the debt and receivable grids keep separate
    // layouts.
    val kunciTataLetak = "desktop_grid_layout_$kunci"
    // These ids must match the keys in the value extractor above and in the cell switch below. An
    // id missing there sorts and renders as an empty string. The amounts are wide enough to show
    // "Rp 12.500.000" whole on a 1400 px window.
    val kolom = listOf(
        DataGridColumn("status", "Status", lebarFleksibel = 0.6f, align = DataGridAlign.TENGAH,
            tipe = DataGridTipe.BADGE, bisaDiUrutkan = false),
        DataGridColumn("noTrx", "No. Transaksi", lebarFleksibel = 1.2f, tipe = DataGridTipe.TEKS),
        DataGridColumn("tanggal", "Tanggal", lebarFleksibel = 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("pihak", judulPihak, lebarFleksibel = 1.2f),
        DataGridColumn("dokumen", judulDokumen, lebarFleksibel = 1.1f),
        DataGridColumn("dokumenSisa", "Sisa $judulDokumen", lebarFleksibel = 1.4f,
            align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("bayar", "Dibayar", lebarFleksibel = 1.4f,
            align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("tunai", "Tunai", lebarFleksibel = 1.4f,
            align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, bisaDiatur = false),
        DataGridColumn("nonTunai", "Non-Tunai", lebarFleksibel = 1.4f,
            align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, bisaDiatur = false),
        DataGridColumn("metode", "Metode", lebarFleksibel = 0.8f, align = DataGridAlign.TENGAH),
        DataGridColumn("noBG", "No. BG", lebarFleksibel = 0.8f, bisaDiatur = false),
        DataGridColumn("keterangan", "Keterangan", lebarFleksibel = 1.0f),
        DataGridColumn("user", "Oleh", lebarFleksibel = 0.7f, bisaDiatur = false),
    )
    // Built once per kunci, so the column list and the saved layout are read on first composition;
    // the document accessors are read as they stand now, so the totals follow the invoice lookup
    // once it is loaded. The extractor gives the raw value used for sorting and totals. "status"
    // returns a Boolean, so sorting groups rows by the deleted flag. "pihak" joins code then name,
    // so it sorts by code first. Unknown ids give "".
    val sisaTerkini by rememberUpdatedState(dokumenSisa)
    // Only the remaining balance and the document number go through rememberUpdatedState; every
    // other accessor in the extractor is the one from the composition that created the state. A
    // new extractor case that depends on the invoice lookup must be wrapped the same way, or it
    // keeps reading the first map it saw.
    val dokumenTerkini by rememberUpdatedState(dokumenNo)
    // Keyed on kunci, so the state survives recomposition and is rebuilt, with that grid's saved
    // layout applied, only when kunci changes. Header text changes alone do not rebuild it.
    val state = remember(kunci) {
        // Nilai mentah tiap kolom, dipakai grid untuk urut/total.
        DataGridState(kolom, idBaris = idBaris) { baris, id ->
            when (id) {
                "dokumenSisa" -> sisaTerkini(baris)
                "status" -> terhapus(baris)
                "noTrx" -> noTrx(baris)
                "tanggal" -> tanggal(baris)
                "dokumen" -> dokumenTerkini(baris)
                "bayar" -> bayar(baris)
                "tunai" -> tunai(baris)
                "nonTunai" -> nonTunai(baris)
                "metode" -> metode(baris)
                "noBG" -> noBG(baris)
                "keterangan" -> keterangan(baris)
                "user" -> user(baris)
                "pihak" -> "${pihakKode(baris)} ${pihakNama(baris)}"
                else -> ""
            }
        }.apply { applyTataLetak(simpanan.getItem(kunciTataLetak)) }
    }
    // Encoded on every recomposition; the string is the effect key below, so only an actual change
    // in the encoded layout triggers a write.
    val tataLetak = state.encodeTataLetak()
    // LaunchedEffect also runs when the grid first enters composition, so the layout just loaded
    // is written back once even if nothing changed.
    LaunchedEffect(tataLetak) {
        // A failing write is swallowed; the layout stays in memory and the next change tries to
        // store it again.
        runCatching { simpanan.setItem(kunciTataLetak, tataLetak) }
    }
    // Paging di luar grid: samakan halaman tabel dengan halaman dari luar.
    if (onHalamanLuar != null && totalLuar != null) {
        // Synchronising the table page is only done when the caller supplies both the external
        // total and the page callback; with either missing this call is skipped.
        SinkronHalamanTabel(state, halamanParam, perHalaman)
    }

    // Rows come straight from daftar; sorting and the footer totals for "bayar" and "dokumenSisa"
    // use the extractor values from state, while the sel lambda below only decides how each cell
    // is drawn.
    DesktopDataGrid(
        state = state,
        data = daftar,
        modifier = modifier,
        menyisakanSaldo = true,
        tampilkanTotal = listOf("bayar", "dokumenSisa"),
        kosongJudul = "Tidak ada data histori",
        kosongPesan = "Pembayaran yang dicatat akan muncul di sini, lengkap dengan $judulDokumen asalnya.",
        aksi = { baris ->
            if (terhapus(baris)) IconAksiBaris(Icons.Outlined.Undo, "Pulihkan",
                onClick = { onUndelete(baris) }, warna = Sage)
            else IconAksiBaris(Icons.Outlined.DeleteForever, "Hapus", warna = Error,
                onClick = { onDelete(baris) })
        },
        tinggiBaris = DesktopMetrics.ctlHSm,
        detail = { baris ->
            KodeBadge(dokumenNo(baris).ifBlank { judulKosongDokumen }, warna = Terracotta)
            RowKeterangan("Pihak", pihakNama(baris))
            if (punyaTautanDokumen(baris)) {
                // Linked rows whose invoice is absent from the lookup map still take this branch;
                // the accessors then fall back to "" and 0.0, so the dates are blank and both
                // amounts show the formatted zero.
                RowKeterangan("Tanggal dokumen", dokumenTanggal(baris))
                RowKeterangan("Jatuh tempo", dokumenTempo(baris))
                Spacer(Modifier.height(6.dp))
                RowKeterangan("Total dokumen", formatRp(dokumenTotal(baris)))
                // Anything above 0.000001 counts as still owed (Terracotta); 0.0000005 or less,
                // including the 0.0 fallback, is shown as settled in Sage.
                RowKeterangan("Sisa sebelum bayar", formatRp(dokumenSisa(baris)),
                    warna = if (dokumenSisa(baris) > 0.000_001) Terracotta else Sage)
            } else KosongKecilDataGrid("Baris ini tidak menautkan ke $judulDokumen.")
            RowKeterangan("Rekening / bank penerima", bank(baris).ifBlank { "—" })
            RowKeterangan("No. BG / Transfer", noBG(baris).ifBlank { "—" })
        },
        totalLuar = totalLuar,
        onHalamanLuar = onHalamanLuar,
        onPerHalamanLuar = onPerHalamanLuar,
        sel = { baris, kolomSel ->
            when (kolomSel.key) {
                "status" -> {
                    // The extractor returns the Boolean flag for this column, while the cell shows
                    // "Batal" in Error for deleted rows and "Aktif" in Sage otherwise.
                    val hapus = terhapus(baris)
                    DataGridCell(if (hapus) "Batal" else "Aktif", color = if (hapus) Error else Sage, bold = true)
                }

                "dokumenSisa" -> {
                    // Same threshold as the detail panel: a balance of 0.0 or 0.0000005 is drawn
                    // in the normal text colour, anything larger in Terracotta.
                    val sisa = dokumenSisa(baris)
                    DataGridCell(
                        formatRp(sisa),
                        color = if (sisa <= 0.000_001) OnSurface else Terracotta, bold = true
                    )
                }

                "noTrx" -> DataGridCell(noTrx(baris), bold = true)
                "tanggal" -> DataGridCell(tanggal(baris))
                "dokumen" -> DataGridCell(dokumenNo(baris).ifBlank { "—" })
                "bayar" -> DataGridCell(formatRp(bayar(baris)), bold = true)
                "tunai" -> {
                    // Only a strictly positive cash amount is formatted; 0.0, a negative value or
                    // the 0.0 fallback for null shows "—" in the muted colour.
                    val v = tunai(baris)
                    DataGridCell(if (v > 0) formatRp(v) else "—", color = if (v > 0) OnSurface else OnSurfaceVariant)
                }

                "nonTunai" -> {
                    // Same rule as the cash column, applied to the non-cash part of the payment.
                    val v = nonTunai(baris)
                    DataGridCell(if (v > 0) formatRp(v) else "—", color = if (v > 0) OnSurface else OnSurfaceVariant)
                }

                "metode" -> DataGridCell(metode(baris).ifBlank { "—" })
                "noBG" -> DataGridCell(
                    noBG(baris).ifBlank { "—" },
                    color = if (noBG(baris).isBlank()) OnSurfaceVariant else OnSurface)

                "keterangan" -> DataGridCell(keterangan(baris).ifBlank { "—" }, color = OnSurfaceVariant)
                "user" -> DataGridCell(user(baris).ifBlank { "—" })
                "pihak" -> DataGridCell(pihakKode(baris),
                    sub = pihakNama(baris).takeIf { it.isNotBlank() })

                else -> DataGridCell("")
            }
        },
    )
}

/**
 * Draws one cell from a ready DataGridNilai and the row's deleted flag, choosing font weight,
 * colour and formatter by column key; the value itself is built by pelunasanDesktopGridNilai.
 */
@Composable
private fun SelPelunasan(nilai: DataGridNilai, terhapus: Boolean, kolom: DataGridColumn) {
    val cs = MaterialTheme.colorScheme
    val s = DesktopMetrics.fsGrid
    // Keys not matched below fall through to the numeric renderer, which is how "bayar", "tunai"
    // and "nonTunai" are drawn.
    when (kolom.key) {
        "noTrx" -> {
            val w = FontWeight.SemiBold
            // A deleted row's transaction number is coloured with the theme's error colour so it
            // stands out from active rows.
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
                // A blank text means no balance was available (pelunasanDesktopGridNilai gives ""
                // for a null remaining amount); otherwise a positive number is coloured as error,
                // and zero, negative or a missing number take the tertiary colour.
                nilai.teks.isBlank() -> cs.onSurfaceVariant
                (nilai.angka ?: 0.0) > 0.0 -> cs.error
                else -> cs.tertiary
            }
        )
        "status" -> {
            // nilai.teks is "DELETED" or "AKTIF" as produced by pelunasanDesktopGridNilai, and
            // statusRona picks the badge colour from that text.
            val rona = statusRona(nilai.teks)
            BadgeBox(
                text = nilai.teks,
                backgroundColor = rona.ink,
                keterangan = if (terhapus) "Transaksi ini sudah dihapus (bisa dipulihkan)" else "Transaksi aktif"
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

/**
 * Builds the display value of one column for one row from the accessor lambdas; crossinline lets
 * them be passed on although the function is inline. Nullable results become "", and amount
 * columns carry a formatted text plus the number, with 0.0 in place of null.
 */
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
    // Evaluated once before the key is matched, so the remaining-balance accessor runs for every
    // column, not only for "dokumenSisa".
    val sisa = dokumenSisa(item)
    return when (key) {
        "noTrx" -> DataGridNilai(noTrx(item))
        "tanggal" -> DataGridNilai(tanggal(item) ?: "")
        "pihak" -> {
            val k = pihakKode(item)
            val n = pihakNama(item)
            // The separator is added only when both parts are present: code "S01" and name "Toko"
            // give "S01 — Toko", a blank code gives just "Toko", and both blank give "".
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
 * Row key for the debt grid: the payment id, or its transaction number when the id is blank.
 */
private fun hutangKunci(it: HutangModel): String? = it.id.ifBlank { it.noTrx }

private fun hutangNoTrx(it: HutangModel): String? = it.noTrx

private fun hutangTanggal(it: HutangModel): String? = it.tanggal

// Composable cell and row helpers of the payment settlement grid, and the forwarding
// functions that re-run those composables with the same arguments.
@Composable
private fun PelunasanDesktopGridAksi(
    terhapus: (Any) -> Boolean,
    onUndelete: (Any) -> Unit,
    onDelete: (Any) -> Unit,
    item: Any
) {
    // One action button per row: deleted rows get Restore (primary colour) and the rest get Delete
    // (error colour), each with a tooltip saying what the click does.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        if (terhapus(item)) CustomIconButton(
            icon = Icons.Default.Restore, onClick = { onUndelete(item) },
            contentDescription = "Pulihkan", tint = MaterialTheme.colorScheme.primary, size = DesktopMetrics.ctlHSm,
            tooltipText = "Batalkan penghapusan transaksi ini"
        )
        else CustomIconButton(
            icon = Icons.Default.Delete, onClick = { onDelete(item) },
            contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, size = DesktopMetrics.ctlHSm,
            tooltipText = "Hapus transaksi ini (masih bisa dipulihkan)"
        )
    }
}

/**
 * Reads every detail field of one row through its accessor and passes the results to
 * RincianPelunasanAnak, which decides what to show for missing values.
 */
@Composable
private fun PelunasanDesktopGridRincian(
    dokumenNo: (Any) -> String?,
    pihakNama: (Any) -> String,
    judulDokumen: String,
    judulKosongDokumen: String,
    punyaTautanDokumen: (Any) -> Boolean,
    dokumenTanggal: (Any) -> String,
    dokumenTempo: (Any) -> String?,
    dokumenTotal: (Any) -> Double?,
    dokumenSisa: (Any) -> Double?,
    bank: (Any) -> String?,
    noBG: (Any) -> String?,
    item: Any
) {
    // Argument order matches RincianPelunasanAnak's parameters one to one; several neighbours are
    // nullable Strings, so a swap would still compile.
    RincianPelunasanAnak(
        dokumenNo(item), pihakNama(item),
        judulDokumen, judulKosongDokumen, punyaTautanDokumen(item),
        dokumenTanggal(item), dokumenTempo(item),
        dokumenTotal(item), dokumenSisa(item), bank(item), noBG(item)
    )
}

/**
 * Draws one grid cell by first building the column's DataGridNilai and then rendering it with
 * SelPelunasan, both driven by the same accessor lambdas.
 */
@Composable
private fun PelunasanDesktopGridSel(
    terhapus: (Any) -> Boolean,
    dokumenSisa: (Any) -> Double?,
    noTrx: (Any) -> String,
    tanggal: (Any) -> String,
    dokumenNo: (Any) -> String?,
    bayar: (Any) -> Double?,
    tunai: (Any) -> Double?,
    nonTunai: (Any) -> Double?,
    metode: (Any) -> String?,
    noBG: (Any) -> String?,
    keterangan: (Any) -> String?,
    user: (Any) -> String,
    pihakKode: (Any) -> String?,
    pihakNama: (Any) -> String?,
    item: Any,
    k: DataGridColumn
) {
    // k.key picks which column's value is built. terhapus(item) is evaluated again for
    // SelPelunasan's deleted styling.
    SelPelunasan(
        pelunasanDesktopGridNilai(
            item, k.key, noTrx, tanggal, dokumenNo, bayar, tunai, nonTunai,
            dokumenSisa, metode, noBG, keterangan, user, pihakKode, pihakNama, terhapus
        ),
        terhapus(item), k
    )
}

/**
 * Type-erased (Any) forwarder to PelunasanDesktopGrid. Because its paging callbacks are
 * non-nullable, whether the grid syncs its page from outside depends only on whether totalLuar is
 * null.
 */
@Composable
private fun PelunasanDesktopGridUlang(
    kunci: String,
    daftar: List<Any>,
    idBaris: (Any) -> String,
    noTrx: (Any) -> String,
    tanggal: (Any) -> String,
    pihakKode: (Any) -> String,
    pihakNama: (Any) -> String,
    punyaTautanDokumen: (Any) -> Boolean,
    dokumenNo: (Any) -> String,
    dokumenSisa: (Any) -> Double,
    dokumenTotal: (Any) -> Double,
    dokumenTempo: (Any) -> String,
    dokumenTanggal: (Any) -> String,
    bayar: (Any) -> Double,
    tunai: (Any) -> Double,
    nonTunai: (Any) -> Double,
    bank: (Any) -> String,
    metode: (Any) -> String,
    noBG: (Any) -> String,
    keterangan: (Any) -> String,
    user: (Any) -> String,
    terhapus: (Any) -> Boolean,
    judulPihak: String,
    judulDokumen: String,
    judulKosongDokumen: String,
    onDelete: (Any) -> Unit,
    onUndelete: (Any) -> Unit,
    modifier: Modifier,
    totalLuar: Int?,
    onHalamanLuar: (Int) -> Unit,
    onPerHalamanLuar: (Int) -> Unit,
    halamanParam: Int,
    perHalaman: Int
) {
    // All 33 arguments are forwarded by position. Many neighbours share a type, for example the
    // (Any) -> String lambdas and halamanParam and perHalaman. A reorder in PelunasanDesktopGrid
    // would therefore compile silently, so this call must track its parameter order exactly.
    PelunasanDesktopGrid(
        kunci, daftar, idBaris, noTrx, tanggal, pihakKode, pihakNama,
        punyaTautanDokumen, dokumenNo, dokumenSisa, dokumenTotal, dokumenTempo, dokumenTanggal,
        bayar, tunai, nonTunai, bank, metode, noBG, keterangan, user,
        terhapus, judulPihak, judulDokumen,
        judulKosongDokumen, onDelete, onUndelete,
        modifier, totalLuar, onHalamanLuar, onPerHalamanLuar, halamanParam, perHalaman
    )
}

// Re-runs RincianPelunasanAnak with the same arguments.
@Composable
private fun RincianPelunasanAnakUlang(
    dokumenNo: String?, namaPihak: String, judulDokumen: String, judulKosongDokumen: String,
    punyaTautanDokumen: Boolean, tanggalDokumen: String, jatuhTempo: String?,
    total: Double?, sisa: Double?, bank: String?, noBG: String?
) = RincianPelunasanAnak(
    dokumenNo, namaPihak, judulDokumen, judulKosongDokumen, punyaTautanDokumen,
    tanggalDokumen, jatuhTempo, total, sisa, bank, noBG
)

/**
 * Plain forwarder with the same three arguments; the drawing itself is done by SelPelunasan.
 */
@Composable
private fun SelPelunasanUlang(nilai: DataGridNilai, terhapus: Boolean, kolom: DataGridColumn) =
    SelPelunasan(nilai, terhapus, kolom)

// Column value accessors for the hutang and piutang payment grids.
// The linked document (faktur / nota) is looked up by the payment id, and only
// when the payment has a purchase or sale reference.

private fun HutangModel.idUrut(): String? =
    this.supplier

/**
 * Together with idUrut, gives the supplier code and supplier name that the debt grid uses for its
 * party column.
 */
private fun HutangModel.namaUrut(): String? =
    this.namaSupplier

/**
 * Linked means beliId is not null; an empty beliId still counts as linked, and the detail panel
 * then reports the missing invoice.
 */
private fun HutangModel.adaFaktur(): Boolean =
    this.beliId != null

/**
 * The map is keyed by the payment's own id, not by beliId; the result is null when beliId is null
 * or no entry exists under that id.
 */
private fun HutangModel.noTrxFaktur(row: Map<String, BeliHeadModel>): String? =
    this.beliId?.let { row[this.id]?.noTrx }

/**
 * Null here becomes 0.0 at the call site, so a missing invoice and a fully settled one show the
 * same balance in the grid.
 */
private fun HutangModel.sisaFakturDokumen(row: Map<String, BeliHeadModel>): Double? =
    this.beliId?.let { row[this.id]?.sisaFaktur }

private fun HutangModel.totalFaktur(row: Map<String, BeliHeadModel>): Double? =
    this.beliId?.let { row[this.id]?.total }

private fun HutangModel.jTempoFaktur(row: Map<String, BeliHeadModel>): String? =
    this.beliId?.let { row[this.id]?.jTempo }

private fun HutangModel.tanggalFaktur(row: Map<String, BeliHeadModel>): String? =
    this.beliId?.let { row[this.id]?.tanggal }

/**
 * Total paid on this payment; the cash and non-cash parts come from the next two accessors.
 */
private fun HutangModel.bayarDokumen(): Double? =
    this.bayar

private fun HutangModel.kasPelunasan(): Double? =
    this.tunai

private fun HutangModel.bankPelunasan(): Double? =
    this.nonTunai

private fun HutangModel.bankDokumen(): String? =
    this.bank

private fun HutangModel.metodeHutang(): String? =
    this.metodeBayar

private fun HutangModel.noBGHutang(): String? =
    this.noBG

private fun HutangModel.keteranganHutang(): String? =
    this.keterangan

/**
 * The user id is shown as recorded, in the "Oleh" column.
 */
private fun HutangModel.userHutang(): String? =
    this.userId

/**
 * The deleted flag decides both the status cell and whether the row offers Undo or Delete.
 */
private fun HutangModel.terhapusHutang(): Boolean =
    this.isDeleted

// Falls back to the transaction number when the id is blank.
private fun PiutangModel.idUrut(): String? =
    this.id.ifBlank { this.noTrx }

/**
 * Unlike the debt grid, the receivable grid uses idUrut as its row key, so this plain noTrx only
 * feeds the transaction column.
 */
private fun PiutangModel.noTrxPiutang(): String? =
    this.noTrx

private fun PiutangModel.tanggalPiutang(): String? =
    this.tanggal

/**
 * Customer code and name fill the party column of the receivable grid.
 */
private fun PiutangModel.kodePiutang(): String? =
    this.customer

private fun PiutangModel.namaPiutang(): String? =
    this.namaCustomer

/**
 * Linked means jualId is not null, so an empty jualId also counts as linked.
 */
private fun PiutangModel.adaFaktur(): Boolean =
    this.jualId != null

/**
 * Looked up under the payment's own id, as in the debt accessors; null when jualId is null or the
 * map has no entry for that id.
 */
private fun PiutangModel.noTrxFaktur(nota: Map<String, JualHeadModel>): String? =
    this.jualId?.let { nota[this.id]?.noTrx }

/**
 * Remaining balance of the linked sale note; the caller turns null into 0.0.
 */
private fun PiutangModel.sisaFakturDokumen(nota: Map<String, JualHeadModel>): Double? =
    this.jualId?.let { nota[this.id]?.sisaFaktur }

private fun PiutangModel.totalFaktur(nota: Map<String, JualHeadModel>): Double? =
    this.jualId?.let { nota[this.id]?.total }

private fun PiutangModel.jTempoFaktur(nota: Map<String, JualHeadModel>): String? =
    this.jualId?.let { nota[this.id]?.jTempo }

private fun PiutangModel.tanggalFaktur(nota: Map<String, JualHeadModel>): String? =
    this.jualId?.let { nota[this.id]?.tanggal }

private fun PiutangModel.bayarDokumen(): Double? =
    this.bayar

private fun PiutangModel.kasPelunasan(): Double? =
    this.tunai

private fun PiutangModel.bankPelunasan(): Double? =
    this.nonTunai

private fun PiutangModel.bankDokumen(): String? =
    this.bank

private fun PiutangModel.metodePiutang(): String? =
    this.metodeBayar

private fun PiutangModel.noBGPiutang(): String? =
    this.noBG

private fun PiutangModel.keteranganPiutang(): String? =
    this.keterangan

private fun PiutangModel.userPiutang(): String? =
    this.userId

/**
 * Drives the "Batal"/"Aktif" status and the choice between the Undo and Delete actions.
 */
private fun PiutangModel.terhapusPiutang(): Boolean =
    this.isDeleted

// This file holds one part of the desktop settlement screen: the composable that
// lays out the details of a child settlement, such as its document, dates, totals,
// remaining balance and bank information.
@Composable
private fun RincianPelunasanAnak(
    dokumenNo: String?, namaPihak: String?,
    judulDokumen: String, judulKosongDokumen: String, punyaTautanDokumen: Boolean,
    tanggalDokumen: String?, jatuhTempo: String?,
    total: Double?, sisa: Double?,
    bank: String?, noBG: String?,
) {
    // Stacks the heading and the badge row vertically with a fixed gap, inset by the grid's cell
    // padding so it lines up with the cells above.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = DesktopMetrics.cellPadX, vertical = DesktopMetrics.chkGap),
        verticalArrangement = Arrangement.spacedBy(DesktopMetrics.chkGap),
        horizontalAlignment = Alignment.Start,
    ) {
        // No document number has two meanings: a linked row whose document is missing shows
        // judulKosongDokumen in the error colour, while an unlinked row shows the neutral
        // "Pelunasan tanpa … (opsional)" line.
        if (dokumenNo.isNullOrBlank()) {
            Text(
                if (punyaTautanDokumen) judulKosongDokumen
                else "Pelunasan tanpa $judulDokumen (opsional)",
                color = if (punyaTautanDokumen) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = DesktopMetrics.fsUi,
            )
        } else {
            // For example judulDokumen "Faktur", dokumenNo "F-001" and namaPihak "Toko" give
            // "Faktur asal — F-001 · Toko"; the party part is dropped when the name is blank.
            Text(
                "$judulDokumen asal — $dokumenNo${if (namaPihak.isNullOrBlank()) "" else " · $namaPihak"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = DesktopMetrics.fsLabel,
                fontWeight = FontWeight.SemiBold,
            )
            // Each badge is added only when its value is present, so a row with no dates, amounts
            // or bank details shows an empty row under the heading.
            Row(
                horizontalArrangement = Arrangement.spacedBy(DesktopMetrics.chkGap),
                verticalAlignment = Alignment.Top,
            ) {
                // Lencana tanggal dokumen asal.
                if (!tanggalDokumen.isNullOrBlank())
                    BadgeBox("Tanggal: ${formatDateTimeString(tanggalDokumen)}",
                        MaterialTheme.colorScheme.primary,
                        keterangan = "Tanggal $judulDokumen asal")
                // Lencana jatuh tempo dokumen asal.
                if (!jatuhTempo.isNullOrBlank())
                    BadgeBox("Jatuh Tempo: ${formatDateTimeString(jatuhTempo)}",
                        MaterialTheme.colorScheme.error,
                        keterangan = "Jatuh tempo $judulDokumen asal")
                // Lencana nilai total dokumen asal.
                if (total != null)
                    BadgeBox("Total: ${formatCurrency(total)}", MaterialTheme.colorScheme.secondary,
                        keterangan = "Total nilai $judulDokumen asal")
                // Lencana nilai sisa: sisa > 0 → error, selain itu → secondary.
                if (sisa != null) {
                    // Any positive balance, however small, takes the error colour here; zero or
                    // negative takes secondary.
                    val warnaSisa =
                        if (sisa > 0) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.secondary
                    BadgeBox("Sisa: ${formatCurrency(sisa)}", warnaSisa,
                        keterangan = "Sisa setelah transaksi ini")
                }
                // Ciri khas transfer/BG pada data asal.
                if (!bank.isNullOrBlank()) BadgeBox("Bank: $bank",
                    MaterialTheme.colorScheme.secondary, keterangan = "Bank pembayaran non-tunai")
                // Blank and null BG numbers are both skipped, the same as the bank badge above.
                if (!noBG.isNullOrBlank()) BadgeBox("BG: $noBG",
                    MaterialTheme.colorScheme.secondary, keterangan = "Nomor bilyet giro")
            }
        }
    }
}

/** A grid cell: the text, bold or in a colour, with a smaller second line when given. */
@Composable
private fun DataGridCell(text: String, color: Color = OnSurface, bold: Boolean = false, sub: String? = null) {
    // The main line stays on one line; the second line is only composed when sub is not null.
    Column {
        // fontWeight null leaves the text style's own weight in place for non-bold cells.
        Text(text, color = color, fontWeight = if (bold) FontWeight.SemiBold else null, fontSize = DesktopMetrics.fsGrid, maxLines = 1)
        sub?.let { Text(it, color = OnSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1) }
    }
}

/**
 * The label serves as both the accessibility description and the tooltip text.
 */
@Composable
private fun IconAksiBaris(icon: ImageVector, label: String, onClick: () -> Unit, warna: Color = MaterialTheme.colorScheme.primary) =
    CustomIconButton(icon, onClick, contentDescription = label, tint = warna, size = DesktopMetrics.ctlHSm, tooltipText = label)

/**
 * Badge with no tooltip text, used for the document number at the top of a row's detail.
 */
@Composable
private fun KodeBadge(text: String, warna: Color) = BadgeBox(text, warna)

/** A label and its value on one line of a row's detail. */
@Composable
private fun RowKeterangan(label: String, value: String, warna: Color = OnSurface) {
    // Label and value get equal weight, so each takes half the width whatever the text length.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, Modifier.weight(1f), color = OnSurfaceVariant, fontSize = DesktopMetrics.fsGrid)
        Text(value, Modifier.weight(1f), color = warna, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.Medium)
    }
}

/**
 * Muted small text, used in the detail panel when a row has no linked document.
 */
@Composable
private fun KosongKecilDataGrid(text: String) = Text(text, color = OnSurfaceVariant, style = MaterialTheme.typography.bodySmall)

/**
 * All amounts in this grid go through formatCurrency, so the currency format is set in one place.
 */
private fun formatRp(nilai: Double) = formatCurrency(nilai)

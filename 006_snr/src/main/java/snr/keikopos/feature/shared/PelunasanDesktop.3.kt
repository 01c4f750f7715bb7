package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Undo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid

/**
 * Payment history grid for any row type. Every field comes through an accessor, and deleted rows
 * offer restore instead of delete.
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
    val simpanan = remember { AppSettingService() }
    // Layout is stored per kunci, so grids given the same kunci share one saved layout.
    val kunciTataLetak = "desktop_grid_layout_$kunci"
    // These ids must match the keys in the value extractor above and in the cell switch below. An
    // id missing there sorts and renders as an empty string.
    val kolom = listOf(
        DataGridColumn("status", "Status", lebarFleksibel = 0.8f, align = DataGridAlign.TENGAH,
            tipe = DataGridTipe.BADGE, bisaDiUrutkan = false),
        DataGridColumn("noTrx", "No. Transaksi", lebarFleksibel = 1.3f, tipe = DataGridTipe.TEKS),
        DataGridColumn("tanggal", "Tanggal", lebarFleksibel = 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("pihak", judulPihak, lebarFleksibel = 1.6f),
        DataGridColumn("dokumen", judulDokumen, lebarFleksibel = 1.3f),
        DataGridColumn("dokumenSisa", "Sisa $judulDokumen", lebarFleksibel = 1.0f,
            align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("bayar", "Dibayar", lebarFleksibel = 1.0f,
            align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("tunai", "Tunai", lebarFleksibel = 0.9f,
            align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, bisaDiatur = false),
        DataGridColumn("nonTunai", "Non-Tunai", lebarFleksibel = 0.9f,
            align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, bisaDiatur = false),
        DataGridColumn("metode", "Metode", lebarFleksibel = 0.9f, align = DataGridAlign.TENGAH),
        DataGridColumn("noBG", "No. BG", lebarFleksibel = 1.0f, bisaDiatur = false),
        DataGridColumn("keterangan", "Keterangan", lebarFleksibel = 1.4f),
        DataGridColumn("user", "Oleh", lebarFleksibel = 0.9f, bisaDiatur = false),
    )
    // Built once with no keys, so the column list, the accessor lambdas and the saved layout are
    // read only on first composition. Later changes to kunci, judulPihak or the accessors do not
    // rebuild it. The extractor gives the raw value used for sorting and totals. "status" returns
    // a Boolean, so sorting groups rows by the deleted flag. "pihak" joins code then name, so it
    // sorts by code first. Unknown ids give "".
    val state = remember {
        // Nilai mentah tiap kolom, dipakai grid untuk urut/total.
        DataGridState(kolom, idBaris = idBaris) { baris, id ->
            when (id) {
                "dokumenSisa" -> dokumenSisa(baris)
                "status" -> terhapus(baris)
                "noTrx" -> noTrx(baris)
                "tanggal" -> tanggal(baris)
                "dokumen" -> dokumenNo(baris)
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
    val tataLetak = state.encodeTataLetak()
    // The layout string is encoded on every recomposition, but the effect restarts only when the
    // string changes, so it is saved only after a real change. A failed save is swallowed, which
    // keeps the grid running and leaves the previously stored layout.
    LaunchedEffect(tataLetak) {
        runCatching { simpanan.setItem(kunciTataLetak, tataLetak) }
    }
    // Paging di luar grid: samakan halaman tabel dengan halaman dari luar.
    if (onHalamanLuar != null && totalLuar != null) {
        // Both the outer total and the page callback must be present. Otherwise the grid pages on
        // its own and halamanParam is ignored.
        SinkronHalamanTabel(state, halamanParam, perHalaman)
    }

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
            else IconAksiBaris(Icons.Outlined.DeleteForever, "Hapus", warnaIcon = Error,
                onClick = { onDelete(baris) })
        },
        tinggiBaris = DesktopMetrics.ctlHSm,
        detail = { baris ->
            KodeBadge(dokumenNo(baris).ifBlank { judulKosongDokumen }, warna = Terracotta)
            RowKeterangan("Pihak", pihakNama(baris))
            if (punyaTautanDokumen(baris)) {
                // Document dates and amounts appear only for linked rows. Unlinked rows get a
                // short placeholder instead.
                RowKeterangan("Tanggal dokumen", dokumenTanggal(baris))
                RowKeterangan("Jatuh tempo", dokumenTempo(baris))
                Spacer(Modifier.height(6.dp))
                RowKeterangan("Total dokumen", formatRp(dokumenTotal(baris)))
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
            when (kolomSel.id) {
                "status" -> {
                    val hapus = terhapus(baris)
                    DataGridCell(if (hapus) "Batal" else "Aktif", color = if (hapus) Error else Sage, bold = true)
                }

                "dokumenSisa" -> {
                    val sisa = dokumenSisa(baris)
                    // Remainders of 0.000_001 or less count as settled, which hides floating-point
                    // residue. For example, 0.0000004 shows in OnSurface instead of Terracotta.
                    // The detail panel uses the same boundary.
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
                    // Zero or negative amounts show "—" in the muted colour.
                    val v = tunai(baris)
                    DataGridCell(if (v > 0) formatRp(v) else "—", color = if (v > 0) OnSurface else OnSurfaceVariant)
                }

                "nonTunai" -> {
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

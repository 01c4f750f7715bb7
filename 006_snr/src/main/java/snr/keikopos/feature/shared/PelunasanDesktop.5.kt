package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai

// Composable cell and row helpers of the payment settlement grid, and the forwarding
// functions that re-run those composables with the same arguments.
@Composable
private fun PelunasanDesktopGridAksi(
    terhapus: (Any) -> Boolean,
    onUndelete: (Any) -> Unit,
    onDelete: (Any) -> Unit,
    item: Any
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Exactly one button per row. A row that terhapus reports as deleted offers only restore,
        // and any other row offers only delete.
        if (terhapus(item)) CustomIconButton(
            icon = Icons.Default.Restore, onClick = { onUndelete(item) },
            contentDescription = "Pulihkan", tint = MaterialTheme.colorScheme.primary, size = DesktopMetrics.ctlHSm,
            helpText = "Batalkan penghapusan transaksi ini"
        )
        else CustomIconButton(
            icon = Icons.Default.Delete, onClick = { onDelete(item) },
            contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, size = DesktopMetrics.ctlHSm,
            helpText = "Hapus transaksi ini (masih bisa dipulihkan)"
        )
    }
}

/**
 * Resolves each lambda against the row item and hands the results to RincianPelunasanAnak.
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
    // Arguments are positional and follow the RincianPelunasanAnak order, so dokumenTempo lands in
    // jatuhTempo. Pairs such as total and sisa, or bank and noBG, share a type, so swapping them
    // still compiles but shows the wrong values.
    RincianPelunasanAnak(
        dokumenNo(item), pihakNama(item),
        judulDokumen, judulKosongDokumen, punyaTautanDokumen(item),
        dokumenTanggal(item), dokumenTempo(item),
        dokumenTotal(item), dokumenSisa(item), bank(item), noBG(item)
    )
}

/**
 * Builds the value of one grid cell for column k from the row item.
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
    // PelunasanDesktopGridNilai takes dokumenSisa before terhapus, unlike this function's own
    // order. k.key picks which column's value is built. terhapus(item) is evaluated again for
    // SelPelunasan's deleted styling.
    SelPelunasan(
        PelunasanDesktopGridNilai(
            dokumenSisa, terhapus, noTrx, tanggal, dokumenNo, bayar, tunai, nonTunai,
            metode, noBG, keterangan, user, pihakKode, pihakNama, item, k.key
        ),
        terhapus(item), k
    )
}

@Composable
private fun PelunasanDesktopGridUlang(
    kunci: String,
    daftar: List<Any>,
    idBaris: (Any) -> String,
    noTrx: (Any) -> String,
    tanggal: (Any) -> String,
    pihakKode: (Any) -> String?,
    pihakNama: (Any) -> String,
    punyaTautanDokumen: (Any) -> Boolean,
    dokumenNo: (Any) -> String?,
    dokumenSisa: (Any) -> Double?,
    dokumenTotal: (Any) -> Double?,
    dokumenTempo: (Any) -> String?,
    dokumenTanggal: (Any) -> String,
    bayar: (Any) -> Double?,
    tunai: (Any) -> Double?,
    nonTunai: (Any) -> Double?,
    bank: (Any) -> String?,
    metode: (Any) -> String?,
    noBG: (Any) -> String?,
    keterangan: (Any) -> String?,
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
    // (Any) -> String? lambdas and halamanParam and perHalaman. A reorder in PelunasanDesktopGrid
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
 * Forwards to SelPelunasan with the arguments unchanged.
 */
@Composable
private fun SelPelunasanUlang(nilai: DataGridNilai, terhapus: Boolean, kolom: DataGridColumn) =
    SelPelunasan(nilai, terhapus, kolom)

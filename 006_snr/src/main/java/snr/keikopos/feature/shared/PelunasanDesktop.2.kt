package snr.keikopos.feature.shared

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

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
    // Every note, date, customer and total column comes from looking up jual_head in nota. A blank
    // jual_head shows "-", while a set one with no match shows "Nota asal tidak ditemukan", which
    // keeps unlinked rows apart from rows whose note is missing. A missing or blank customer name
    // becomes "-". A null outlet shows as 0, and payment type 2 with a blank bank number reads "2
    // (-)".
    PelunasanDesktopGrid(
        entityName = "penerimaan_piutang",
        daftar = daftar,
        pelunasanId = { it.pelunasan_id },
        outlet = { it.outlet ?: 0 },
        jenisPembayaranRef = { "${it.jenis_pembayaran ?: 0} (${it.no_bank_pembayaran.ifBlank { "-" }})" },
        keterangan = { it.keterangan },
        deleted = { it.deleted },
        hasDelta = { it.has_delta },
        noteRef = { piutang ->
            nota[piutang.jual_head]?.let { "${it.nomor_nota} (asal)" }
                ?: if (!piutang.jual_head.isNullOrBlank()) "Nota asal tidak ditemukan" else "-"
        },
        noteTanggalRef = { nota[it.jual_head]?.tanggal },
        customerRef = {
            nota[it.jual_head]?.nama_pelanggan?.ifBlank { "-" } ?: "-"
        },
        customerIdRef = { nota[it.jual_head]?.pelanggan },
        noteTotalRef = { nota[it.jual_head]?.total },
        catatan = { it.catatan },
        totalLunas = { it.total_lunas },
        totalLunasAsal = { it.total_lunas_asal },
        totalDelta = { it.total_delta },
        createdOn = { it.created_on },
        createDeviceId = { it.create_device_id },
        modifiedBy = { it.modified_by },
        modifiedOn = { it.modified_on },
        modifyDeviceId = { it.modify_device_id },
        detailTitle = "Customer",
        noteColumnLabel = "Nota",
        fallbackNoteValue = "Nota asal tidak ditemukan",
        onDelete = onDelete,
        onUndelete = onUndelete,
        modifier = modifier,
        totalLuar = totalLuar,
        onHalamanLuar = onHalamanLuar,
        onPerHalamanLuar = onPerHalamanLuar,
        halamanParam = halamanParam,
        perHalamanParam = perHalaman
    )
}

package snr.keikopos.feature.shared

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel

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
    // parameters. When h.faktur has no key in faktur, the supplier shows "-", the invoice number
    // falls back to h.faktur itself, date and total are null, and the found flag is false. A row
    // counts as settled only when status equals "LUNAS" exactly.
    PelunasanDesktopGrid(
        "pelunasan_hutang",
        daftar,
        { it.nomor },
        { it.tanggal },
        { it.status },
        { it.deleted },
        { it.total },
        { it.tunai },
        // Row values looked up from the original purchase invoice
        { h -> faktur[h.faktur]?.supplier ?: "-" },
        { h -> faktur[h.faktur]?.nofaktur ?: h.faktur },
        { h -> faktur[h.faktur]?.tanggal },
        { h -> faktur[h.faktur]?.total },
        { h -> faktur.containsKey(h.faktur) },
        { it.carabayar },
        { it.rekening },
        { it.shif },
        { it.status == "LUNAS" },
        { it.keterangan },
        { it.user },
        { it.jam },
        { it.bayar },
        { it.sisa },
        "Supplier",
        "Faktur",
        "Faktur asal tidak ditemukan",
        onDelete, onUndelete, modifier, totalLuar,
        onHalamanLuar, onPerHalamanLuar, halamanParam, perHalaman
    )
}

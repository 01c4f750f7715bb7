/*
 * Joins debt and receivable history entries to their invoice heads, returning maps keyed by each
 * entry's id. Each function indexes invoices by id once, then keeps only entries whose link id is
 * set and found in that index.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

/** Peta riwayat hutang → faktur beli terkait (berdasarkan beliId). */
fun petaFakturHutang(
    riwayat: List<HutangModel>,
    faktur: List<BeliHeadModel>
): Map<String, BeliHeadModel> {
    if (riwayat.isEmpty() || faktur.isEmpty()) return emptyMap()
    // If two invoices share an id, associateBy keeps the last one.
    val byId = faktur.associateBy { it.id }
    return riwayat.mapNotNull { item ->
        val beliId = item.beliId ?: return@mapNotNull null
        byId[beliId]?.let { item.id to it }
    }.toMap()
}

/** Peta riwayat piutang → faktur jual terkait (berdasarkan jualId). */
fun petaFakturPiutang(
    riwayat: List<PiutangModel>,
    faktur: List<JualHeadModel>
): Map<String, JualHeadModel> {
    if (riwayat.isEmpty() || faktur.isEmpty()) return emptyMap()
    val byId = faktur.associateBy { it.id }
    return riwayat.mapNotNull { item ->
        val jualId = item.jualId ?: return@mapNotNull null
        // Entries with an unmatched jualId are skipped, and a repeated entry id keeps its last
        // pair in toMap.
        byId[jualId]?.let { item.id to it }
    }.toMap()
}

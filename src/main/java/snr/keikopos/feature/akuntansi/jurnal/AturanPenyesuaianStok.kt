/*
 * Builds stock-opname adjustment journal lines, with one balanced debit/credit pair for each
 * difference above 0.01, so the list is empty when both totals are at most 0.01.
 */
package snr.keikopos.feature.akuntansi.jurnal

/**
 * Baris jurnal Penyesuaian Stok dari selisih lebih dan selisih kurang hasil opname.
 */
fun barisPenyesuaianStok(
    totalLebih: Double,
    totalKurang: Double,
    akunPersediaan: String,
    akunPenyesuaian: String
): List<BarisPenyesuaianStok> = buildList {
    // A surplus debits inventory and credits the adjustment account.
    if (totalLebih > 0.01) {
        val ket = "Penyesuaian Stok – Selisih Lebih (Opname)"
        add(BarisPenyesuaianStok(akunPersediaan, totalLebih, 0.0, ket))
        add(BarisPenyesuaianStok(akunPenyesuaian, 0.0, totalLebih, ket))
    }
    // A shortage reverses that pair, debiting the adjustment account and crediting inventory.
    if (totalKurang > 0.01) {
        val ket = "Penyesuaian Stok – Selisih Kurang (Opname)"
        add(BarisPenyesuaianStok(akunPenyesuaian, totalKurang, 0.0, ket))
        add(BarisPenyesuaianStok(akunPersediaan, 0.0, totalKurang, ket))
    }
}

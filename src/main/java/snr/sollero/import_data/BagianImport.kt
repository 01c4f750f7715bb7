/*
 * Enumerates the fixed import sections, each with a readable label naming the data it covers.
 */
package snr.sollero.import_data

/**
 * Bagian-bagian data import.
 */
enum class BagianImport(val label: String) {
    /**
     * Declaration order sets each entry's ordinal.
     */
    MASTER("Master (barang, harga, customer, supplier)"),
    HISTORY("History transaksi (jual, beli, retur, piutang, hutang, opname, sales order)"),
    USERS("User internal"),
    HAK_AKSES("Hak akses per level"),
    PERUSAHAAN("Data perusahaan (PKP, PPN, konversi point)")
}

/*
 * Defines the state a POS sales screen reads and the handler it calls for each user action, with
 * entry and payment amounts kept as raw strings so parsing belongs to the implementation.
 * PenjualanControllerContract adds aliases and shortcuts on top of this contract.
 */
package snr.keikopos.feature.transaksi.penjualan.controller

import snr.keikopos.models.JualDetailModel

interface PenjualanUiController {
    val noTrx: String
    val modeDokumen: PosModeDokumen
    val selectedLokasi: String
    val availableLokasi: List<String>
    val customerKode: String
    val customerNama: String
    val customerSaldo: Double
    val kodeInput: String
    val qtyInput: String
    val hargaInput: String
    /**
     * hitungRingkasanPos counts only the lines here whose isDeleted is 0.
     */
    val cartItems: List<JualDetailModel>
    val metodeBayar: String
    val selectedBank: String
    val availableBanks: List<String>
    val nomorKartu: String
    val cashInput: String
    val cardInput: String
    val discAkhirInput: String
    // Persen charge kartu sebagai teks input.
    val chargePersenInput: String
    val isSaving: Boolean
    val pendingCount: Int
    val ringkasan: PosRingkasanTagihan

    fun onKodeInputChange(value: String)
    fun onQtyInputChange(value: String)
    fun onHargaInputChange(value: String)
    fun onSubmitScanOrKode()
    fun onOpenFindBarang()
    fun onOpenFindCustomer()
    fun onOpenEditItem(index: Int)
    /**
     * Callers pass signed steps: increaseQty and decreaseQty send +1.0 and -1.0, and ubahQty
     * forwards any delta.
     */
    fun onUpdateItemQty(index: Int, delta: Double)
    fun onRemoveItem(index: Int)
    fun onLokasiChange(lokasiBaru: String)
    fun onMetodeBayarChange(metode: String)
    fun onBankChange(bank: String)
    fun onNomorKartuChange(noKartu: String)
    fun onCashInputChange(nominal: String)
    fun onCardInputChange(nominal: String)
    fun onDiscAkhirChange(nominal: String)
    fun onPilihNominalCepat(nominal: Double)
    fun onSimpanDanCetak()
    fun onTahanNota()
    fun onBukaDaftarTahan()
    fun onBukaRiwayat()
    fun onBatalAtauBersihkan()
}

package snr.keikopos.feature.produksi

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

/** A result row of the complete dialog; the quantities as typed. */
data class ResultItem(
    val kodeBarang: String,
    val namaBarang: String = "",
    val varianId: String? = null,
    val qtySelesai: String = "0",
    val qtyGagal: String = "0",
)

/** An overhead cost as the overhead panel lists it. */
data class SPKScreenOverheadItem(val id: String, val nama: String, val biaya: String, val kodeAkunBayar: String, val metodeBayar: String)

/** What the partner payment sheet gives: a down payment (jenis DP) or a fee payment. */
data class BayarRekananResult(
    val tgl: String,
    val jumlah: Double,
    val pph23: Double = 0.0,
    val pphRate: Double = 0.0,
    val jenis: String = "BAYAR",
    val kodeAkun: String = "",
    val metodeBayar: String = "TUNAI",
    val noRef: String = "",
    val keterangan: String = "",
)

/** The share of one received stage: hand-over value, fabric HPP and the bill at the agreed price. */
data class AlokasiTerimaTitip(val nilaiSerah: Double, val hppKain: Double, val tagihanHarga: Double)

/** The digits of a typed amount. */
fun saringDigit(teks: String): String = teks.filter { it.isDigit() }

/** A typed amount ("1.500", "2,5" or "1500"); blank or unreadable is 0. */
fun parseAngka(teks: String): Double =
    teks.trim().let { if (it.count { c -> c == '.' } > 1 || (it.contains('.') && it.contains(',')) || it.matches(Regex("-?\\d{1,3}\\.\\d{3}"))) it.replace(".", "") else it }
        .replace(",", ".").toDoubleOrNull() ?: 0.0

/** The materials of an SPK. */
suspend fun bahanSpk(sumberProduksi: SumberDataProduksi, noSpk: String) = sumberProduksi.bahanSpk(noSpk)

/**
 * Takes the chosen unit (roll) of a material for the SPK and gives its production code; a
 * material without a unit has none.
 */
suspend fun prepareUnitForBahan(
    kodeBarang: String,
    qtyRencana: Double,
    kodeLokasi: String?,
    barangUnitId: String?,
    varianBarangId: String?,
    noBatch: String?,
    isTitip: Boolean,
    namaVendorTitip: String?,
): String? {
    val unitDao = DatabaseHelper.getDatabase().barangUnitDao()
    val unit = barangUnitId?.let { id -> unitDao.selectAll().firstOrNull { it.id == id } } ?: return null
    unitDao.upsert(listOf(unit.copy(status = if (isTitip) "DI_REKANAN" else "DIPAKAI")))
    return unit.kodeProduksi
}

/**
 * What is left when a TITIP SPK closes: the hand-over value and fabric HPP not yet allocated to a
 * received stage, the fee of the received stages and the quantity received.
 */
suspend fun hitungSisaTutupSpk(spk: ProductionOrderEntity): SisaTutupSpk {
    val sumber = DatabaseHelper.sumberDataProduksi
    val hasil = sumber.hasilSpk(spk.noSpk)
    val (sisaSerah, sisaHpp) = hitungKoreksiPenutupTitip(
        sumber.bahanSpk(spk.noSpk).sumOf { it.hargaSerah }, hasil.sumOf { it.nilaiSerah },
        spk.hppBahan, hasil.sumOf { it.hppBahan },
    )
    return SisaTutupSpk(sisaSerah, sisaHpp, hasil.sumOf { it.fee }, hasil.sumOf { it.qty })
}

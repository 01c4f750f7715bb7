package snr.keikopos.feature.master

import snr.keikopos.models.BiayaModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.EDCModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.UsersModel
import snr.keikopos.shared.repository.CustomerRepository

/**
 * Blank or whitespace-only codes are never looked up.
 */
fun kodeMasterBisaDicek(kode: String): Boolean = kode.isNotBlank()

/**
 * Memutuskan hasil pencarian master: [HasilCariMaster.TidakAda] bila kode kosong atau tidak ada hasil,
 * [HasilCariMaster.SudahSesuai] bila hasil pertama sudah [idTerkunci], selain itu [HasilCariMaster.Sisipkan].
 */
internal fun putuskanCariMaster(kode: String, idTerkunci: String?, hasil: List<DicariMaster>): HasilCariMaster =
    when {
        !kodeMasterBisaDicek(kode) -> HasilCariMaster.TidakAda
        hasil.isEmpty() -> HasilCariMaster.TidakAda
        // Only the first result is compared. A matching key later in hasil still gives Sisipkan.
        idTerkunci != null && hasil.first().kunci == idTerkunci -> HasilCariMaster.SudahSesuai
        else -> HasilCariMaster.Sisipkan
    }

/** Memilih satu master dari [daftar] untuk [kode]: cocok pertama dengan kode yang sama, selain itu jatuh ke [idTerkunci]. */
internal fun <T> pilihMasterUntukKode(
    daftar: List<T>,
    kode: String,
    idTerkunci: String?,
    baca: (T) -> DicariMaster,
): T? {
    // Only kode is trimmed, not stored codes, and case is ignored, so " ab1 " matches "AB1".
    val cocokKode = daftar.firstOrNull { baca(it).kode.equals(kode.trim(), ignoreCase = true) }
    // The idTerkunci entry is used only when no code in this list matches.
    return cocokKode ?: idTerkunci?.let { id -> daftar.firstOrNull { baca(it).kunci == id } }
}

/**
 * Mencari master berdasarkan [kode], menelusuri beberapa daftar di [sumber] secara berurutan dan
 * mengembalikan hasil pertama dari [pilihMasterUntukKode].
 */
internal fun <T> masterUntukKode(
    sumber: List<List<T>>,
    kode: String,
    idTerkunci: String?,
    baca: (T) -> DicariMaster,
): T? {
    if (!kodeMasterBisaDicek(kode)) return null
    for (daftar in sumber) {
        // Earlier lists win. An idTerkunci fallback in an earlier list beats a code match in a
        // later one.
        pilihMasterUntukKode(daftar, kode, idTerkunci, baca)?.let { return it }
    }
    return null
}

internal fun customerUntukKode(sumber: List<List<CustomerModel>>, kode: String, idTerkunci: String?) =
    masterUntukKode(sumber, kode, idTerkunci) { DicariMaster(it.kode, it.id) }

/** The live customers of the database with this code. */
internal suspend fun ambilCustomerByKode(repo: CustomerRepository, kode: String): List<CustomerModel> =
    repo.getCustomerList().filter { it.kode.equals(kode, ignoreCase = true) }

internal fun supplierUntukKode(sumber: List<List<SupplierModel>>, kode: String, idTerkunci: String?) =
    masterUntukKode(sumber, kode, idTerkunci) { DicariMaster(it.kode, it.id) }

internal fun jenisUntukKode(listSumber: List<List<JenisModel>>, kode: String, idSekarang: String?) =
    masterUntukKode(listSumber, kode, idSekarang) { DicariMaster(it.kode, it.id) }

internal fun lokasiUntukKode(sumber: List<List<LokasiModel>>, kode: String, idTerkunci: String?) =
    masterUntukKode(sumber, kode, idTerkunci) { DicariMaster(it.kode, it.id) }

internal fun biayaUntukKode(sumber: List<List<BiayaModel>>, kode: String, idTerkunci: String?) =
    masterUntukKode(sumber, kode, idTerkunci) { DicariMaster(it.kode, it.id) }

internal fun edcUntukKode(sumber: List<List<EDCModel>>, kode: String, idTerkunci: String?) =
    masterUntukKode(sumber, kode, idTerkunci) { DicariMaster(it.noAccount, it.id) }

internal fun userUntukKode(segments: List<List<UsersModel>>, kodeScan: String, idSedangDiedit: String?) =
    masterUntukKode(segments, kodeScan, idSedangDiedit) { DicariMaster(it.userId, it.id) }

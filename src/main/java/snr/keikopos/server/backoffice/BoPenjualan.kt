package snr.keikopos.server.backoffice

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.time.LocalDate
import java.util.UUID
import kotlinx.serialization.Serializable
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.gabungSaldoCustomer
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.server.RegistryService
import snr.keikopos.server.dalamTransaksiTulis
import snr.keikopos.shared.hpp.MetodeHpp

/** A sale from the back office, new or an edit of [editNoTrx]. */
@Serializable
data class BoPenjualanSimpanRequest(
    val noTrx: String,
    val items: List<BoItemJual>,
    val editNoTrx: String? = null,
    val sourceNoOrder: String? = null,
    val tanggal: String? = null,
    val sipnap: BoSipnap? = null,
    val discAkhir: Double = 0.0,
    val chargePersen: Double = 0.0,
    val cashInput: Double = 0.0,
    val cardInput: Double = 0.0,
    val pointInput: Double = 0.0,
    val kodeCustomer: String = "000",
    val namaCustomer: String = "UMUM",
    val metode: String = "tunai",
    val selectedBank: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val userId: String? = null,
)

/** A line of a back-office sale: quantity and price per selling unit of [konversi] base units. */
@Serializable
data class BoItemJual(
    val kodeBarang: String,
    val id: String? = null,
    val namaBarang: String? = null,
    val qty: Double? = null,
    val unitQty: Double? = null,
    val konversi: Double? = null,
    val harga: Double? = null,
    val unitHarga: Double? = null,
    val discount: Double = 0.0,
    val satuan: String? = null,
    val satuan2: String? = null,
    val bkp: Int? = null,
    val pointEnabled: Int? = null,
    val lokasi: String? = null,
    val varianId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val unitId: String? = null,
)

/** The patient and doctor of a sale of controlled drugs. */
@Serializable
data class BoSipnap(
    val nikPasien: String,
    val namaPasien: String? = null,
    val alamatPasien: String? = null,
    val namaDokter: String? = null,
    val noSipDokter: String? = null,
    val asalResep: String? = null,
)

internal fun boSekarang(): String = sekarangText()
internal fun boHariIni(): String = LocalDate.now().toString()
internal fun boRound2(d: Double): Double = kotlin.math.round(d * 100.0) / 100.0
internal fun nBo(d: Double?): Double = d ?: 0.0
internal fun uuidNota(): String = UUID.randomUUID().toString()

/** Gives back what the lines of a sale took from their variant, batch and serial unit. */
internal suspend fun kembalikanEfekVarianUnitBatch(db: KeikoDatabase, detail: List<JualDetailEntity>) = efekVarianUnitBatch(db, detail, 1.0)

/** Takes the lines' quantity from their variant and batch, and marks their serial unit sold. */
internal suspend fun terapkanEfekVarianUnitBatch(db: KeikoDatabase, detail: List<JualDetailEntity>) = efekVarianUnitBatch(db, detail, -1.0)

private suspend fun efekVarianUnitBatch(db: KeikoDatabase, detail: List<JualDetailEntity>, arah: Double) {
    val versi = System.currentTimeMillis()
    for (d in detail) {
        val qty = arah * (d.qty ?: 0.0)
        d.varianId?.takeIf { it.isNotBlank() }?.let { db.barangVarianDao().geserStok(it, qty, versi) }
        val kode = d.kodeBarang ?: continue
        d.noBatch?.takeIf { it.isNotBlank() }?.let { db.batchStockDao().geserStok(kode, it, d.lokasi, qty, versi) }
        d.unitId?.takeIf { it.isNotBlank() }?.let { db.barangUnitDao().setStatus(it, if (arah < 0) "TERJUAL" else "TERSEDIA") }
    }
}

/** A customer's unpaid sum and balance, and points, counted again from the customer's live sales. */
internal suspend fun perbaruiPointDanSaldoCustomer(db: KeikoDatabase, email: String, kodeCustomer: String) {
    val c = db.customerDao().selectByKode(kodeCustomer) ?: return
    db.customerDao().upsert(gabungSaldoCustomer(db, c).copy(
        point = db.jualDao().pointCustomer(c.kode),
        rowVersion = System.currentTimeMillis(), isSynced = RegistryService.isSyncedMasukHost(email),
    ))
}

private class SimpanDitolak(val pesan: String) : Exception(pesan)

/**
 * Saves a back-office sale of tenant {email} in one write transaction: a refused sale leaves
 * nothing written. The store settings (SettingToko) give the PPN rate and type and the cost method.
 */
internal suspend fun handleBoPenjualanSimpan(ctx: RoutingContext, registryService: RegistryService) {
    val call = ctx.call
    val email = call.parameters["email"]!!.trim().lowercase()
    val db = tenant(registryService, email)
        ?: return call.respond(HttpStatusCode.NotFound, BoAksiResponse(false, "Database toko tidak ditemukan"))
    val req = call.receive<BoPenjualanSimpanRequest>()
    val setelan = listOf("ppn.persen", "ppn.tipe", "hpp.metode", "point.konversi", "penjualan.wajibSalesOrder", "wajibSalesOrder")
        .mapNotNull { k -> db.settingTokoDao().selectByKode(k)?.nilai?.let { k to it } }.toMap()
    val perusahaan = db.perusahaanDao().selectSemua().firstOrNull()
    val hasil = try {
        db.dalamTransaksiTulis {
            boSimpanResult(
                req, db, setelan, perusahaan, setelan["ppn.persen"]?.toDoubleOrNull() ?: 11.0, setelan["ppn.tipe"] ?: "EXCLUDED",
                req.metode, email, MetodeHpp.dariKode(setelan["hpp.metode"]),
            ).also { (_, galat) -> if (galat != null) throw SimpanDitolak(galat) }
        }.first
    } catch (e: SimpanDitolak) {
        return call.respond(HttpStatusCode.UnprocessableEntity, BoAksiResponse(false, e.pesan))
    }
    call.respond(BoAksiResponse(true, "Nota ${hasil?.noTrx} tersimpan (total ${hasil?.grandTotal})"))
}

/*
 * Records or corrects a back-office stock count for one item at one stock location. The request is
 * checked in order (email, item code, non-negative physical count), then the tenant database and
 * the existing stock row are loaded; each failure sends an error status and returns. If the
 * request names an earlier count, that count's active difference is backed out, and its id and
 * transaction number are reused before opnameTransaction runs.
 */
package snr.keikopos.server.backoffice

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.util.UUID
import snr.keikopos.db.entities.StockOpnameEntity
import snr.keikopos.server.RegistryService
import snr.keikopos.server.dalamTransaksiTulis

/**
 * Simpan/koreksi opname stok dari back-office. Stok sistem = saldo efektif
 * (`stokAkhir - selisihOpnameLama`), `selisih` = fisik − sistem,
 * nilai = selisih × hpp. Penyimpanan dijalankan dalam transaksi tulis.
 */
internal suspend fun handleBoOpnameSave(call: RoutingContext, registryService: RegistryService) {
    val req = call.call.receive<BoOpnameSaveRequest>()
    val email = req.email.trim()
    if (email.isBlank()) {
        call.call.response.status(HttpStatusCode.BadRequest)
        call.call.respond(BoAksiResponse(false, "email wajib diisi"))
        return
    }
    val kode = req.kodeBarang.trim()
    if (kode.isEmpty()) {
        call.call.response.status(HttpStatusCode.BadRequest)
        call.call.respond(BoAksiResponse(false, "kodeBarang wajib diisi"))
        return
    }
    if (req.stokFisik < 0) {
        call.call.response.status(HttpStatusCode.BadRequest)
        call.call.respond(BoAksiResponse(false, "stokFisik tidak boleh negatif"))
        return
    }

    val db = tenant(registryService, email)
    if (db == null) {
        call.call.response.status(HttpStatusCode.NotFound)
        call.call.respond(BoAksiResponse(false, "Database toko tidak ditemukan"))
        return
    }
    val lokasi = lokasiStok(req.lokasi)
    val stokDao = db.stockDao()
    // A count is only accepted for an existing stock row; this handler never creates one.
    val stokLama = stokDao.selectByKodeDanLokasi(kode, lokasi)
    if (stokLama == null) {
        call.call.response.status(HttpStatusCode.NotFound)
        call.call.respond(BoAksiResponse(false, "Baris stok $kode di lokasi $lokasi belum ada — opname hanya untuk barang yang sudah punya stok"))
        return
    }

    // Saldo efektif = stokAkhir − selisih opname lama yang belum dihapus.
    val opnameLamaId = req.id
    // A blank id, a missing id or an unknown id leaves lama null, so the entity gets a fresh UUID
    // and a "BO" plus millisecond transaction number.
    val lama = if (!opnameLamaId.isNullOrBlank()) db.stockOpnameDao().selectById(opnameLamaId) else null
    // A soft-deleted earlier count, or one with a null difference, contributes zero.
    val selisihLama = if (lama != null && lama.isDeleted == 0) lama.selisih ?: 0.0 else 0.0
    // Example: stok 12, an earlier active selisih of +2 and a physical count of 9 give saldoSistem
    // 10 and selisih −1; with hpp 5000, nilaiSelisih is −5000.
    val saldoSistem = stokLama.stok - selisihLama
    val selisih = req.stokFisik - saldoSistem
    val hpp = stokLama.hpp
    val nilaiSelisih = selisih * hpp
    // The lookup includes deleted items, so a deleted product still gets its name; an unknown code
    // leaves namaBarang null.
    val namaBarang = db.barangDao().selectByKodeTermasukTerhapus(kode)?.nama

    // Variant, batch and unit are only carried over from an earlier count; a new count leaves them
    // null.
    val entity = StockOpnameEntity(
        id = lama?.id ?: UUID.randomUUID().toString(),
        noTrx = lama?.noTrx ?: "BO${System.currentTimeMillis()}",
        kodeBarang = kode,
        lokasiStok = lokasi,
        tanggal = req.tanggal?.trim()?.takeIf { it.isNotEmpty() } ?: sekarangText(),
        namaBarang = namaBarang,
        stokSistem = saldoSistem,
        stokFisik = req.stokFisik,
        selisih = selisih,
        hpp = hpp,
        nilaiSelisih = nilaiSelisih,
        keterangan = req.keterangan?.trim()?.takeIf { it.isNotEmpty() },
        operator = "backoffice",
        varianId = lama?.varianId,
        noBatch = lama?.noBatch,
        unitId = lama?.unitId,
        updatedAt = System.currentTimeMillis(),
        isDeleted = 0,
        syncedMasukHost = RegistryService.isSyncedMasukHost(email),
    )
    db.dalamTransaksiTulis { opnameTransaction(entity, db, stokDao) }
    call.call.respond(BoAksiResponse(true, "Opname tersimpan (selisih $selisih)"))
}

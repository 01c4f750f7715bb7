package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.gabungSaldoSupplier
import snr.keikopos.db.dao.pisahkanBasiKoreksiPihak
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.toEntity

/** Handles a supplier push for the tenant named by the `email` path parameter. */
suspend fun RoutingContext.handleSupplierPost(registryService: RegistryService) {
    val email = call.parameters["email"]!!
    // Unknown tenant gets 404 before the body is read.
    val db = registryService.getTenantDb(email) ?: run {
        call.respond(HttpStatusCode.NotFound); return
    }
    if (!requireValidAuth(call, email)) return call.respond(HttpStatusCode.Unauthorized)

    val request = call.receive<SupplierModel>()
    // Wrapped as a one-item list so the batch helpers apply.
    val entityList = listOf(request.toEntity())

    // Pisahkan koreksi basi (entitas yang SAMA paralel) untuk DITOLAK, bukan diterima.
    val (segar, basi) = pisahkanBasiKoreksiPihak(
        db = db, table = "Supplier", incoming = entityList,
        idOf = { it.id }, rowVersionOf = { it.rowVersion },
        loadLatest = { id -> db.supplierDao().selectById(id) }
    )

    // Baris yang bentrok pada "kode" memakai id baris terkunci yang sudah ada.
    val hasil = siapkanEntitiesAmanDenganLaporan(
        db = db, table = "Supplier", incoming = segar,
        conflictConditionOf = { listOf("kode" to it.kode) },
        idOf = { it.id },
        reassign = { incoming, terkunci -> incoming.copy(id = terkunci.id, isDeleted = 0) },
        rowVersionOf = { it.rowVersion }
    )

    // Hitung ulang saldo dari jumlah kiriman, lalu cap rowVersion dan isSynced.
    val sekarang = System.currentTimeMillis()
    for (entity in hasil.diterima) {
        // All rows share one timestamp.
        db.supplierDao().upsert(
            gabungSaldoSupplier(entity).copy(
            rowVersion = sekarang,
            isSynced = RegistryService.isSyncedMasukHost(email))
        )
    }

    // The count covers only accepted rows. The rejected list joins conflict rejections with stale
    // corrections.
    catatPush(db, "Supplier", 1)
    call.respondBatchPush(hasil.diterima.size, hasil.ditolak + basi)
}

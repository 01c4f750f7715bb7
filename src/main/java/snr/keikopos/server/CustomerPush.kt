package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.pisahkanBasiKoreksiPihak
import snr.keikopos.db.dao.gabungSaldoCustomer
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.toEntity

/** Handler POST push Customer.
 *
 *  Menerima daftar Customer dari klien, menyaring baris basi dan konflik,
 *  lalu menyimpan baris yang diterima dengan saldo dihitung ulang dari
 *  nota server (lihat `gabungSaldoCustomer`).
 */
internal suspend fun RoutingContext.customerPush(
    registryService: RegistryService,
) {
    val email = call.parameters["email"]!!
    val tenantDb = registryService.getTenantDb(email)
        ?: return call.respond(HttpStatusCode.NotFound)
    if (!requireValidAuth(call, email)) return call.respond(HttpStatusCode.Unauthorized)

    val models = call.receive<List<CustomerModel>>()
    val entities = models.map { it.toEntity() }

    // Guard rowVersion: pisahkan baris segar dari baris basi.
    val (entitiesSegar, entitiesBasi) = pisahkanBasiKoreksiPihak(
        tenantDb,
        "Customer",
        entities,
        { it.id },
        { it.rowVersion },
        { id -> tenantDb.customerDao().selectById(id) },
    )

    // Pre-validasi kunci unik: konflik jadi diterima|ditolak,
    // 1 baris bermasalah tak meng-abort sisanya.
    val hasil = siapkanEntitiesAmanDenganLaporan(
        tenantDb,
        "Customer",
        entitiesSegar,
        { c -> listOf("kode" to c.kode) },
        { it.id },
        { e, t -> e.copy(id = t.id, rowVersion = 0L, isDeleted = 0) },
        { it.rowVersion },
    )

    // Read the clock once so every accepted row in this batch gets the same rowVersion.
    val now = System.currentTimeMillis()
    for (c in hasil.diterima) {
        // The unpaid sum is counted from the server's sales just before the write (see gabungSaldoCustomer).
        val dao = tenantDb.customerDao()
        val gabungan = gabungSaldoCustomer(tenantDb, c)
        dao.upsert(
            gabungan.copy(
                rowVersion = now,
                isSynced = RegistryService.isSyncedMasukHost(email),
            )
        )
    }

    // The reject list covers both key conflicts and stale rows, so the client gets one report for
    // the whole batch.
    catatPush(tenantDb, "Customer", models.size)
    call.respondBatchPush(
        hasil.diterima.size,
        hasil.ditolak + entitiesBasi,
    )
}

package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.db.dao.gabungSaldoCustomer
import snr.keikopos.db.dao.pisahkanBasiKoreksiPihak
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.toEntity

/**
 * Handler POST push satu customer untuk tenant {email}.
 * Pisahkan baris basi, siapkan entitas yang aman di-upsert, hitung ulang saldo
 * dari nota server, lalu balas dengan laporan batch push.
 */
internal suspend fun RoutingContext.handleCustomerSync(registryService: RegistryService) {
        // Throws if the route has no email parameter.
        val email = call.parameters["email"]!!
        // An unknown tenant gets 404 before the body is read, so nothing is stored.
        val db = registryService.getTenantDb(email) ?: run {
            call.respond(HttpStatusCode.NotFound)
            return
        }
        if (!requireValidAuth(call, email)) return call.respond(HttpStatusCode.Unauthorized)
        val c = call.receive<CustomerModel>().toEntity()
        // Pisahkan baris segar dari baris basi berdasarkan id dan rowVersion;
        // baris basi ikut dilaporkan sebagai ditolak.
        val entitas = listOf(c)
        val (cSegar, basi) = pisahkanBasiKoreksiPihak(
            db,
            table = "Customer",
            incoming = entitas,
            idOf = { it.id },
            rowVersionOf = { it.rowVersion },
            loadLatest = { id -> db.customerDao().selectById(id) },
        )
        // Identitas registry per kolom "kode"; baris yang bentrok dengan baris berkunci
        // mengambil id baris tersebut.
        val hasil = siapkanEntitiesAmanDenganLaporan(
            db,
            "Customer",
            cSegar,
            { listOf("kode" to it.kode) },
            { it.id },
            { e, t -> e.copy(id = t.id, isDeleted = 0) },
            { it.rowVersion },
        )
        // Read once, so every row accepted in this push is stored with the same server-time
        // rowVersion.
        val now = System.currentTimeMillis()
        hasil.diterima.forEach { raw ->
            // Saldo dihitung ulang dari nota server sebelum upsert.
            // The client's rowVersion is replaced here; the stored row carries server time, not
            // the value it sent.
            val preserved = gabungSaldoCustomer(db, raw).copy(
                rowVersion = now,
                isSynced = RegistryService.isSyncedMasukHost(email),
            )
            db.customerDao().upsert(preserved)
        }
        // Rejections from both steps are reported together: stale rows found by
        // pisahkanBasiKoreksiPihak and rows refused during preparation.
        catatPush(db, "Customer", 1)
        call.respondBatchPush(
            acceptedCount = hasil.diterima.size,
            rejected = hasil.ditolak + basi,
        )
    }

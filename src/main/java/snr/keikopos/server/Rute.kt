/*
 * Wires the sync server's HTTP routes in Ktor: each handler under /t/{email} takes the tenant from
 * the path, resolves its database through RegistryService and answers 404 when the tenant is
 * unknown. Routes that check the licence token do so before opening the database. After the
 * customer, supplier and sync pushes, the tenant's e-mail is emitted on the shared flow perubahan.
 * Every open event stream of that tenant turns the emission into a pull signal.
 */
package snr.keikopos.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.response.respondTextWriter
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import snr.keikopos.db.dao.perbaruiSaldoSesudahPush
import snr.keikopos.db.dao.pisahkanBasiKoreksiPihak
import snr.keikopos.db.maintenance.TABEL_SINKRON
import snr.keikopos.db.maintenance.bacaBarisSinkron
import snr.keikopos.db.maintenance.kunciBaris
import snr.keikopos.db.maintenance.kunciSinkron
import snr.keikopos.db.maintenance.tandaTerkirim
import snr.keikopos.db.maintenance.tulisBarisSinkron
import kotlinx.serialization.json.decodeFromJsonElement
import snr.keikopos.db.entities.AksiLogEntity
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.server.backoffice.handleBoOpnameSave
import snr.keikopos.server.backoffice.handleBoPenjualanSimpan

/**
 * ignoreUnknownKeys lets a request carry fields the models do not declare; encodeDefaults writes
 * default-valued fields too, so replies always show every field.
 */
private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** Each tenant whose rows changed here, for the event streams of its clients. */
private val perubahan = MutableSharedFlow<String>(extraBufferCapacity = 64)

/**
 * The route path always holds {email}, so the parameter is present; trimming and lowercasing make
 * it match the registry's keys and the events filter.
 */
private fun RoutingContext.tenantEmail() = call.parameters["email"]!!.trim().lowercase()

/**
 * The sync server's routes. `/` and `/t/{email}` answer whether the server, and the tenant, are
 * there. Per tenant, under `/t/{email}`: customer pushes (`customer-batch`, a
 * list; `customer`, one), `supplier`, the rows of the other synced tables (`sync/<table>`), the
 * catalogue pages (`katalog-halaman`), the pull of what was pushed (GET `sync/customer`,
 * `sync/supplier`, `sync/<table>`: rows from `?sejak=<row version>`), the action logs
 * (`log-aksi`), the event stream (`events`), the back office's sale (`backoffice/penjualan`), the
 * sales that took stock below zero (GET `oversell?batas=`), the last pushes (GET `jejak-push?batas=`)
 * and the OCR settings the devices share (POST `ocr-config`, kept in SettingToko).
 * The back office's stock count posts to `/backoffice/opname` with the tenant in the body.
 */
fun Application.keikoModule(registry: RegistryService) {
    // Every call.receive and call.respond of models and JSON arrays goes through this Json.
    install(ContentNegotiation) { json(json) }
    routing {
        get("/") { call.respondText("KeikoPOS sync server") }
        route("/t/{email}") {
            // tryEmit does not suspend: the emission is dropped when no stream listens, or when
            // slow streams have filled the 64 buffer slots.
            post("customer-batch") { customerPush(registry); perubahan.tryEmit(tenantEmail()) }
            post("customer") { handleCustomerSync(registry); perubahan.tryEmit(tenantEmail()) }
            post("supplier") { handleSupplierPost(registry); perubahan.tryEmit(tenantEmail()) }
            post("katalog-halaman") { InstallRoutesKatalogHalaman(registry)(this) }
            post("backoffice/penjualan") { handleBoPenjualanSimpan(this, registry) }
            // Answers "siap" only when the tenant's token is seeded; the first call also opens the
            // tenant's database.
            get { if (registry.getTenantDb(tenantEmail()) != null) call.respondText("siap") else call.respond(HttpStatusCode.NotFound) }
            get("sync/{tabel}") {
                val email = tenantEmail()
                if (!requireValidAuth(call, email)) return@get call.respond(HttpStatusCode.Unauthorized)
                val db = registry.getTenantDb(email) ?: return@get call.respond(HttpStatusCode.NotFound)
                // A missing or unreadable sejak counts as 0, so ?sejak=abc returns the rows from
                // version 0 on.
                val sejak = call.request.queryParameters["sejak"]?.toLongOrNull() ?: 0L
                // Tables of TABEL_SINKRON go out as raw JSON objects with rowVersion >= sejak, so
                // the row at the version the client gives is sent again.
                when (val tabel = call.parameters["tabel"]!!) {
                    "customer" -> call.respond(db.customerDao().selectAfter(sejak))
                    "supplier" -> call.respond(db.supplierDao().selectAfter(sejak))
                    in TABEL_SINKRON -> call.respond(JsonArray(bacaBarisSinkron(db, tabel, "rowVersion >= ?", sejak)))
                    else -> call.respond(HttpStatusCode.NotFound)
                }
            }
            post("sync/{tabel}") {
                if (!requireValidAuth(call, tenantEmail())) return@post call.respond(HttpStatusCode.Unauthorized)
                val tabel = call.parameters["tabel"]!!
                // An unknown tenant and a table outside TABEL_SINKRON both get 404.
                val db = registry.getTenantDb(tenantEmail())?.takeIf { tabel in TABEL_SINKRON }
                    ?: return@post call.respond(HttpStatusCode.NotFound)
                // tandaTerkirim gives the column that marks a row as sent and its value; cap then
                // stamps both, with the server's clock as rowVersion.
                val (tanda, terkirim) = tandaTerkirim(tabel)
                val cap = mapOf("rowVersion" to JsonPrimitive(System.currentTimeMillis()), tanda to JsonPrimitive(terkirim))
                // Every element must be a JSON object, or jsonObject throws and the push fails.
                val kiriman = call.receive<JsonArray>().map { it.jsonObject }
                // A row edited from an older version than the one stored here is refused, in the same report.
                val (segar, basi) = pisahkanBasiKoreksiPihak(db, tabel, kiriman, { kunciBaris(tabel, it) },
                    { it["rowVersion"]?.jsonPrimitive?.longOrNull ?: 0L }) { bacaBarisSinkron(db, tabel, "${kunciSinkron(tabel)} = ?", it).firstOrNull() }
                // On a key clash the right side of + wins, so cap replaces the client's own
                // values: a row sent with rowVersion 5 is stored with the current time in ms.
                val baris = segar.map { JsonObject(it + cap) }
                // Balances are updated from the rows just written, so the write must come first.
                tulisBarisSinkron(db, tabel, baris)
                perbaruiSaldoSesudahPush(db, tabel, baris)
                // The trail counts every row sent, refused ones included; the reply counts only
                // the stored ones.
                catatPush(db, tabel, kiriman.size)
                call.respondBatchPush(baris.size, basi)
                // Runs after the reply, so the streams signal only once the rows are stored.
                perubahan.tryEmit(tenantEmail())
            }
            get("oversell") {
                val email = tenantEmail()
                if (!requireValidAuth(call, email)) return@get call.respond(HttpStatusCode.Unauthorized)
                val db = registry.getTenantDb(email) ?: return@get call.respond(HttpStatusCode.NotFound)
                // Without a readable batas, at most the 500 newest oversells are sent.
                call.respond(hitungOversell(db, call.request.queryParameters["batas"]?.toIntOrNull() ?: 500))
            }
            get("jejak-push") {
                val email = tenantEmail()
                if (!requireValidAuth(call, email)) return@get call.respond(HttpStatusCode.Unauthorized)
                val db = registry.getTenantDb(email) ?: return@get call.respond(HttpStatusCode.NotFound)
                // Without a readable batas, the 100 last pushes are sent.
                call.respond(db.jejakPushDao().terakhir(call.request.queryParameters["batas"]?.toIntOrNull() ?: 100))
            }
            post("ocr-config") {
                val db = registry.getTenantDb(tenantEmail()) ?: return@post call.respond(HttpStatusCode.NotFound)
                val dao = db.settingTokoDao()
                val nilai = call.receiveText()
                // The raw body becomes the value. An existing ocr_config row keeps its other
                // fields; otherwise one is made with that code. Either way it gets the current
                // time as its version.
                dao.upsert(dao.selectByKode("ocr_config")?.copy(nilai = nilai, rowVersion = System.currentTimeMillis())
                    ?: SettingTokoEntity("ocr_config", "ocr_config", nilai, rowVersion = System.currentTimeMillis()))
                call.respond(HttpStatusCode.OK)
            }
            post("log-aksi") {
                val db = registry.getTenantDb(tenantEmail()) ?: return@post call.respond(HttpStatusCode.NotFound)
                val badan = call.receive<JsonObject>()
                // A body without baris stores nothing; each row is upserted on its own, marked
                // terkirim = 1.
                badan["baris"]?.let { json.decodeFromJsonElement<List<AksiLogEntity>>(it) }.orEmpty()
                    .forEach { db.aksiLogDao().upsert(it.copy(terkirim = 1)) }
                call.respond(HttpStatusCode.OK)
            }
            get("events") {
                val email = tenantEmail()
                // The first comment line, flushed at once, shows the client the stream is open.
                // Each change of this tenant then writes a "data: pull" event. Collecting a
                // SharedFlow never ends, so the stream stays open until writing to it fails.
                call.respondTextWriter(ContentType.Text.EventStream) {
                    write(": ${email}\n\n")
                    flush()
                    perubahan.filter { it == email }.collect {
                        write("data: pull\n\n")
                        flush()
                    }
                }
            }
        }
        // Outside /t/{email}: the stock count names its tenant in the request body.
        post("/backoffice/opname") { handleBoOpnameSave(this, registry) }
    }
}

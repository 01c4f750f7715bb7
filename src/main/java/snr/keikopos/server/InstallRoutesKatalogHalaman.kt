/*
 * Serves one catalog-page request: it checks auth for the email path parameter, finds that
 * tenant's database, parses a KatalogHalamanRequest body, then runs a filtered, paged product
 * query. The distinct product codes on the page drive lookups for stock, variants, batches, units
 * and per-customer-type prices, and supplier codes drive the supplier-name lookup. The total count
 * comes from KatalogHalamanCache, so the count query runs only on a cache miss. Book stock is read
 * only for codes without active variants and is written over both the stock rows and the items
 * before everything goes back in one response.
 */
package snr.keikopos.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.math.max
import snr.keikopos.db.maintenance.bacaStokBukuKodeList
import snr.keikopos.db.maintenance.bacaStokBukuPerLokasi
import snr.keikopos.models.HargaPelangganBaris
import snr.keikopos.models.KatalogHalamanRequest
import snr.keikopos.models.KatalogHalamanResponse
import snr.keikopos.models.toModel
import snr.keikopos.models.toUnitModel
import snr.keikopos.models.toVarianModel
import snr.keikopos.shared.laporan.timpaStokBukuBarisStok
import snr.keikopos.shared.laporan.timpaStokBukuKatalogBarang

/** Satu request → semua data halaman Katalog Barang (daftar, stok, varian, harga, dll). */
class InstallRoutesKatalogHalaman(
    private val registryService: RegistryService,
) {
    suspend operator fun invoke(routingContext: RoutingContext) {
        routingContext.apply {
            val email = call.parameters["email"]!!
            // A failed auth check answers 401 before any database access.
            if (!requireValidAuth(call, email)) {
                call.respond(HttpStatusCode.Unauthorized)
                return@apply
            }

            // Answers 404 when no tenant database exists for the email.
            val db = registryService.getTenantDb(email) ?: run {
                call.respond(HttpStatusCode.NotFound)
                return@apply
            }

            val req = try {
                call.receive<KatalogHalamanRequest>()
            } catch (e: Exception) {
                // The status is set separately because respond is given a plain string, which also
                // carries the parse exception message.
                call.response.status(HttpStatusCode.BadRequest)
                call.respond("Body harus KatalogHalamanRequest: ${e.message}")
                return@apply
            }

            // The limit is clamped to 1..200 (500 becomes 200, 0 becomes 1), and a negative offset
            // becomes 0.
            val batas = req.limit.coerceIn(1, 200).toLong()
            val mulai = max(0, req.offset).toLong()
            val tipe = req.tipeProduk.trim()
            // The query is split on whitespace, blanks are dropped and at most four words are
            // kept. For example, "  kopi  susu " gives w1="kopi", w2="susu", and w3 and w4 become
            // empty strings.
            val kata = req.query.trim().split(Regex("\\s+")).filter { it.isNotBlank() }.take(4)
            val w1 = kata.getOrElse(0) { "" }
            val w2 = kata.getOrElse(1) { "" }
            val w3 = kata.getOrElse(2) { "" }
            val w4 = kata.getOrElse(3) { "" }

            // Jumlah total diambil dari cache bila ada, selain itu dihitung lalu disimpan.
            val kunci = KatalogHalamanCache.kunci(email, tipe, w1, w2, w3, w4)
            // The cache key leaves out limit and offset, so every page of the same filter shares
            // one total.
            val total = KatalogHalamanCache.ambil(kunci) ?: run {
                val hitung = db.barangDao().selectVBarangFilteredCount(w1, w2, w3, w4, tipe)
                KatalogHalamanCache.simpan(kunci, hitung)
                hitung
            }

            val items = db.barangDao().selectVBarangFilteredPaged(w1, w2, w3, w4, tipe, batas, mulai)
            val kodes = items.map { it.kode }.distinct()

            // Every code-based lookup below is skipped when the page is empty.
            val stok = if (kodes.isEmpty()) emptyList() else
                db.stockDao().selectByKodeList(kodes).map { it.toModel() }

            // Only variant rows with isDeleted == 0 mark a code as having variants.
            val kodeVarian = if (kodes.isEmpty()) emptySet() else
                db.barangVarianDao().selectByKodeList(kodes)
                    .filter { it.isDeleted == 0 }
                    .mapNotNull { it.kodeBarang }
                    .toSet()

            // Book stock is read only for codes without active variants, and a null result counts
            // as no book stock.
            val tanpaVarian = kodes.filter { it !in kodeVarian }
            val bukuPerKode = if (kodes.isEmpty()) emptyMap() else
                bacaStokBukuKodeList(db, tanpaVarian) ?: emptyMap()
            // Per-location book stock is loaded only when at least one code has book stock.
            val bukuPerLokasi = if (bukuPerKode.isEmpty()) null else bacaStokBukuPerLokasi(db)

            val stokBuku = timpaStokBukuBarisStok(stok, bukuPerKode, bukuPerLokasi, kodeVarian)
            val itemsBuku = timpaStokBukuKatalogBarang(items, bukuPerKode, kodeVarian)

            // Unlike kodeVarian, this list is not filtered on isDeleted.
            val varian = if (kodes.isEmpty()) emptyList() else
                db.barangVarianDao().selectByKodeList(kodes).map { it.toVarianModel() }

            val batch = if (kodes.isEmpty()) emptyList() else
                db.batchStockDao().selectByKodeList(kodes).map { it.toModel() }

            val unit = if (kodes.isEmpty()) emptyList() else
                db.barangUnitDao().selectByKodeList(kodes).map { it.toUnitModel() }

            // Supplier codes are trimmed, and empty ones are dropped; a supplier with a null nama
            // is listed under its own code.
            val supplierKodes = items.mapNotNull { it.supplier?.trim()?.takeIf { s -> s.isNotEmpty() } }.distinct()
            val supplierNama = if (supplierKodes.isEmpty()) emptyMap() else
                db.supplierDao().selectByKodeList(supplierKodes).associate { it.kode to (it.nama ?: it.kode) }

            // All customer types are mapped from id to name; a price row whose type id is not
            // found keeps the raw id as its label.
            val tipeNama = db.customerTypeDao().selectAllList().associate { it.id to it.nama }
            val hargaPelanggan = if (kodes.isEmpty()) emptyList() else
                db.barangHargaCustomerDao().selectByKodeList(kodes).map {
                    HargaPelangganBaris(it.kodeBarang, tipeNama[it.customerTypeId] ?: it.customerTypeId, it.harga)
                }

            // The product-type list ignores the request filter and is loaded on every call.
            val tipeProduk = db.barangDao().selectDistinctTipeProduk()

            call.respond(
                KatalogHalamanResponse(
                    total = total,
                    items = itemsBuku,
                    tipeProduk = tipeProduk,
                    stok = stokBuku,
                    varian = varian,
                    batch = batch,
                    unit = unit,
                    hargaPelanggan = hargaPelanggan,
                    supplierNama = supplierNama,
                ),
            )
        }
    }
}

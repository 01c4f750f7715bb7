/*
 * Serves every path from one handler that parses the body as a JSON object (an empty one when
 * parsing fails), works under a lock on the server, and always answers HTTP 200 with the outcome
 * in rc, "00" meaning success. An agent must first call /aktivasi, then /verifikasi with the
 * mailed code to get kode_agen and kode_akses; every other path is refused with rc 42 unless both
 * are sent.
 */
package snr.keikopos.services

// Stand-in for the PPOB provider (IAK, "Server Pulsa"), an outside server: an HTTP server on this
// machine that holds a price list and PLN customers, activates an agent by e-mail with a one-time
// code it issues and checks, and records deposit requests, which it never confirms.

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import snr.keikopos.folderData

class ServerPulsa(port: Int = 0) {
    /** A product of the price list; harga is the provider's price to the agent. */
    data class Produk(val kode: String, val nama: String, val brand: String, val tipe: String, val harga: Double)

    data class PelangganPln(val idpel: String, val nama: String, val meter: String, val daya: String)

    /** A deposit request: what the agent asked for and the amount to transfer, unique by its last three digits. */
    data class Deposit(val agen: String, val nominal: Long, val transfer: Long)

    val produk = mutableListOf(
        Produk("s10", "Telkomsel 10.000", "TELKOMSEL", "pulsa", 10_150.0),
        Produk("ax5", "Axis 5 GB / 28 Hari (Bali - Nusa Tenggara Zona 1)", "AXIS", "data", 24_300.0),
        Produk("pln20", "Token PLN 20.000", "PLN", "pln", 20_200.0),
    )
    val pelangganPln = mutableListOf(PelangganPln("12345678901", "BUDI SANTOSO", "56789012345", "R1/1300VA"))
    val deposit = mutableListOf<Deposit>()
    private val otp = mutableMapOf<String, String>()
    private val agen = mutableMapOf<String, String>()
    private val saldo = mutableMapOf<String, Long>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { jawab(it) }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}"

    /** The activation mail sent to [email]: its one-time code, also written to the data folder's "surel" folder. */
    fun surel(email: String): String? = otp[email]

    fun stop() = server.stop(0)

    private fun jawab(ex: HttpExchange) {
        val isi = runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }.getOrDefault(JsonObject(emptyMap()))
        fun teks(kunci: String) = isi[kunci]?.jsonPrimitive?.content.orEmpty()
        val hasil: JsonElement = synchronized(this) {
            val kodeAgen = teks("kode_agen")
            val sah = kodeAgen.isNotEmpty() && agen[kodeAgen] == teks("kode_akses")
            when (ex.requestURI.path) {
                "/aktivasi" -> {
                    val email = teks("email")
                    if (!email.contains('@')) gagal("40", "Email tidak valid")
                    else {
                        val kode = (100_000..999_999).random().toString()
                        otp[email] = kode
                        File(folderData(), "surel").apply { mkdirs() }.resolve("$email.txt").writeText("Kode verifikasi PPOB: $kode\n")
                        buildJsonObject { put("rc", "00"); put("message", "Kode verifikasi dikirim ke $email") }
                    }
                }
                "/verifikasi" -> {
                    val email = teks("email")
                    if (otp[email] == null || otp[email] != teks("otp")) gagal("41", "Kode verifikasi salah")
                    else {
                        otp.remove(email)
                        // Codes run AG1, AG2 and so on as agents verify.
                        val kode = "AG${agen.size + 1}"
                        val akses = java.util.UUID.randomUUID().toString()
                        agen[kode] = akses
                        buildJsonObject { put("rc", "00"); put("kode_agen", kode); put("kode_akses", akses) }
                    }
                }
                else -> if (!sah) gagal("42", "Agen belum aktif") else when (ex.requestURI.path) {
                    "/pricelist" -> buildJsonObject {
                        put("rc", "00")
                        put("pricelist", buildJsonArray {
                            produk.forEach { p ->
                                add(buildJsonObject { put("kode", p.kode); put("nama", p.nama); put("brand", p.brand); put("tipe", p.tipe); put("harga", p.harga) })
                            }
                        })
                    }
                    "/inquiry-pln" -> {
                        val p = pelangganPln.firstOrNull { it.idpel == teks("customer_id") || it.meter == teks("customer_id") }
                        if (p == null) gagal("14", "INCORRECT DESTINATION NUMBER")
                        else buildJsonObject {
                            put("rc", "00")
                            put("iakData", buildJsonObject {
                                put("customer_id", teks("customer_id")); put("subscriber_id", p.idpel); put("meter_no", p.meter)
                                put("name", p.nama); put("segment_power", p.daya)
                            })
                        }
                    }
                    "/deposit" -> {
                        val nominal = teks("nominal").toLongOrNull() ?: 0L
                        if (nominal <= 0) gagal("43", "Nominal tidak valid")
                        else {
                            // With two earlier requests, a nominal of 50000 gets transfer 50102.
                            val d = Deposit(kodeAgen, nominal, nominal + 100 + deposit.size % 900)
                            deposit += d
                            buildJsonObject { put("rc", "00"); put("transfer", d.transfer); put("status", "MENUNGGU") }
                        }
                    }
                    "/saldo" -> buildJsonObject { put("rc", "00"); put("saldo", saldo[kodeAgen] ?: 0L) }
                    else -> gagal("44", "Tidak dikenal")
                }
            }
        }
        val bytes = hasil.toString().encodeToByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun gagal(rc: String, pesan: String) = buildJsonObject { put("rc", rc); put("message", pesan) }

    companion object {
        /** The port of the stand-in the program starts; the setting ppob_server_alamat points at it. */
        const val PORT = 8788

        /** Started once by the program's start and the try launcher. */
        val program by lazy { runCatching { ServerPulsa(PORT) }.getOrNull() }
    }
}

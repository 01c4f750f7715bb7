package snr.keikopos.services

// Stand-in for the OCR provider of the purchase scan (an outside AI service): an HTTP server on this
// machine that reads no pixels. POST /ocr takes a PNG and answers the invoice lines written as text
// in the picture's metadata (a PNG tEXt chunk with keyword "faktur", one line "kode;qty;satuan;hpp"
// each); a picture without one has no lines.

import com.sun.net.httpserver.HttpServer
import java.io.DataInputStream
import java.net.InetSocketAddress

class ServerOcr(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/ocr") { ex ->
            val jawab = teksFaktur(ex.requestBody.readBytes()).toByteArray()
            ex.sendResponseHeaders(200, jawab.size.toLong())
            ex.responseBody.use { it.write(jawab) }
        }
        start()
    }
    val alamat get() = "http://127.0.0.1:${server.address.port}"

    /** The text of the tEXt chunk "faktur" of a PNG, walked chunk by chunk. */
    private fun teksFaktur(png: ByteArray): String {
        val masuk = DataInputStream(png.inputStream().apply { skip(8) })
        while (masuk.available() > 8) {
            val panjang = masuk.readInt()
            val jenis = String(masuk.readNBytes(4), Charsets.ISO_8859_1)
            val isi = masuk.readNBytes(panjang)
            masuk.readInt()
            if (jenis == "tEXt") {
                val nol = isi.indexOf(0)
                if (String(isi, 0, nol, Charsets.ISO_8859_1) == "faktur") return String(isi, nol + 1, isi.size - nol - 1, Charsets.ISO_8859_1)
            }
        }
        return ""
    }

    fun stop() = server.stop(0)

    companion object {
        const val PORT = 8789
        /** Started once by the program's start and the try launcher; the setting ocr_base_url points at it. */
        val program by lazy { runCatching { ServerOcr(PORT) }.getOrNull() }
    }
}

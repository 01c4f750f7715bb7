package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.shared.network.IAKData
import snr.keikopos.shared.network.IAKResponse
import kotlin.coroutines.cancellation.CancellationException

/**
 * Hasil inquiry pelanggan PLN yang valid.
 *
 * [idpel] = IDPEL hasil inquiry IAK.
 * [idpelDiketik] = string persis yang diketik kasir.
 */
data class HasilInquiryPln(
    val idpel: String,
    val name: String,
    val segmentPower: String,
    val nomorMeter: String,
    val idpelDiketik: String,
)

/** Panjang minimum IDPEL PLN yang valid (11–12 digit). */
const val PLN_IDPEL_MIN_DIGIT = 11

internal const val PLN_IDPEL_MAX_DIGIT = 12

/** RC IAK "tujuan salah" — kandidat berikutnya dicoba. */
internal const val RC_PLN_INCORRECT_DESTINATION = "14"

/** RC IAK: nomor tidak cocok dengan operator/produk yang dipilih. */
internal const val RC_PLN_OPERATOR_MISMATCH = "16"

/** RC IAK: nomor kepanjangan. */
internal const val RC_PLN_NUMBER_TOO_LONG = "203"

/**
 * Deteksi produk PLN dari tipe pricelist backend (`tipe_pricelist`), label
 * tampilan, atau kode produk (diawali "pln" / "hpln").
 */
fun adalahProdukPln(
    tipePricelist: String? = null,
    labelTampilan: String? = null,
    kodeProduk: String? = null,
): Boolean {
    // A null tipePricelist gives false here, not an exception.
    if (tipePricelist?.trim().equals("pln", ignoreCase = true)) return true

    val label = labelTampilan?.trim()?.lowercase()
    if (label == "pln" || label == "pln prabayar" || label == "pln prepaid") return true
    if (label == "token pln" || label == "token listrik") return true

    val kode = kodeProduk?.trim()?.lowercase().orEmpty()
    return kode.startsWith("pln") || kode.startsWith("hpln")
}

/**
 * Validasi kelayakan IDPEL sebelum inquiry IAK dipanggil.
 * Null bila layak diproses; kalau tidak, pesan alasan yang ditampilkan ke kasir.
 */
fun validasiIdpelPln(idpel: String): String? {
    val bersih = idpel.trim()
    if (bersih.isEmpty()) return "ID Pelanggan / IDPEL PLN belum diisi"
    if (!bersih.all(Char::isDigit)) return "IDPEL PLN hanya boleh berisi angka"
    // The length is counted after trimming, and both bounds are inclusive. So 11 and 12 pass,
    // while 10 shows "10 digit".
    if (bersih.length !in PLN_IDPEL_MIN_DIGIT..PLN_IDPEL_MAX_DIGIT) {
        return "IDPEL PLN harus 11–12 digit, tetapi yang diisi ${bersih.length} digit. Periksa lagi nomornya."
    }
    return null
}

/**
 * Daftar kandidat IDPEL untuk inquiry.
 * Kandidat pertama selalu IDPEL persis dari input. Bila IDPEL diawali 0, IDPEL
 * tanpa nol di depannya ditambahkan sebagai kandidat cadangan.
 */
fun kandidatIdpelPln(input: String): List<String> {
    val bersih = input.trim()
    if (bersih.isEmpty()) return emptyList()
    val hasil = mutableListOf(bersih)
    if (bersih.length > 1 && bersih.startsWith("0")) {
        // dropWhile strips every leading zero, so "00123" becomes "123". An all-zero input like
        // "000" yields an empty string, so no second candidate is added.
        val tanpaNol = bersih.dropWhile { it == '0' }
        if (tanpaNol.isNotEmpty() && !hasil.contains(tanpaNol)) hasil.add(tanpaNol)
    }
    return hasil
}

/**
 * Membaca hasil inquiry menjadi [HasilInquiryPln].
 * Null bila RC/status tidak sukses atau tidak ada data pelanggan yang dipakai.
 */
fun bacaHasilInquiryPln(
    idpelDiketik: String,
    rc: String?,
    status: String?,
    data: IAKData?,
): HasilInquiryPln? {
    // Any one signal is enough. An rc of "00" counts as success whatever the status says. The
    // status is trimmed, but rc is not.
    val sukses = rc == "00" || status?.trim() == "1" || status?.trim().equals("SUCCESS", ignoreCase = true)
    if (!sukses) return null
    val sumber = data ?: return null

    // customer_id alone does not count as customer data.
    val punyaDataPelanggan = listOf(sumber.subscriber_id, sumber.meter_no, sumber.name)
        .any { !it.isNullOrBlank() }
    if (!punyaDataPelanggan) return null

    // idpelDiketik is the last resort, so a non-blank typed number always produces an IDPEL.
    val idpel =
        listOf(sumber.subscriber_id, sumber.customer_id, idpelDiketik)
            .firstOrNull { !it.isNullOrBlank() }?.trim().orEmpty()
    if (idpel.isBlank()) return null

    return HasilInquiryPln(
        idpel = idpel,
        name = sumber.name?.trim().orEmpty(),
        segmentPower = sumber.segment_power?.trim().orEmpty(),
        nomorMeter = sumber.meter_no?.trim().orEmpty(),
        idpelDiketik = idpelDiketik,
    )
}

/**
 * Label struk untuk nomor pelanggan PLN: kalau yang diketik sama dengan nomor
 * meter dan berbeda dari IDPEL → "Nomor Meter", selain itu → "ID Pelanggan".
 */
fun jenisNomorPln(hasil: HasilInquiryPln): String =
    if (
        hasil.nomorMeter.isNotBlank() &&
        hasil.idpelDiketik.trim() == hasil.nomorMeter.trim() &&
        hasil.idpelDiketik.trim() != hasil.idpel.trim()
    ) {
        "Nomor Meter"
    } else {
        "ID Pelanggan"
    }

/**
 * Memanggil inquiry untuk IDPEL yang diketik. Kalau RC = 14, kandidat
 * berikutnya dicoba. Error (gagal jaringan) dan RC non-14 tidak memicu
 * fallback. Kelulusan setiap percobaan ditentukan oleh RC/status dari IAK.
 */
suspend fun cekIdpelPln(
    input: String,
    panggilInquiry: suspend (String) -> IAKResponse,
): StatusCekPln {
    // Only the typed input is validated, and this happens before any network call. A fallback
    // candidate is not rechecked, so "01234567890" can be tried as the 10-digit "1234567890".
    validasiIdpelPln(input)?.let { alasan ->
        return StatusCekPln.TidakValid(
            "IDPEL belum bisa diproses\n\n$alasan\n\nTidak ada transaksi yang dikirim ke IAK — aman untuk diperbaiki lalu diulang.",
        )
    }

    var rcTerakhir: String? = null
    var pesanTerakhir: String? = null

    for (kandidat in kandidatIdpelPln(input)) {
        val response =
            try {
                panggilInquiry(kandidat)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The first exception ends the whole check, so no remaining candidate is tried.
                return StatusCekPln.TidakValid(
                    "Gagal menghubungi IAK: ${e.message}\n\nTidak ada transaksi yang dikirim ke IAK — aman untuk dicoba lagi.",
                )
            }
        // Top-level fields take precedence over the ones nested in iakData.
        val rc = response.rc ?: response.iakData?.rc
        val status = response.status ?: response.iakData?.status

        // Status TIDAK_DIVERIFIKASI: kandidat diterima tanpa data pelanggan.
        if (status == "TIDAK_DIVERIFIKASI") {
            return StatusCekPln.Valid(HasilInquiryPln(kandidat.trim(), "", "", "", input.trim()))
        }

        // idpelDiketik is what the cashier typed, also when the zero-stripped candidate answered.
        val hasil = bacaHasilInquiryPln(input.trim(), rc, status, response.iakData)
        if (hasil != null) return StatusCekPln.Valid(hasil)

        rcTerakhir = rc
        pesanTerakhir = response.message ?: response.iakData?.message
        // Only RC 14 moves on to the next candidate. Any other rejection stops the loop, and the
        // last RC and message are what get reported.
        if (rc == RC_PLN_INCORRECT_DESTINATION) continue else break
    }

    // Blank input is rejected earlier, so the loop always runs at least once before this point.
    return StatusCekPln.TidakValid(pesanIdpelPlnDitolak(input, rcTerakhir, pesanTerakhir))
}

/**
 * Pesan penolakan IDPEL untuk kasir. Pesan RC 14 membedakan nomor meter di
 * kWh meter dari ID Pelanggan (11–12 digit).
 */
fun pesanIdpelPlnDitolak(
    idpelDiketik: String,
    rc: String?,
    pesanIak: String?,
    sudahDibeli: Boolean = false,
): String {
    val nomor = idpelDiketik.trim().ifBlank { "-" }
    val asli = pesanIak?.trim().orEmpty()
    val sebab =
        when (rc) {
            RC_PLN_INCORRECT_DESTINATION ->
                "Nomor $nomor tidak dikenali IAK sebagai ID Pelanggan PLN.\n\nPastikan yang diisi adalah ID PELANGGAN (11–12 digit), BUKAN nomor meter yang tertulis di kWh meter — dua nomor itu berbeda. Kalau pelanggan membawa nomor meter, minta ID Pelanggan dari struk/token terakhir atau aplikasi PLN Mobile."
            RC_PLN_OPERATOR_MISMATCH ->
                "Nomor $nomor tidak cocok dengan produk PLN yang dipilih. Pilih ulang produk pada daftar harga, lalu coba lagi."
            RC_PLN_NUMBER_TOO_LONG ->
                "Nomor $nomor terlalu panjang untuk IAK. Periksa lagi angka yang dimasukkan."
            else ->
                "Inquiry PLN gagal" +
                    (if (asli.isNotBlank()) ": $asli" else " (kode ${rc ?: "-"}), nomor pelanggan belum bisa dipastikan.")
        }
    // With sudahDibeli, the "safe to retry" closing is left out. cekIdpelPln always uses the
    // default false.
    val penutup =
        if (sudahDibeli) "" else "\n\nTidak ada transaksi yang dikirim ke IAK — aman untuk diperbaiki lalu diulang."
    return "IDPEL belum bisa diproses\n\n$sebab$penutup"
}

/** The outcome of the PLN customer check: a customer to sell to, or the cashier's message. */
sealed class StatusCekPln {
    data class Valid(val hasil: HasilInquiryPln) : StatusCekPln()
    data class TidakValid(val pesan: String) : StatusCekPln()
}

package snr.keikopos.feature.laporan.pajak

/** Total cek kesiapan menurut profil pajak dan seksi yang ada. */
fun hitungTotalRencana(
    profil: ProfilPajak, pkp: Boolean, adaPerHari: Boolean,
    adaReturJual: Boolean, adaReturBeli: Boolean
): Int {
    // A non-masa profile counts a fixed 14 checks, or 15 with finalUmkm. No other flag affects it.
    if (!profil.masa) {
        var t = 4
        if (profil.finalUmkm) t++
        t += 3; t += 2; t++; t += 2; t += 2
        return t
    }
    // With every flag off, the masa total is 6 + 4 + 1 = 11.
    var t = 6
    if (adaPerHari) t++
    if (adaReturJual) t++
    if (adaReturBeli) t++
    if (pkp) t += 5
    t++; t += 3
    if (profil.finalUmkm) t++
    if (profil.opsi.biayaOperasional) t++
    if (profil.opsi.biayaProduksi) t += 4
    t++
    if (profil.opsi.penerimaanPiutang) t++
    if (profil.opsi.pembayaranHutang) t++
    if (profil.opsi.saldoPiutang) t++
    if (profil.opsi.saldoHutang) t++
    if (profil.opsi.hutangExpedisi) t++
    if (profil.opsi.labaRugi) t++
    if (profil.opsi.neraca) t++
    return t
}

/** The extra sheets of a monthly (masa) tax report; the four ones on by default are the cheap ones. */
data class OpsiLampiranPajak(
    val biayaOperasional: Boolean = true,
    val biayaProduksi: Boolean = true,
    val penerimaanPiutang: Boolean = false,
    val pembayaranHutang: Boolean = false,
    val saldoPiutang: Boolean = false,
    val saldoHutang: Boolean = false,
    val hutangExpedisi: Boolean = false,
    val labaRugi: Boolean = true,
    val neraca: Boolean = true,
)

/** A tax report's profile: monthly (masa) or annual, final UMKM income tax or bookkeeping, and the sheets. */
data class ProfilPajak(
    val masa: Boolean = true,
    val finalUmkm: Boolean = false,
    val opsi: OpsiLampiranPajak = OpsiLampiranPajak(),
)

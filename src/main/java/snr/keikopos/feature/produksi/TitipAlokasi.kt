package snr.keikopos.feature.produksi

/**
 * Alokasi nilai-serah + HPP-kain + komersial untuk sebuah penerimaan tahap terhadap sebuah
 * SPK titipan.
 *
 *  - Tahap BELUM terakhir: nilai serah & HPP-kain = porsi qty proporsional, dibatasi sisa yang
 *    belum teralokasi.
 *  - Tahap TERAKHIR (`tutupSpk`): dapat sisa nilai serah + HPP-kain yang BELUM teralokasi tahap lain.
 *  - qty-rencana atau qty-tahap tidak positif (dan bukan tutup) → nilai serah & HPP-kain nol.
 */
fun hitungAlokasiTerimaTitip(
    nilaiSerahTotal: Double,
    hppKainTotal: Double,
    /** Σ nilai-serah yg SUDAH teralokasi ke tahap lain. */
    nilaiSerahTeralokasi: Double,
    hppKainTeralokasi: Double,
    qtyTahap: Double,
    /** Target produksi SPK. */
    qtyRencana: Double,
    /** Harga kesepakatan per pcs; × qty tahap = tagihan komersial tahap ini. */
    hargaKesepakatan: Double,
    tutupSpk: Boolean,
): AlokasiTerimaTitip {
    // This is computed before the early returns so every branch still bills the stage; a negative
    // price or qty bills zero.
    val komersial = (hargaKesepakatan * qtyTahap).coerceAtLeast(0.0)
    // Over-allocation by earlier stages leaves zero here, never a negative amount.
    fun sisaSerah() = (nilaiSerahTotal - nilaiSerahTeralokasi).coerceAtLeast(0.0)
    fun sisaHpp() = (hppKainTotal - hppKainTeralokasi).coerceAtLeast(0.0)

    // The closing stage ignores qty and takes exactly what is left, so earlier rounding lands
    // here: total 1000, plan 3, two stages of 1 → 333.33 each, closing gets 333.34.
    if (tutupSpk) return AlokasiTerimaTitip(sisaSerah(), sisaHpp(), komersial)

    if (qtyRencana <= 0.0 || qtyTahap <= 0.0) {
        // qty tak diketahui → tidak ada porsi yang bisa dialokasikan.
        return AlokasiTerimaTitip(0.0, 0.0, komersial)
    }

    // Porsi qty proporsional, dibatasi sisa (cegah alokasi melebihi total kalau penerimaan
    // melebihi rencana).
    val porsi = (qtyTahap / qtyRencana).coerceIn(0.0, 1.0)
    // Example: total 1000, plan 100, stage 120 → share capped at 1.0, then capped at the remaining
    // 400 if 600 is already allocated.
    return AlokasiTerimaTitip(
        nilaiSerah = (nilaiSerahTotal * porsi).coerceAtMost(sisaSerah()),
        hppKain = (hppKainTotal * porsi).coerceAtMost(sisaHpp()),
        tagihanHarga = komersial,
    )
}

/**
 * Koreksi alokasi saat SPK ditutup: sisa nilai-serah + sisa HPP-kain yang belum teralokasi
 * (masing-masing diklem ke nol).
 */
fun hitungKoreksiPenutupTitip(
    nilaiSerahTotal: Double,
    nilaiSerahTeralokasi: Double,
    hppKainTotal: Double,
    hppKainTeralokasi: Double,
): Pair<Double, Double> {
    // This is the same clamp as the closing branch of hitungAlokasiTerimaTitip, so the correction
    // equals what that stage would receive.
    val sisaSerah = (nilaiSerahTotal - nilaiSerahTeralokasi).coerceAtLeast(0.0)
    val sisaHpp = (hppKainTotal - hppKainTeralokasi).coerceAtLeast(0.0)
    return sisaSerah to sisaHpp
}

/**
 * Sisa nilai-serah yg BELUM dipakai = bahan yg masih berada di rekanan.
 */
fun sisaNilaiSerahDiRekanan(nilaiSerahTerkirim: Double, nilaiSerahTerpakai: Double): Double =
    (nilaiSerahTerkirim - nilaiSerahTerpakai).coerceAtLeast(0.0)

/** Toleransi bulat rupiah: di bawah ini dianggap nol (cegah float drift). */
const val AMBANG_SISA_SERAH_DI_REKANAN = 0.01

/**
 * Apakah masih ada bahan titipan yg ditahan rekanan? `>` AMBANG (bukan `>=`): persis di
 * ambang → bersih.
 */
fun adaBahanDiRekanan(nilaiSerahTerkirim: Double, nilaiSerahTerpakai: Double): Boolean =
    sisaNilaiSerahDiRekanan(nilaiSerahTerkirim, nilaiSerahTerpakai) > AMBANG_SISA_SERAH_DI_REKANAN

/**
 * Sisa tagihan rekanan setelah dikurangi [sisaNilaiSerah] saat SPK ditutup. Clamp nol = sisa
 * habis ditelan koreksi, bukan negatif.
 */
fun sisaUtangSetelahKoreksiTutup(sisaUtang: Double, sisaNilaiSerah: Double): Double =
    (sisaUtang - sisaNilaiSerah).coerceAtLeast(0.0)

/**
 * Aturan tutup SPK: boleh ditutup bila sisa utang setelah koreksi tutup tidak melebihi ambang.
 */
fun bolehTutupSpk(sisaUtang: Double, sisaNilaiSerah: Double): Boolean =
    sisaUtangSetelahKoreksiTutup(sisaUtang, sisaNilaiSerah) <= AMBANG_SISA_SERAH_DI_REKANAN

/*
 * Builds the ledger for one expedisi from debit records (purchase-note costs) and credit records
 * (payments). susunRiwayatExpedisi merges both into BarisRiwayatExpedisi rows, sorts them and
 * fills in a running signed balance of kredit minus debet. The description helpers here produce
 * each row's keterangan. ringkasRiwayatExpedisi and saringRiwayatExpedisi then work on the
 * finished rows. The saldo helpers only delegate to the shared expedisi functions.
 */
package snr.keikopos.feature.transaksi.expedisi

import snr.keikopos.shared.expedisi.labelSaldoExpedisi
import snr.keikopos.shared.expedisi.saldoExpedisi

/**
 * Logic murni riwayat expedisi.
 *
 * Tanpa DB / context / Android. Terima `List<DebetExpedisi>` /
 * `List<KreditExpedisi>`, lalu susun di sini.
 *
 * Aturan:
 *   - Urut kronologis ascending (awal → akhir buku expedisi).
 *   - Saldo bertanda berjalan: `sigma(kredit - debet)`.
 */

// ── Teks keterangan ──────────────────────────────────────────────────────
public fun keteranganDebetExpedisi(namaSupplier: String?): String {
    // A null or whitespace-only supplier gives the generic description with no name.
    val supplier = namaSupplier?.trim().orEmpty()
    return if (supplier.isBlank()) {
        "Biaya perolehan nota pembelian"
    } else {
        "Biaya perolehan nota — $supplier"
    }
}

public fun keteranganKreditExpedisi(metodeBayar: String, noRef: String?): String {
    // A blank method falls back to "TUNAI", so ("  ", " 12 ") gives "Pembayaran (TUNAI) — REF 12".
    val metode = metodeBayar.trim().ifBlank { "TUNAI" }
    val ref = noRef?.trim().orEmpty()
    return if (ref.isBlank()) {
        "Pembayaran ($metode)"
    } else {
        "Pembayaran ($metode) — REF $ref"
    }
}

// ── Aturan saldo ─────────────────────────────────────────────────────────
public fun saldoExpedisiBertanda(totalDebet: Double, totalKredit: Double): Double =
    saldoExpedisi(totalDebet, totalKredit)

public fun labelSaldoBertanda(saldo: Double): String =
    labelSaldoExpedisi(saldo)

/**
 * Susun buku lengkap. Sort kunci: tanggal asc, sub-urutan debet-dulu-kredit, kunci asc.
 */
public fun susunRiwayatExpedisi(
    debet: List<DebetExpedisi>,
    kredit: List<KreditExpedisi>,
): List<BarisRiwayatExpedisi> {
    // Each row is tagged with its date and a rank of 0 for debit or 1 for credit, so on the same
    // date debits sort before payments and kunci breaks any remaining tie. The dates are compared
    // as plain strings.
    val awal = buildList<Triple<String, Int, BarisRiwayatExpedisi>> {
        debet.forEach {
            add(
                Triple(
                    it.tanggal,
                    0,
                    BarisRiwayatExpedisi(
                        jenis = JenisRiwayatExpedisi.PEMBELIAN,
                        tanggal = it.tanggal,
                        noTrx = it.noTrx,
                        lawan = it.namaSupplier,
                        keterangan = keteranganDebetExpedisi(it.namaSupplier),
                        debet = it.nominal,
                        kredit = 0.0,
                        saldo = 0.0,
                        kunci = it.kunci,
                    ),
                )
            )
        }
        kredit.forEach {
            add(
                Triple(
                    it.tanggal,
                    1,
                    BarisRiwayatExpedisi(
                        jenis = JenisRiwayatExpedisi.PEMBAYARAN,
                        tanggal = it.tanggal,
                        noTrx = it.noTrx.orEmpty(),
                        lawan = if (it.noTrx == "CASH") "Cash non-nota" else it.metodeBayar,
                        keterangan = if (it.noTrx == "CASH") {
                            "Cash — non nota pembelian (PPh 23 tercatat). ${keteranganKreditExpedisi(it.metodeBayar, it.noRef)}"
                        } else {
                            keteranganKreditExpedisi(it.metodeBayar, it.noRef)
                        },
                        debet = 0.0,
                        kredit = it.nominal,
                        saldo = 0.0,
                        kunci = it.kunci,
                    ),
                )
            )
        }
    }.sortedWith(compareBy({ it.first }, { it.second }, { it.third.kunci }))

    // Running balance example: a debit of 100 followed by a credit of 40 on the same date gives
    // saldo -100, then -60.
    var berjalan = 0.0
    val hasil = mutableListOf<BarisRiwayatExpedisi>()
    for (i in awal) {
        val baris = i.third
        berjalan += baris.kredit - baris.debet
        // Rows are built with saldo 0.0, and copy fills in the running value in sorted order.
        hasil += baris.copy(saldo = berjalan)
    }
    return hasil
}

/**
 * saldoAkhir is taken from the last row, so the input must already be in ledger order. An empty
 * list gives zero rows, zero totals and 0.0.
 */
public fun ringkasRiwayatExpedisi(baris: List<BarisRiwayatExpedisi>): RingkasanRiwayatExpedisi =
    RingkasanRiwayatExpedisi(
        jumlahBaris = baris.size,
        totalDebet = baris.sumOf { it.debet },
        totalKredit = baris.sumOf { it.kredit },
        saldoAkhir = baris.lastOrNull()?.saldo ?: 0.0,
    )

/**
 * Filter teks (no trx / lawan / keterangan). Kosong = seluruh data.
 */
public fun saringRiwayatExpedisi(
    baris: List<BarisRiwayatExpedisi>,
    kata: String,
): List<BarisRiwayatExpedisi> {
    val cari = kata.trim()
    // A blank or whitespace-only keyword returns the input list unchanged.
    if (cari.isBlank()) return baris
    // A row is kept when the trimmed keyword appears in any of the three fields, ignoring case.
    return baris.filter {
        it.noTrx.contains(cari, ignoreCase = true) ||
            it.lawan.contains(cari, ignoreCase = true) ||
            it.keterangan.contains(cari, ignoreCase = true)
    }
}

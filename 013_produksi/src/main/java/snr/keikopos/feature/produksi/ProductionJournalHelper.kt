package snr.keikopos.feature.produksi

import java.util.UUID
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * The FUNC_* values are the keys stored in ConnectedAccount rows and looked up by getAkun.
 * Renaming one leaves existing mappings unreachable, and the next seedAccounts call inserts a
 * fresh default under the new key.
 */
object ProductionJournalHelper {

    // Function Codes untuk 11 akun produksi
    const val FUNC_BAHAN_BAKU       = "STOCK_BAHAN_BAKU"
    const val FUNC_WIP              = "STOCK_WIP"
    const val FUNC_BARANG_JADI      = "STOCK_BARANG_JADI"
    const val FUNC_BIAYA_GAGAL      = "PROD_BIAYA_GAGAL"
    const val FUNC_SELISIH          = "PROD_SELISIH"
    const val FUNC_BANK             = "BANK"
    const val FUNC_HUTANG_REKANAN   = "HUTANG_JASA_REKANAN"
    const val FUNC_HUTANG_PPH23     = "HUTANG_PPH23"
    const val FUNC_UANG_MUKA_REKANAN = "UANG_MUKA_REKANAN"
    const val FUNC_PIUTANG_REKANAN  = "PIUTANG_REKANAN"

    // FungSi Code koreksi biaya produksi yang sudah terlanjur ter-posting sebagai HPP (POS penjualan).
    // Default ke akun HPP utama (5511011001). Bisa di-override via Connected Accounts kalau user
    // punya sub-akun khusus, misalnya "Koreksi Produksi/Perhitungan".
    const val FUNC_HPP_PENJUALAN    = "HPP_PENJUALAN"

    /**
     * auto-seed 11 default akun produksi ke ConnectedAccount.
     * Idempotent: skip kalau sudah ada.
     */
    suspend fun seedAccounts(connectedAccountDao: ConnectedAccountDao) {
        val defaults = listOf(
            ConnectedAccountEntity("CA_STOCK_BAHAN_BAKU", FUNC_BAHAN_BAKU, "1111031005", "Persediaan Bahan Baku"),
            ConnectedAccountEntity("CA_STOCK_WIP", FUNC_WIP, "1111031006", "Persediaan Dalam Proses (WIP)"),
            ConnectedAccountEntity("CA_STOCK_BARANG_JADI", FUNC_BARANG_JADI, "1111031007", "Persediaan Barang Jadi"),
            ConnectedAccountEntity("CA_PROD_BIAYA_GAGAL", FUNC_BIAYA_GAGAL, "5511011008", "Biaya Produksi Gagal"),
            // Selisih produksi: pakai 5511011009 (Selisih Produksi) - punya akun sendiri.
            ConnectedAccountEntity("CA_PROD_SELISIH", FUNC_SELISIH, "5511011009", "Selisih Produksi"),
            ConnectedAccountEntity("CA_BANK", FUNC_BANK, "1111021001", "Bank"),
            ConnectedAccountEntity("CA_HUTANG_JASA_REKANAN", FUNC_HUTANG_REKANAN, "2211021003", "Hutang Jasa Rekanan (Maklon)"),
            // Default PPh 23 ke 2221021004. USER BISA re-map ke akun khusus pajak di screen
            // Connected Accounts kalau ada (mis. "Hutang PPh 23 - Jasa" terpisah).
            ConnectedAccountEntity(
                idConnectedAccount = "CA_HUTANG_PPH23",
                functionCode = FUNC_HUTANG_PPH23,
                kodeAkun = "2221021004",
                description = "Hutang PPh 23 (potongan jasa rekanan) — bisa dipetakan ke akun pajak sendiri"
            ),
            // Punya akun sendiri 1111091004 (Uang Muka Rekanan / DP Maklon).
            // User bisa re-map ke akun lain di Connected Accounts.
            ConnectedAccountEntity("CA_UANG_MUKA_REKANAN", FUNC_UANG_MUKA_REKANAN, "1111091004", "Uang Muka Rekanan (DP maklon)"),
            // Default Piutang Rekanan ke 1111041004 (Piutang Lainnya). Bisa re-map ke akun lain.
            ConnectedAccountEntity(
                idConnectedAccount = "CA_PIUTANG_REKANAN",
                functionCode = FUNC_PIUTANG_REKANAN,
                kodeAkun = "1111041004",
                description = "Piutang Lainnya (kelebihan klaim retur rekanan)"
            ),
            // Default HPP_PENJUALAN ke akun HPP utama (5511011001). Kalau user punya sub-akun khusus
            // untuk koreksi biaya produksi terjual (mis. "5511011010 - Koreksi Produksi Lama"),
            // bisa re-map via Connected Accounts.
            ConnectedAccountEntity(
                idConnectedAccount = "CA_HPP_PENJUALAN",
                functionCode = FUNC_HPP_PENJUALAN,
                kodeAkun = "5511011001",
                description = "Harga Pokok Penjualan (koreksi biaya hasil produksi yang sudah terjual)"
            )
        )
        // The check is by function code, not by idConnectedAccount. A mapping the user already
        // re-pointed to another account is never overwritten, so calling this again only fills in
        // codes that are missing.
        defaults.forEach { def ->
            val existing = connectedAccountDao.selectByFunctionCode(def.functionCode)
            if (existing == null) connectedAccountDao.upsert(def)
        }
    }

    /** Helper: akun dari ConnectedAccount dengan fallback (user bisa override di screen Connected Accounts). */
    private suspend fun getAkun(
        connectedAccountDao: ConnectedAccountDao,
        functionCode: String,
        fallback: String
    ): String = connectedAccountDao.selectByFunctionCode(functionCode)?.kodeAkun ?: fallback

    // ──────────────────────────────────────────
    //   JURNAL
    // ──────────────────────────────────────────

    /**
     * Jurnal "Mulai Produksi" (referensi PRD-START), dilewati kalau total biaya <= 0.
     * Dr: WIP total biaya
     * Cr: Persediaan Bahan Baku total biaya
     */
    suspend fun createStartJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        totalBiayaBahan: Double,
        userId: String
    ) {
        // A zero or negative total writes nothing at all, neither a head nor any detail lines.
        if (totalBiayaBahan <= 0.0) return

        // The fallback codes apply only when no row exists for the function code. They differ from
        // the seeded defaults, so posting before seedAccounts has run lands on "1140"/"1130".
        val akunWip = getAkun(connectedAccountDao, FUNC_WIP, "1140")
        val akunBahanBaku = getAkun(connectedAccountDao, FUNC_BAHAN_BAKU, "1130")

        // A new number is generated on every call, and nothing here checks for an existing
        // PRD-START journal for the same noSpk. Calling this twice posts the cost twice.
        val idJurnal = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val waktuSekarang = DateTimeUtils.getCurrentDateTimeString()

        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                idJurnal = idJurnal,
                noJurnal = idJurnal,
                tanggalJurnal = DateTimeUtils.millisKeStringTanggal(tanggal),
                referensi = "PRD-START",
                totalNilai = totalBiayaBahan,
                keterangan = "Mulai Produksi $noSpk",
                sumberAsal = "ProductionOrder",
                noRefAsal = noSpk,
                syncStatus = 1,
                createdBy = userId
            )
        )

        // D: WIP += biaya bahan
        jurnalDetailDao.upsertDetails(listOf(
            JurnalDetailEntity(UUID.randomUUID().toString(), idJurnal, 0, akunWip, "WIP", totalBiayaBahan, 0.0, "WIP - $noSpk"),
            // K: Bahan Baku -= biaya bahan
            JurnalDetailEntity(UUID.randomUUID().toString(), idJurnal, 1, akunBahanBaku, "Bahan Baku", 0.0, totalBiayaBahan, "Bahan Baku - $noSpk")
        ))
    }

}

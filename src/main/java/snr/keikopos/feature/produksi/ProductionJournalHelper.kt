/*
 * Records the accounting and stock effects of production orders (SPK). It seeds a table that maps
 * function codes to account codes, posts double-entry journals for production and contractor
 * (rekanan) events, and updates stock rows along with their weighted unit cost. Each journal
 * method looks up its accounts through getAkun and uses one generated transaction number as both
 * head id and noJurnal. It upserts the head first, then writes all detail rows in one call,
 * numbered by insertion order. calculateStartHpp issues materials and writes material-use rows,
 * and calculateAndUpdateHpp later reads those rows back to price the finished output.
 */
package snr.keikopos.feature.produksi

import java.util.UUID
import kotlin.math.abs
import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionPlanDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.dao.gerak
import snr.keikopos.db.dao.setStokFisik
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * Holds no state of its own. Each method reads and writes only through the DAOs passed into it,
 * and each upsert is issued directly as the method runs.
 */
object ProductionJournalHelper {

    // Function Codes untuk 11 akun produksi
    const val FUNC_BAHAN_BAKU       = "STOCK_BAHAN_BAKU"
    /**
     * These values are the keys matched against ConnectedAccount.functionCode. Several methods
     * below pass the same strings as literals instead of these constants, so changing a value here
     * does not change those lookups.
     */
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
        // Each default pairs a fixed id, a function code, an account code and a description. The
        // ids are constant strings, so every run builds the same eleven rows.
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
        // Existence is checked by function code, not by id. A row the user has re-mapped to
        // another account is therefore left as it is, and calling this again inserts only the
        // function codes that are still missing.
        defaults.forEach { def ->
            val existing = connectedAccountDao.selectByFunctionCode(def.functionCode)
            if (existing == null) connectedAccountDao.upsert(def)
        }
    }

    /** Helper: akun dari ConnectedAccount dengan fallback (user bisa override di screen Connected Accounts). */
    suspend fun getAkun(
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
        // A zero or negative material cost writes nothing, not even a head, so an order whose
        // materials had no unit cost gets no start journal.
        if (totalBiayaBahan <= 0.0) return

        // The fallback codes apply only when no ConnectedAccount row carries the function code,
        // for example before seedAccounts has run.
        val akunWip = getAkun(connectedAccountDao, FUNC_WIP, "1140")
        val akunBahanBaku = getAkun(connectedAccountDao, FUNC_BAHAN_BAKU, "1130")

        // The generated number is used as both the head id and noJurnal, and both detail rows
        // point to it through their jurnalId.
        val idJurnal = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val waktuSekarang = DateTimeUtils.getCurrentDateTimeString()

        // This head sets syncStatus and does not set isPosted, so isPosted keeps whatever default
        // JurnalHeadEntity gives it.
        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = idJurnal,
                noJurnal = idJurnal,
                tanggal = DateTimeUtils.millisKeStringTanggal(tanggal),
                tipe = "PRD-START",
                total = totalBiayaBahan,
                keterangan = "Mulai Produksi $noSpk",
                refType = "ProductionOrder",
                refId = noSpk,
                syncStatus = 0,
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

    /**
     * Posts one overhead journal with a single WIP debit for the summed biaya of all items and one
     * credit per distinct payment account. It returns without writing when the list is empty or
     * the sum is not positive. Items with zero or negative biaya still count toward the WIP debit
     * and their account's group.
     */
    suspend fun createOverheadJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        overheadItems: List<ProductionOverheadCostEntity>,
        userId: String = "",
    ) {
        if (overheadItems.isEmpty()) return
        // The literal "STOCK_WIP" has the same value as FUNC_WIP, so a re-mapped WIP account is
        // picked up here too.
        val kodeAkunWip = getAkun(connectedAccountDao, "STOCK_WIP", "1111031006")
        val totalBiaya = overheadItems.sumOf { it.biaya }
        if (totalBiaya <= 0.0) return

        val jurnalId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = jurnalId,
                noJurnal = jurnalId,
                tanggal = DateTimeUtils.millisKeStringTanggal(tanggal),
                tipe = "PRD-OVERHEAD",
                total = totalBiaya,
                keterangan = "Overhead Produksi $noSpk (${overheadItems.joinToString { it.jenisBiaya.label }})",
                refType = "ProductionOrder",
                refId = noSpk,
                isPosted = 1,
                createdBy = userId
            )
        )

        val details = mutableListOf<JurnalDetailEntity>()
        var idx = 0

        details += JurnalDetailEntity(
            id = UUID.randomUUID().toString(),
            jurnalId = jurnalId,
            urutan = idx++,
            kodeAkun = kodeAkunWip,
            namaAkun = "WIP",
            debit = totalBiaya,
            kredit = 0.0,
            keterangan = "Overhead - $noSpk"
        )

        // Items without a payment account are credited to the cash account
        val kreditPerAkun = overheadItems.groupBy {
            // getAkun is called once for each blank item. Blank items are grouped under the
            // resolved KAS code, so they merge with any item that names that same code explicitly.
            // For example, two blank items of 50 plus one item naming that code with 25 yield a
            // single credit of 125.
            it.kodeAkunBayar.ifBlank { getAkun(connectedAccountDao, "KAS", "1111011001") }
        }

        // groupBy keeps keys in the order they are first seen, so credit lines follow the order in
        // which their accounts first appear in overheadItems.
        kreditPerAkun.forEach { (akunKode, items) ->
            val nominal = items.sumOf { it.biaya }
            // namaAkun is filled with the account code itself, because no account name is looked
            // up for credit lines.
            details += JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalId = jurnalId,
                urutan = idx++,
                kodeAkun = akunKode,
                namaAkun = akunKode,
                debit = 0.0,
                kredit = nominal,
                keterangan = "Overhead $noSpk"
            )
        }

        // The credit side sums the same biaya values as the WIP debit, only split by account, so
        // the two sides carry the same total.
        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Creates the SelesaiProduksi journal.
     *
     * HPP Allocation:
     * - Proportionate to quantity (splitting into finished and failed rows
     *   based on the qtySelesai vs qtyGagal ratio).
     *
     * Entries:
     * DEBIT:  HPP on Barang Jadi   = totalHpp * (qtySelesai / totalQty)
     * DEBIT:  HPP on Biaya Gagal   = totalHpp * (qtyGagal / totalQty)
     * CREDIT: WIP                  = sum of both debits
     *
     * If qtyGagal == 0, the Biaya Gagal debit row is not posted.
     */
    suspend fun createCompleteJournal(
        jurnalHeadDao       : JurnalHeadDao,
        jurnalDetailDao     : JurnalDetailDao,
        connectedAccountDao : ConnectedAccountDao,
        noSpk               : String,
        tanggal             : Long,
        totalHpp            : Double,
        qtySelesai          : Double,
        qtyGagal            : Double,
        userId              : String = ""
    ) {
        // A non-positive HPP writes nothing, and a non-positive total quantity returns on the next
        // line as well.
        if (totalHpp <= 0) return
        val totalQty = qtySelesai + qtyGagal
        if (totalQty <= 0) return // Guard against division by zero

        // HPP allocation per unit
        val hppPerUnit    = totalHpp / totalQty

        // HPP allocated to Barang Jadi and Biaya Gagal
        val hppBarangJadi = hppPerUnit * qtySelesai
        // Worked example with totalHpp 1,000, qtySelesai 8 and qtyGagal 2: hppPerUnit is 100,
        // Barang Jadi is debited 800, Biaya Gagal is debited 200, and WIP is credited 1,000.
        val hppGagal      = hppPerUnit * qtyGagal
        // The WIP credit is rebuilt from the two parts rather than taken as totalHpp, so it equals
        // the posted debits even where floating-point rounding makes the parts differ slightly
        // from totalHpp.
        val totalBiaya    = hppBarangJadi + hppGagal

        // These literals match FUNC_BARANG_JADI, FUNC_WIP and FUNC_BIAYA_GAGAL. The short fallback
        // codes apply only when a mapping row is absent.
        val akunStock     = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1150")
        val akunWip       = getAkun(connectedAccountDao, "STOCK_WIP",         "1140")
        val akunBiayaGagal = getAkun(connectedAccountDao, "PROD_BIAYA_GAGAL", "6120")

        val noJurnal = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headId   = noJurnal
        val tgl      = DateTimeUtils.millisKeStringTanggal(tanggal)
        // Quantities are Doubles and print with a decimal, for example "(8.0 jadi, 2.0 gagal)".
        val ket      = "Selesai Produksi $noSpk ($qtySelesai jadi, $qtyGagal gagal)"

        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id         = headId,
                noJurnal   = noJurnal,
                tanggal    = tgl,
                tipe= "PRD-COMPLETE",
                total      = totalBiaya,
                keterangan = ket,
                refType    = "ProductionOrder",
                refId      = noSpk,
                isPosted   = 1,
                createdBy  = userId
            )
        )

        val details = mutableListOf<JurnalDetailEntity>()

        // DEBIT: Barang Jadi (HPP allocated to finished units)
        details.add(JurnalDetailEntity(
            id        = UUID.randomUUID().toString(),
            jurnalId  = headId,
            urutan    = 0,
            kodeAkun  = akunStock,
            namaAkun  = "Barang Jadi",
            debit     = hppBarangJadi,
            kredit    = 0.0,
            keterangan= "Barang Jadi - $noSpk ($qtySelesai)"
        ))

        // DEBIT: Biaya Gagal (HPP allocated to failed units)
        if (hppGagal > 0) {
            // urutan comes from details.size, which is 1 here. The WIP credit then takes 1 or 2
            // depending on whether this line was added, so the numbering has no gaps.
            details.add(JurnalDetailEntity(
                id        = UUID.randomUUID().toString(),
                jurnalId  = headId,
                urutan    = details.size,
                kodeAkun  = akunBiayaGagal,
                namaAkun  = "Biaya Gagal",
                debit     = hppGagal,
                kredit    = 0.0,
                keterangan= "Produk Gagal - $noSpk ($qtyGagal)"
            ))
        }

        // CREDIT: WIP (total cost for this order)
        details.add(JurnalDetailEntity(
            id        = UUID.randomUUID().toString(),
            jurnalId  = headId,
            urutan    = details.size,
            kodeAkun  = akunWip,
            namaAkun  = "WIP",
            debit     = 0.0,
            kredit    = totalBiaya,
            keterangan= "WIP - $noSpk"
        ))

        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Only createTitipReceiveJournal uses this constant. The other journals write the same
     * "ProductionOrder" text as a literal.
     */
    private const val TRANSACTION_SOURCE_TYPE = "ProductionOrder"

    /**
     * Books finished goods received back from a contractor. Barang Jadi is debited with material
     * cost plus fee, Bahan Baku and Hutang Jasa Rekanan are credited with their parts, and any
     * down payment already paid is netted against the fee payable. Nothing is written when
     * hppBahan plus feeRekanan is not positive. createTitipReceiveReversalJournal posts the
     * reverse of these lines.
     */
    suspend fun createTitipReceiveJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        hppBahan: Double,
        feeRekanan: Double,
        qtyPcs: Double,
        userId: String = "",
        dpDibayar: Double = 0.0,
        tahapInfo: String = ""   // suffix tahap pada keterangan jurnal
    ) {
        val totalHpp = hppBahan + feeRekanan
        if (totalHpp <= 0.0) return

        // These literals match FUNC_BARANG_JADI, FUNC_BAHAN_BAKU and FUNC_HUTANG_REKANAN. Their
        // fallbacks are the same codes seedAccounts writes.
        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunBahanBaku = getAkun(connectedAccountDao, "STOCK_BAHAN_BAKU", "1111031005")
        val akunHutangRekanan = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")

        val jurnalNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val jurnalHeadId = jurnalNo
        val tanggalStr = DateTimeUtils.millisKeStringTanggal(tanggal)

        val head = JurnalHeadEntity(
            id = jurnalHeadId,
            noJurnal = jurnalNo,
            tanggal = tanggalStr,
            tipe = "PRD-TITIP-TERIMA",
            total = totalHpp,
            keterangan = buildString {
                append("Terima Hasil Titip ")
                append(noSpk)
                append(" (")
                append(qtyPcs)
                append(" pcs)")
                // tahapInfo is appended after a dash only when it is not blank, and qtyPcs prints
                // as a Double. For example, a noSpk of SPK1 and 12 pcs give "Terima Hasil Titip
                // SPK1 (12.0 pcs)".
                if (tahapInfo.isNotBlank()) { append(" — "); append(tahapInfo) }
            },
            refType = TRANSACTION_SOURCE_TYPE,
            refId = noSpk,
            isPosted = 1,
            createdBy = userId
        )
        jurnalHeadDao.upsertHead(head)

        val details = mutableListOf<JurnalDetailEntity>()

        val detBarangJadi = UUID.randomUUID().toString()
        details.add(
            JurnalDetailEntity(
                id = detBarangJadi,
                jurnalId = jurnalHeadId,
                urutan = 0,
                kodeAkun = akunBarangJadi,
                namaAkun = "Barang Jadi",
                debit = totalHpp,
                kredit = 0.0,
                keterangan = "Barang Jadi - $noSpk ($qtyPcs)"
            )
        )

        // A credit line is added only for a positive amount. Because urutan comes from
        // details.size, the numbering stays gap-free whichever lines are skipped.
        if (hppBahan > 0.0) {
            val detBahan = UUID.randomUUID().toString()
            details.add(
                JurnalDetailEntity(
                    id = detBahan,
                    jurnalId = jurnalHeadId,
                    urutan = details.size,
                    kodeAkun = akunBahanBaku,
                    namaAkun = "Bahan Baku",
                    debit = 0.0,
                    kredit = hppBahan,
                    keterangan = "Bahan Baku - $noSpk"
                )
            )
        }

        if (feeRekanan > 0.0) {
            val detJasa = UUID.randomUUID().toString()
            details.add(
                JurnalDetailEntity(
                    id = detJasa,
                    jurnalId = jurnalHeadId,
                    urutan = details.size,
                    kodeAkun = akunHutangRekanan,
                    namaAkun = "Hutang Jasa Rekanan",
                    debit = 0.0,
                    kredit = feeRekanan,
                    keterangan = "Jasa Rekanan - $noSpk"
                )
            )
        }

        // Kredit hutang jasa sudah terpasang. Jika jasa sudah dibayar sebagai DP,
        // debit hutang jasa dan kredit akun UANG_MUKA_REKANAN agar hutang dan uang muka turun.
        // Cap di feeRekanan agar debit tidak melebihi kredit hutang.
        val dpPakai = dpDibayar.coerceAtMost(feeRekanan)
        // Worked example with feeRekanan 500 and dpDibayar 700: dpPakai is 500, Hutang Jasa
        // Rekanan is debited 500 and Uang Muka Rekanan is credited 500. The fee payable nets to
        // zero, and the Uang Muka account is credited only 500. A zero or negative fee or DP adds
        // no offset lines.
        if (dpPakai > 0.0) {
            // The advance account is looked up only when an offset is actually posted.
            val akunUangMuka = getAkun(connectedAccountDao, "UANG_MUKA_REKANAN", "1111091004")
            val detOffsetKredit = UUID.randomUUID().toString()
            details.add(
                JurnalDetailEntity(
                    id = detOffsetKredit,
                    jurnalId = jurnalHeadId,
                    urutan = details.size,
                    kodeAkun = akunHutangRekanan,
                    namaAkun = "Hutang Jasa Rekanan",
                    debit = dpPakai,
                    kredit = 0.0,
                    keterangan = "Kompensasi DP - $noSpk"
                )
            )
            val detOffsetDp = UUID.randomUUID().toString()
            details.add(
                JurnalDetailEntity(
                    id = detOffsetDp,
                    jurnalId = jurnalHeadId,
                    urutan = details.size,
                    kodeAkun = akunUangMuka,
                    namaAkun = "Uang Muka Rekanan",
                    debit = 0.0,
                    kredit = dpPakai,
                    keterangan = "Pemakaian Uang Muka Rekanan - $noSpk"
                )
            )
        }

        jurnalDetailDao.upsertDetails(details)
    }

    // ─── DP/Uang Muka Rekanan ────────────────────────────────────────────────

    // Books a contractor down payment: debit the contractor advance account, credit cash/bank.
    suspend fun createRekananDpJournal(
        jurnalHeadDao: JurnalHeadDao, jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String, tanggal: Long, jumlah: Double,
        kodeAkunBayar: String, noRef: String? = null, userId: String = ""
    ) {
        // A non-positive amount writes nothing.
        if (jumlah <= 0.0) return
        // Akun is the advance account. A blank kodeAkunBayar falls back to the BANK mapping for
        // the credit side.
        val Akun = getAkun(connectedAccountDao, "UANG_MUKA_REKANAN", "1111091004")
        val akunBayar = if (kodeAkunBayar.isNotBlank()) kodeAkunBayar else getAkun(connectedAccountDao, "BANK", "1111021001")
        val referensiNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The arguments are positional and follow JurnalHeadEntity's parameter order, so a
        // reordering of that constructor would shift these values. noRef, when not null, is
        // appended to the description in parentheses, and refType is ProductionPayment.
        val head = JurnalHeadEntity(referensiNo, referensiNo, DateTimeUtils.millisKeStringTanggal(tanggal),"PRD-DP-REKANAN",
            jumlah, "DP/Uang Muka Rekanan $noSpk${if(noRef!=null)" ($noRef)" else ""}",
            "ProductionPayment", noSpk, 0, 1, userId)
        jurnalHeadDao.upsertHead(head)
        jurnalDetailDao.upsertDetails(listOf(
            JurnalDetailEntity(UUID.randomUUID().toString(), referensiNo, 0, Akun, "Uang Muka Rekanan",
                jumlah, 0.0, "DP Rekanan - $noSpk"),
            JurnalDetailEntity(UUID.randomUUID().toString(), referensiNo, 1, akunBayar, "Kas/Bank",
                0.0, jumlah, "Pembayaran DP Rekanan - $noSpk")
        ))
    }

    /**
     * Membuat jurnal pembayaran jasa rekanan (Hutang Jasa Rekanan dr → Kas / Bank cr)
     *
     * @param noSpk          Nomor SPK
     * @param tanggal        Tanggal pembayaran
     * @param jumlah         Jumlah dibayar pada invoice ini (sebelum potong PPh 23)
     * @param kodeAkunBayar  Akun kas/bank (BANK function_code)
     * @param noRef          Nomor referensi / invoice pembayaran
     * @param pph23          Nilai PPh Pasal 23 yang dipotong rekanan (0 jika tidak ada)
     */
    suspend fun createRekananPaymentJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        jumlah: Double,
        kodeAkunBayar: String,
        noRef: String? = null,
        sisaSetelahBayar: Double = 0.0,
        userId: String = "",
        pph23: Double = 0.0
    ) {
        // A zero or negative payment writes nothing.
        if (jumlah <= 0) return

        val akunHutang  = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        // A blank kodeAkunBayar resolves to the BANK mapping or its fallback.
        val akunKas     = kodeAkunBayar.ifBlank { getAkun(connectedAccountDao, "BANK", "1111021001") }
        // When HUTANG_PPH23 is not mapped, the fallback is the same code used for Hutang Jasa
        // Rekanan. seedAccounts maps it to its own account code.
        val akunHutangPph = getAkun(connectedAccountDao, "HUTANG_PPH23", "2211021003")

        // PPh 23 tidak boleh melebihi jumlah yang dibayar; net = jumlah - pph23
        val safePph23 = pph23.coerceIn(0.0, jumlah)
        // Worked example with jumlah 1,000 and pph23 20: Hutang is debited 1,000, Kas/Bank is
        // credited 980 and Hutang PPh 23 is credited 20. A pph23 of 1,500 is capped at 1,000,
        // which leaves a Kas/Bank credit line of zero.
        val netTransfer = jumlah - safePph23

        val noJurnal = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headId   = noJurnal

        // toLong truncates the amounts shown in the description, so 1,250.75 appears as 1250. A
        // sisaSetelahBayar of zero or less is described as paid in full ("lunas").
        val statusSisa = if (sisaSetelahBayar > 0) ", sisa ${sisaSetelahBayar.toLong()}" else " (lunas)"
        val pphSuffix  = if (safePph23 > 0) ", PPh23 ${safePph23.toLong()}" else ""
        // The head total is the gross jumlah, which equals both the debit side and the sum of the
        // credit lines.
        val head = JurnalHeadEntity(
            id = headId,
            noJurnal = noJurnal,
            tanggal = DateTimeUtils.millisKeStringTanggal(tanggal),
            tipe = "PRD-BAYAR-REKANAN",
            total = jumlah,
            keterangan = "Bayar Jasa Rekanan $noSpk${noRef?.let { " ($it)" } ?: ""}$statusSisa$pphSuffix",
            refType = "ProductionPayment",
            refId = noSpk,
            isPosted = 1,
            createdBy = userId
        )
        jurnalHeadDao.upsertHead(head)

        val details = mutableListOf(
            // Debit: Hutang Jasa Rekanan (bruto — kewajiban berkurang penuh)
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalId = headId,
                urutan = 0,
                kodeAkun = akunHutang,
                namaAkun = "Hutang Jasa Rekanan",
                debit = jumlah,
                kredit = 0.0,
                keterangan = "Pelunasan Jasa Rekanan - $noSpk"
            ),
            // Kredit: Kas/Bank (neto — uang yang benar-benar ditransfer)
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalId = headId,
                urutan = 1,
                kodeAkun = akunKas,
                namaAkun = "Kas/Bank",
                debit = 0.0,
                kredit = netTransfer,
                keterangan = "Pembayaran Rekanan - $noSpk"
            )
        )

        // Kredit: Hutang PPh 23 (selisih bruto − neto)
        if (safePph23 > 0) {
            // urutan is 2 here, after the Hutang and Kas/Bank lines.
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunHutangPph,
                    namaAkun = "Hutang PPh 23",
                    debit = 0.0,
                    kredit = safePph23,
                    keterangan = "Potongan PPh 23 - $noSpk"
                )
            )
        }

        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Reverses a contractor DP or fee payment. Kas/Bank is debited with the net amount, Hutang PPh
     * 23 is debited back with the withheld tax, and the advance or payable account is credited
     * with the gross jumlah. jenis "DP" selects the advance account and ignores pph23, and any
     * other value is treated as a fee payment. A zero or negative jumlah writes nothing.
     */
    suspend fun createRekananPaymentCancelJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        jumlah: Double,
        kodeAkunBayar: String,
        jenis: String,
        userId: String,
        pph23: Double = 0.0
    ) {
        if (jumlah <= 0) return

        val isDp = jenis == "DP"
        val kodeBayar = if (kodeAkunBayar.isBlank()) {
            getAkun(connectedAccountDao, "BANK", "1111021001")
        } else {
            kodeAkunBayar
        }

        // Worked example, a fee payment of 1,000 with pph23 20: Kas/Bank is debited 980, Hutang
        // PPh 23 is debited 20 and Hutang Jasa Rekanan is credited 1,000. This mirrors the lines
        // createRekananPaymentJournal posts for the same inputs.
        val nominalPph = if (isDp) 0.0 else pph23.coerceIn(0.0, jumlah)
        val nominalNetto = jumlah - nominalPph

        val headId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headJurnal = JurnalHeadEntity(
            id = headId,
            noJurnal = headId,
            tanggal = DateTimeUtils.millisKeStringTanggal(tanggal),
            tipe = if (isDp) "PRD-DP-REKANAN-BATAL" else "PRD-BAYAR-REKANAN-BATAL",
            total = jumlah,
            keterangan = "Pembatalan ${if (isDp) "DP" else "Bayar Jasa"} Rekanan $noSpk",
            refType = "ProductionPayment",
            refId = noSpk,
            isPosted = 1,
            createdBy = userId
        )
        jurnalHeadDao.upsertHead(headJurnal)

        // The credited account depends on jenis, matching the account the original DP or payment
        // journal debited.
        val kodeLawan = if (isDp) {
            getAkun(connectedAccountDao, "UANG_MUKA_REKANAN", "1111091004")
        } else {
            getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        }
        val namaLawan = if (isDp) "Uang Muka Rekanan" else "Hutang Jasa Rekanan"

        val details = mutableListOf(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalId = headId,
                urutan = 0,
                kodeAkun = kodeBayar,
                namaAkun = "Kas/Bank",
                debit = nominalNetto,
                kredit = 0.0,
                keterangan = "Pembatalan ${if (isDp) "DP" else "Pembayaran"} Rekanan - $noSpk"
            )
        )

        // The PPh 23 account is looked up only when a tax line is posted, which never happens for
        // a DP.
        if (nominalPph > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = getAkun(connectedAccountDao, "HUTANG_PPH23", "2211021003"),
                    namaAkun = "Hutang PPh 23",
                    debit = nominalPph,
                    kredit = 0.0,
                    keterangan = "Pembatalan Potongan PPh 23 - $noSpk"
                )
            )
        }

        details.add(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalId = headId,
                urutan = details.size,
                kodeAkun = kodeLawan,
                namaAkun = namaLawan,
                debit = 0.0,
                kredit = jumlah,
                keterangan = "Pembatalan - $noSpk"
            )
        )
        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Adds qty of a finished product to stock at lokasi and blends its unit cost into the row's
     * hpp. A non-positive qty is ignored. When no row exists for the code, a new BARANG_JADI row
     * is created with stok, produksi and hpp taken from the arguments. Otherwise the chosen row is
     * passed through gerak and then copied with the blended hpp.
     */
    suspend fun addFinishedGoods(
        stockDao: StockDao,
        kodeProduk: String,
        lokasi: String?,
        qty: Double,
        hppPerUnit: Double
    ) {
        if (qty <= 0) return
        // Pick the stok row matching the target lokasi (default TK);
        // fall back to the first row for this kode.
        val all = stockDao.selectByKode(kodeProduk)
        // A null lokasi means "TK". If no row has that lokasi, the first row for the code is used,
        // so the quantity can land on a row at another location.
        val existing = all.firstOrNull { it.lokasi == (lokasi ?: "TK") } ?: all.firstOrNull()
        if (existing == null) {
            stockDao.upsert(StockEntity(
                id = UUID.randomUUID().toString(),
                kode = kodeProduk,
                lokasi = lokasi ?: "TK",
                stok = qty,
                hpp = hppPerUnit,
                produksi = qty,
                tipeProduk = "BARANG_JADI",
                updatedAt = System.currentTimeMillis()
            ))
            return
        }
        // Weighted average HPP
        val newStok  = existing.stok + qty
        // Worked example with existing stok 10 at hpp 100, adding 5 at 130: newStok is 15 and
        // newHpp is (1,000 + 650) / 15 = 110. When the existing stok is zero or negative, or
        // hppPerUnit is not positive, the incoming hppPerUnit replaces the old hpp outright.
        val newHpp   = if (existing.stok > 0 && hppPerUnit > 0)
            (existing.hpp * existing.stok + hppPerUnit * qty) / newStok
        else hppPerUnit
        // Record the inbound movement, then set the new HPP and product type.
        val updated = existing
            .gerak(qtyMasuk = qty)
            .copy(
                hpp        = newHpp,
                tipeProduk = existing.tipeProduk ?: "BARANG_JADI",
                updatedAt = System.currentTimeMillis(),
                isSynced   = 0
            )
        stockDao.upsert(updated)
    }

    /**
     * Inverse of [addFinishedGoods]: takes back the qty a 'Penerimaan Barang Jadi'
     * added, on the same lokasi-matched stok row. Returns an error message when the
     * row is missing or its stok is below qty, otherwise null.
     */
    suspend fun removeFinishedGoods(
        stockDao: StockDao,
        kodeProduk: String,
        lokasi: String?,
        qty: Double,
        hppPerUnit: Double
    ): String? {
        // A qty of zero or less changes nothing and is reported as success with null.
        if (qty <= 0) return null
        val all = stockDao.selectByKode(kodeProduk)
        // The lookup rule is the same as in addFinishedGoods, so it picks the same row that method
        // would update for these arguments.
        val existing = all.firstOrNull { it.lokasi == (lokasi ?: "TK") } ?: all.firstOrNull()
            ?: return "Baris stok $kodeProduk tidak ditemukan — penerimaan tidak bisa dibatalkan."
        // The 0.001 tolerance absorbs floating-point drift. For example, stok 9.9995 against qty
        // 10 passes, and the result is then clamped to 0.
        if (existing.stok + 1e-3 < qty) {
            // Refuse only when stok is below qty; otherwise remove qty and clamp at 0.
            return "Stok $kodeProduk tinggal ${existing.stok} pcs dari $qty pcs yang diterima " +
                "(sisanya sudah terjual). Batalkan/retur penjualannya dulu, lalu ulangi."
        }
        val newStok = (existing.stok - qty).coerceAtLeast(0.0)
        // Weighted-average inverse: subtract this lot's value, keep the rest's HPP.
        val nilaiSisa = existing.stok * existing.hpp - qty * hppPerUnit
        // Worked example with stok 15 at hpp 110 (value 1,650), removing 5 at 130: nilaiSisa is
        // 1,000, newStok is 10 and newHpp is 100, which undoes the blend in the addFinishedGoods
        // example. When newStok is within 0.001 of zero, hpp resets to 0, and a negative remaining
        // value is clamped to 0.
        val newHpp = if (newStok <= 1e-3) 0.0 else (nilaiSisa / newStok).coerceAtLeast(0.0)
        // produksi drops by qty and is floored at 0. The stock level itself is set afterwards
        // through setStokFisik rather than in this copy.
        val rolled = existing.copy(
            produksi = (existing.produksi - qty).coerceAtLeast(0.0),
            hpp = newHpp,
            isSynced = 0
        )
        // Set the physical stok to the clamped value.
        val clamped = rolled.setStokFisik(newStok)
        stockDao.upsert(clamped)
        return null
    }

    /**
     * Jurnal pembalikan saat penerimaan hasil titip dibatalkan.
     *
     * D Stok Bahan Baku (hppBahan), D Uang Muka Rekanan (DP yang dibatalkan),
     * D Hutang Jasa Rekanan (sisa fee), K Barang Jadi (hppBahan + feeRekanan).
     */
    suspend fun createTitipReceiveReversalJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        hppBahan: Double,
        feeRekanan: Double,
        qtyPcs: Double,
        userId: String = "",
        dpDibatalkan: Double = 0.0,
        tahapInfo: String = "",
    ) {
        val totalHpp = hppBahan + feeRekanan
        if (totalHpp <= 0) return

        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunBahanBaku = getAkun(connectedAccountDao, "STOCK_BAHAN_BAKU", "1111031005")
        val akunHutangRekanan = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        val akunUangMuka = getAkun(connectedAccountDao, "UANG_MUKA_REKANAN", "1111091004")

        // DP yang dibatalkan kembali jadi uang muka; sisa fee kembali jadi
        // hutang jasa rekanan.
        val dp = dpDibatalkan.coerceIn(0.0, feeRekanan)

        // The DP amount is capped at the fee. Whatever part of the fee is not DP becomes the
        // Hutang debit further down.
        val headId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headNo = headId
        val tgl = DateTimeUtils.millisKeStringTanggal(tanggal)
        // tahapInfo is appended after a dash only when it is not blank.
        val desc = "Pembatalan Terima Hasil Titip $noSpk ($qtyPcs pcs)" +
            if (tahapInfo.isBlank()) "" else " — $tahapInfo"

        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = headId,
                noJurnal = headNo,
                tanggal = tgl,
                tipe = "PRD-TITIP-TERIMA-BATAL",
                total = totalHpp,
                keterangan = desc,
                refType = "ProductionOrder",
                refId = noSpk,
                isPosted = 1,
                createdBy = userId,
            )
        )

        // Debit lines come first and the Barang Jadi credit comes last. urutan comes from
        // details.size, so amounts that are skipped leave no gaps.
        val details = mutableListOf<JurnalDetailEntity>()
        if (hppBahan > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunBahanBaku,
                    namaAkun = "Bahan Baku",
                    debit = hppBahan,
                    kredit = 0.0,
                    keterangan = "Bahan Baku kembali - $noSpk",
                ),
            )
        }
        if (dp > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunUangMuka,
                    namaAkun = "Uang Muka Rekanan",
                    debit = dp,
                    kredit = 0.0,
                    keterangan = "Uang muka jadi aset lagi - $noSpk",
                ),
            )
        }
        // Worked example with hppBahan 300, feeRekanan 500 and dpDibatalkan 200: Bahan Baku is
        // debited 300, Uang Muka is debited 200, Hutang is debited 300, and Barang Jadi is
        // credited 800. These lines cancel the receive journal when dpDibatalkan equals the DP it
        // offset.
        val hutangKembali = (feeRekanan - dp).coerceAtLeast(0.0)
        if (hutangKembali > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunHutangRekanan,
                    namaAkun = "Hutang Jasa Rekanan",
                    debit = hutangKembali,
                    kredit = 0.0,
                    keterangan = "Hutang jasa dibatalkan - $noSpk",
                ),
            )
        }
        details.add(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalId = headId,
                urutan = details.size,
                kodeAkun = akunBarangJadi,
                namaAkun = "Barang Jadi",
                debit = 0.0,
                kredit = totalHpp,
                keterangan = "Barang Jadi keluar - $noSpk ($qtyPcs)",
            ),
        )

        jurnalDetailDao.upsertDetails(details)
    }

    /** Adds a line of nilai, a debit when naik, else a credit; a zero nilai adds none. */
    private fun tambah(details: MutableList<JurnalDetailEntity>, headId: String, naik: Boolean, kodeAkun: String, namaAkun: String, ket: String, nilai: Double) {
        // Only an exact 0.0 is skipped. The callers in this object pass absolute values, so nilai
        // is never negative there.
        if (nilai == 0.0) return
        // urutan is taken from the list size, continuing the numbering of any lines already added.
        details.add(JurnalDetailEntity(UUID.randomUUID().toString(), headId, details.size, kodeAkun, namaAkun, if (naik) nilai else 0.0, if (naik) 0.0 else nilai, ket))
    }

    /**
     * Jurnal koreksi fee jasa rekanan untuk penerimaan hasil titip.
     *
     * deltaFee > 0 → fee naik:
     *   D Barang Jadi (deltaStok), D Harga Pokok Penjualan (deltaHpp) | C Hutang Jasa Rekanan
     *
     * deltaFee < 0 → fee turun:
     *   D Hutang Jasa Rekanan | C Barang Jadi (deltaStok), C Harga Pokok Penjualan (deltaHpp)
     */
    suspend fun createTitipReceiveCorrectionJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        deltaFee: Double,
        deltaStok: Double,
        deltaHppPenjualan: Double,
        userId: String = "",
        tahapInfo: String = ""
    ) {
        // An exact zero deltaFee writes nothing, even if deltaStok or deltaHppPenjualan are
        // non-zero.
        if (deltaFee == 0.0) return

        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunHutang = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        // HPP_PENJUALAN is looked up by literal string and matches FUNC_HPP_PENJUALAN, so a
        // sub-account the user maps there is used instead of the main HPP account.
        val akunHpp = getAkun(connectedAccountDao, "HPP_PENJUALAN", "5511011001")

        // The sign of deltaFee names the correction; each goods line takes its own sign.
        val naik = deltaFee > 0
        val noJurnal = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headId = noJurnal
        val tanggalStr = DateTimeUtils.millisKeStringTanggal(tanggal)
        // The head total is abs(deltaFee), while the Hutang line carries the net of the two goods
        // amounts.
        val nilaiHead = abs(deltaFee)
        val ketStr = "Koreksi Biaya Terima Hasil Titip $noSpk" +
            if (tahapInfo.isNotBlank()) " — $tahapInfo" else ""

        val head = JurnalHeadEntity(
            id = headId,
            noJurnal = noJurnal,
            tanggal = tanggalStr,
            tipe = "PRD-TITIP-KOREKSI",
            total = nilaiHead,
            keterangan = ketStr + if (naik) ", fee naik" else ", fee turun",
            refType = "ProductionOrder",
            refId = noSpk,
            isPosted = 1,
            createdBy = userId
        )
        jurnalHeadDao.upsertHead(head)

        val details = mutableListOf<JurnalDetailEntity>()

        val absDeltaStok = abs(deltaStok)
        val absDeltaHpp = abs(deltaHppPenjualan)

        // Worked example with deltaStok -120 and deltaHppPenjualan -80: Barang Jadi is credited
        // 120 and HPP is credited 80, and the Hutang line below is then debited 200.
        tambah(details, headId, deltaStok > 0, akunBarangJadi, "Barang Jadi", "Koreksi nilai persediaan - $noSpk", absDeltaStok)
        tambah(details, headId, deltaHppPenjualan > 0, akunHpp, "Harga Pokok Penjualan", "Koreksi HPP barang terjual - $noSpk", absDeltaHpp)

        // The Hutang line takes the net of the two goods lines, so debits match credits; e.g.
        // deltaStok 300 and deltaHpp -200 give a credit of 100.
        val totalBarang = abs(deltaStok + deltaHppPenjualan)
        // hutangNaik is decided by the net of the two goods amounts, not by naik, so the Hutang
        // side follows whichever way the goods lines net.
        val hutangNaik = deltaStok + deltaHppPenjualan > 0
        // When the goods lines net to zero, no Hutang line is added.
        if (totalBarang > 0) {
            // Lawan pos Hutang Jasa Rekanan: kredit saat nilai barang naik, debit saat turun
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunHutang,
                    namaAkun = "Hutang Jasa Rekanan",
                    debit = if (hutangNaik) 0.0 else totalBarang,
                    kredit = if (hutangNaik) totalBarang else 0.0,
                    keterangan = "Koreksi fee rekanan - $noSpk"
                )
            )
        }

        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Posts the closing adjustment for a contractor order. Leftover material cost moves from Bahan
     * Baku into Barang Jadi, and a fee reduction is taken off both Hutang Jasa Rekanan and Barang
     * Jadi. Negative inputs are floored to zero, and nothing is written when both end up zero.
     */
    suspend fun createTitipCloseJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        sisaHppKain: Double,
        koreksiFee: Double,
        userId: String = ""
    ) {
        val sisaKain = sisaHppKain.coerceAtLeast(0.0)
        val koreksi = koreksiFee.coerceAtLeast(0.0)
        if (sisaKain <= 0.0 && koreksi <= 0.0) return

        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunKainTitip = getAkun(connectedAccountDao, "STOCK_BAHAN_BAKU", "1111031005")
        val akunHutangRekanan = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")

        val headId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headNo = headId
        val tglStr = DateTimeUtils.millisKeStringTanggal(tanggal)

        // The head total is the sum of both adjustments. For example, sisa 250 and koreksi 100
        // give a total of 350 over four lines: Barang Jadi debit 250, Bahan Baku credit 250,
        // Hutang debit 100 and Barang Jadi credit 100. The description shows both amounts
        // truncated with toLong.
        val head = JurnalHeadEntity(
            id = headId,
            noJurnal = headNo,
            tanggal = tglStr,
            tipe = "PRD-TITIP-TUTUP",
            total = sisaKain + koreksi,
            keterangan = "Penyesuaian Tutup SPK Titip $noSpk" +
                (if (sisaKain > 0) ", sisa kain ${sisaKain.toLong()}" else "") +
                (if (koreksi > 0) ", koreksi fee ${koreksi.toLong()}" else ""),
            refType = "ProductionOrder",
            refId = noSpk,
            isPosted = 1,
            createdBy = userId
        )
        jurnalHeadDao.upsertHead(head)

        val details = mutableListOf<JurnalDetailEntity>()
        // Each block adds a debit and a credit of the same amount, so the journal balances whether
        // one or both blocks are posted.
        if (sisaKain > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunBarangJadi,
                    namaAkun = "Barang Jadi",
                    debit = sisaKain,
                    kredit = 0.0,
                    keterangan = "Sisa kain dibebankan ke hasil - $noSpk"
                )
            )
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunKainTitip,
                    namaAkun = "Bahan Baku",
                    debit = 0.0,
                    kredit = sisaKain,
                    keterangan = "Sisa kain keluar - $noSpk"
                )
            )
        }
        if (koreksi > 0) {
            // Koreksi fee: hutang rekanan didebit, HPP barang jadi
            // disesuaikan turun.
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunHutangRekanan,
                    namaAkun = "Hutang Jasa Rekanan",
                    debit = koreksi,
                    kredit = 0.0,
                    keterangan = "Koreksi fee rekanan - $noSpk"
                )
            )
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalId = headId,
                    urutan = details.size,
                    kodeAkun = akunBarangJadi,
                    namaAkun = "Barang Jadi",
                    debit = 0.0,
                    kredit = koreksi,
                    keterangan = "Koreksi fee pada HPP barang jadi - $noSpk"
                )
            )
        }
        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Menambahkan biaya ke HPP rata-rata stok produk pada lokasi yang
     * diberikan (default "TK", atau stok pertama bila lokasi tidak ada).
     */
    suspend fun adjustStockCost(
        stockDao: StockDao,
        kodeProduk: String,
        lokasi: String?,
        biaya: Double
    ) {
        // A blank product code or an exact zero cost does nothing. A negative biaya lowers the
        // unit cost.
        if (kodeProduk.isBlank() || biaya == 0.0) return
        val stocks = stockDao.selectByKode(kodeProduk)
        val stock = stocks.find { it.lokasi == (lokasi ?: "TK") }
            ?: stocks.firstOrNull()
            ?: return
        // Rows with stok at or below zero are skipped, because the cost is spread over the units
        // on hand and zero units would divide by zero.
        if (stock.stok <= 0.0) return
        // Worked example with stok 20 at hpp 50 and biaya 200: the new hpp is (1,000 + 200) / 20 =
        // 60. A negative result is floored at 0, and stok itself is left unchanged.
        val hppBaru = ((stock.hpp * stock.stok) + biaya) / stock.stok
        stockDao.upsert(
            stock.copy(
                hpp = hppBaru.coerceAtLeast(0.0),
                updatedAt = System.currentTimeMillis(),
                isSynced = 0
            )
        )
    }

    /**
     * Issues the bill of materials for every plan of the SPK. For each BOM line it deducts qty
     * times qtyRencana from the material's stock row through gerak and adds that quantity at the
     * row's current hpp to the returned total. It also upserts a ProductionMaterialUseEntity
     * tagged with the plan's product. A BOM line whose material has no stock row is skipped
     * entirely, with no cost, no deduction and no usage record.
     */
    suspend fun calculateStartHpp(
        stockDao: StockDao,
        bomDao: BillOfMaterialsDao,
        matUseDao: ProductionMaterialUseDao,
        planDao: ProductionPlanDao,
        lokasi: String?,
        noSpk: String,
        userId: String? = null
    ): Double {
        // ✅ Hitung total HPP dari semua rencana produksi di SPK ini
        val myPlans = planDao.selectByNoSpk(noSpk)
        // With no plans for the SPK the method returns 0.0 and writes nothing.
        if (myPlans.isEmpty()) return 0.0

        var totalHppAwal = 0.0
        // sortCounter runs across all plans, so noUrut numbers the usage rows 0, 1, 2 and so on
        // for the whole SPK instead of restarting for each plan.
        var sortCounter = 0

        for (plan in myPlans) {
            val bomItems = bomDao.selectByProduk(plan.kodeProduk)
            if (bomItems.isEmpty()) continue

            for (item in bomItems) {
                val allStocks = stockDao.selectByKode(item.kodeBahan)
                // Lokasi bahan: dari BOM, lalu lokasi yang diminta, default "TK"
                val lokasiBahan = item.lokasi ?: lokasi ?: "TK"
                // When no row is at the wanted location, the first row of the material is used.
                // The deduction can then hit stock at another location while the usage row still
                // records lokasiBahan.
                val stok = allStocks.find { it.lokasi == lokasiBahan } ?: allStocks.firstOrNull()

                if (stok != null) {
                    val qtyPakai = item.qty * plan.qtyRencana
                    // Worked example with BOM qty 0.5 per unit, qtyRencana 40 and hpp 12,000:
                    // qtyPakai is 20 and the cost added is 240,000.
                    val actualCost = qtyPakai * stok.hpp
                    totalHppAwal += actualCost

                    // Potong stok bahan baku fisik
                    val newGerak = stok.gerak(qtyK = qtyPakai).copy(
                        isSynced = 0,
                        tipeProduk = stok.tipeProduk ?: "BAHAN_BAKU"
                    )
                    stockDao.upsert(newGerak)

                    // Catat penggunaan bahan
                    val matUse = ProductionMaterialUseEntity(
                        id = UUID.randomUUID().toString(),
                        noSpk = noSpk,
                        kodeBahan = item.kodeBahan,
                        qty = qtyPakai,
                        satuan = item.satuan,
                        lokasi = lokasiBahan,
                        tanggal = DateTimeUtils.getCurrentDateTimeString().take(10),
                        userId = userId,
                        noUrut = sortCounter++,
                        varianId = item.varianId,
                        kodeProduk = plan.kodeProduk,
                        updatedAt = System.currentTimeMillis(),
                        isDeleted = 0,
                        isSynced = 0
                    )
                    // tanggal keeps the first ten characters of the current date-time string.
                    // Because kodeProduk is set, calculateAndUpdateHpp treats these rows as
                    // dedicated to that product rather than shared.
                    matUseDao.upsert(matUse)
                }
            }
        }

        return totalHppAwal
    }

    /**
     * Jurnal konfirmasi retur/klaim rekanan:
     * Dr Hutang Jasa Rekanan (serapan utang pekerjaan) + Dr Piutang Rekanan (kelebihan klaim,
     * jika ada) + Kr Barang Jadi (barang reject keluar).
     */
    suspend fun createRekananReturnJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noRetur: String,
        noSpk: String,
        tanggal: Long,
        nilaiKlaim: Double,
        serapUtang: Double,
        userId: String = "",
        sebab: String? = null
    ) {
        // A negative claim is floored to zero, and a zero claim writes nothing.
        val klaim = nilaiKlaim.coerceAtLeast(0.0)
        if (klaim <= 0.0) return

        val akunHutangRekanan = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunPiutang = getAkun(connectedAccountDao, "PIUTANG_REKANAN", "1111041004")

        val serapUtangClamped = serapUtang.coerceIn(0.0, klaim)
        // Worked example with klaim 600 and serapUtang 450: Hutang is debited 450, Piutang is
        // debited 150 and Barang Jadi is credited 600. A serapUtang of 800 is capped at 600, so no
        // Piutang line is added.
        val kelebihan = (klaim - serapUtangClamped).coerceAtLeast(0.0)

        val jurnalId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val tanggalStr = DateTimeUtils.millisKeStringTanggal(tanggal)
        val keterangan = "Retur/Klaim Rekanan $noRetur ($noSpk)" +
            (if (!sebab.isNullOrBlank()) " — $sebab" else "") +
            (if (kelebihan > 0) ", kelebihan jadi piutang ${kelebihan.toLong()}" else "")

        // The journal number doubles as the head id
        val jurnalHead = JurnalHeadEntity(
            jurnalId, jurnalId, tanggalStr, "PRD-RETUR-REKANAN",
            klaim, keterangan, "ProductionReturn",
            noRetur, 0, 1, userId
        )
        jurnalHeadDao.upsertHead(jurnalHead)

        val details = mutableListOf<JurnalDetailEntity>()
        // Dr Hutang Jasa Rekanan — pengurang utang pekerjaan rekanan untuk barang reject
        if (serapUtang > 0) {
            // Testing the raw serapUtang gives the same result as testing the clamped value,
            // because klaim is positive here.
            details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalId, details.size, akunHutangRekanan, "Hutang Jasa Rekanan", serapUtangClamped, 0.0, "Klaim barang reject - $noSpk"))
        }
        // Dr Piutang Rekanan — kelebihan klaim yang ditanggung rekanan sebagai tagihan
        if (kelebihan > 0) {
            details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalId, details.size, akunPiutang, "Piutang Rekanan", kelebihan, 0.0, "Kelebihan klaim ditanggung rekanan - $noSpk"))
        }
        // Kr Barang Jadi — barang reject keluar dari persediaan (seluruh nilai klaim)
        details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalId, details.size, akunBarangJadi, "Barang Jadi", 0.0, klaim, "Barang reject keluar - $noRetur"))

        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Prices the finished output of an SPK from its recorded material use and books each product's
     * finished quantity into stock. Each material is costed at the hpp of its first stock row at
     * the time of this call. The return value is the sum of the costs allocated to products that
     * have result rows.
     */
    suspend fun calculateAndUpdateHpp(
        stockDao: snr.keikopos.db.dao.StockDao,
        bomDao: snr.keikopos.db.dao.BillOfMaterialsDao,
        matUseDao: snr.keikopos.db.dao.ProductionMaterialUseDao,
        planDao: snr.keikopos.db.dao.ProductionPlanDao,
        resultDao: snr.keikopos.db.dao.ProductionResultDao,
        lokasi: String?,
        noSpk: String,
        totalSelesai: Double,
        totalGagal: Double
    ): Double { // returns total material cost
        val plans = planDao.selectByNoSpk(noSpk)
        val results = resultDao.selectByNoSpk(noSpk)
        val materials = matUseDao.selectByNoSpk(noSpk)

        // The method returns early only when there are neither plans nor results. Material-use
        // rows alone do not trigger any pricing.
        if (plans.isEmpty() && results.isEmpty()) return 0.0

        // The divisor comes from the caller's totals, not from the result rows, and is floored at
        // 1. A total of 0.4 units therefore divides as 1, and zero never divides.
        val totalQtyProduk = (totalSelesai + totalGagal).coerceAtLeast(1.0)

        var grandTotalBiaya = 0.0

        // Hitung materi bersama (kodeProduk == null) untuk alokasi proporsional
        val sharedMat = materials.filter { it.kodeProduk == null }
        var sharedBiaya = 0.0
        // Shared and dedicated materials are both priced from the first stock row of the material,
        // whatever its location.
        sharedMat.forEach { m ->
            val st = stockDao.selectByKode(m.kodeBahan).firstOrNull()
            sharedBiaya += m.qty * (st?.hpp ?: 0.0)
        }

        // ── Hitung HPP per produk (material langsung + material bersama proporsional) ──
        val productCodesInUse = plans.map { it.kodeProduk } + results.map { it.kodeProduk }
        // Product codes from plans and results are merged and de-duplicated. A planned product
        // with no result quantity gets qtyProd 0 and is skipped, so it receives neither cost nor
        // stock.
        productCodesInUse.distinct().forEach { kodeProd ->
            val prodResults = results.filter { it.kodeProduk == kodeProd }
            val qtyProdSelesai = prodResults.sumOf { it.qty }
            val qtyProd = qtyProdSelesai + prodResults.sumOf { it.qtyGagal }
            if (qtyProd <= 0) return@forEach

            // Material spesifik produk
            val dedicatedMat = materials.filter { it.kodeProduk == kodeProd }
            var dedicatedBiaya = 0.0
            dedicatedMat.forEach { m ->
                val st = stockDao.selectByKode(m.kodeBahan).firstOrNull()
                dedicatedBiaya += m.qty * (st?.hpp ?: 0.0)
            }

            // Alokasi proporsional material bersama
            val shareRatio = qtyProd / totalQtyProduk
            // Worked example with results of 60 and 40 units, caller totals of 100 and sharedBiaya
            // 5,000: the shares are 3,000 and 2,000. When the caller's totals differ from the
            // result sums, the shares do not add up to the full shared cost.
            val prodBiaya = dedicatedBiaya + (sharedBiaya * shareRatio)
            grandTotalBiaya += prodBiaya
            // The cost is spread over finished plus failed units, so failed units reduce the value
            // carried into stock. For example, a cost of 1,000 over 8 finished and 2 failed units
            // gives 100 per unit, and 800 of value enters stock.
            val hppPerUnit = if (qtyProd > 0) prodBiaya / qtyProd else 0.0

            // Update stok produk jadi dengan HPP weighted average
            val stockExists = stockDao.selectByKode(kodeProd)
            val target = lokasi ?: "TK"
            val existing = stockExists.find { it.lokasi == target } ?: stockExists.firstOrNull()
            if (existing != null) {
                // This uses the same blending rule as addFinishedGoods: the weighted average
                // applies only when the row already holds positive stock and the new unit cost is
                // positive.
                val newStok = existing.stok + qtyProdSelesai
                // Weighted average only when there is existing stock and a new unit cost;
                // otherwise the new unit cost is taken as is.
                val newHpp = if (existing.stok > 0 && hppPerUnit > 0) {
                    (existing.hpp * existing.stok + hppPerUnit * qtyProdSelesai) / newStok
                } else {
                    hppPerUnit
                }
                // An existing product type is kept, and a row without one is marked BARANG_JADI.
                val tipeProduk = existing.tipeProduk ?: "BARANG_JADI"
                stockDao.upsert(
                    existing.gerak(qtyMasuk = qtyProdSelesai).copy(
                        hpp = newHpp,
                        updatedAt = System.currentTimeMillis(),
                        isSynced = 0,
                        tipeProduk = tipeProduk
                    )
                )
            } else {
                // Produk belum ada di stok: buat entri baru dari hasil produksi
                stockDao.upsert(
                    StockEntity(
                        id = UUID.randomUUID().toString(),
                        kode = kodeProd,
                        lokasi = lokasi ?: "TK",
                        hpp = hppPerUnit,
                        stok = qtyProdSelesai,
                        updatedAt = System.currentTimeMillis(),
                        produksi = qtyProdSelesai,
                        tipeProduk = "BARANG_JADI"
                    )
                )
            }
        }

        // Return the total material cost only.
        return grandTotalBiaya
    }

}

/*
 * Room access for production work orders keyed by noSpk and the records that hang off them: plans,
 * results, material uses, overhead costs and payments. Each child table links to its order only
 * through noSpk, so an order is read with ProductionOrderDao and its parts with the other DAOs by
 * the same number; those child reads leave out tombstoned rows. Connected accounts map a function
 * code to an account, and journal heads link to their source by refId and their lines by jurnalId;
 * the journal reads filter on no flag.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.db.entities.ProductionPlanEntity
import snr.keikopos.db.entities.ProductionResultEntity

@Dao
interface ProductionOrderDao {
    @Upsert
    suspend fun upsert(entity: ProductionOrderEntity)

    /**
     * Live orders newest first; noSpk DESC orders those sharing a tanggal.
     */
    @Query("SELECT * FROM ProductionOrder WHERE isDeleted = 0 ORDER BY tanggal DESC, noSpk DESC")
    suspend fun selectAll(): List<ProductionOrderEntity>

    /**
     * Finds the order even when it is tombstoned; LIMIT 1 keeps the result to one row.
     */
    @Query("SELECT * FROM ProductionOrder WHERE noSpk = :noSpk LIMIT 1")
    suspend fun selectByNoSpk(noSpk: String): ProductionOrderEntity?

    @Query("SELECT COUNT(*) FROM ProductionOrder WHERE isDeleted = 0")
    suspend fun countLive(): Int

    /**
     * MAX compares text, so it gives the latest number only while the digits after the prefix
     * share one width: with prefix NT-, NT-0009 and NT-0010 give NT-0010, but NT-9 and NT-10 give
     * NT-9. Null when nothing matches.
     */
    @Query("SELECT MAX(noNotaTitip) FROM ProductionOrder WHERE noNotaTitip LIKE :prefix || '%'")
    suspend fun noNotaTitipTerakhir(prefix: String): String?

    @Query("UPDATE ProductionOrder SET jasaDibayar = :jasaDibayar, updatedAt = :updatedAt, isSynced = 0 WHERE noSpk = :noSpk")
    suspend fun updateJasaDibayar(noSpk: String, jasaDibayar: Double, updatedAt: Long)
}

@Dao
interface ProductionPlanDao {
    @Upsert
    suspend fun upsert(entity: ProductionPlanEntity)

    /**
     * The live plan rows of one order.
     */
    @Query("SELECT * FROM ProductionPlan WHERE noSpk = :noSpk AND isDeleted = 0")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionPlanEntity>
}

@Dao
interface ProductionResultDao {
    @Upsert
    suspend fun upsert(entity: ProductionResultEntity)

    /**
     * The live results of one order, oldest tanggal first.
     */
    @Query("SELECT * FROM ProductionResult WHERE noSpk = :noSpk AND isDeleted = 0 ORDER BY tanggal")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionResultEntity>
}

@Dao
interface ProductionMaterialUseDao {
    @Upsert
    suspend fun upsert(entity: ProductionMaterialUseEntity)

    /**
     * The live material uses of one order in noUrut order.
     */
    @Query("SELECT * FROM ProductionMaterialUse WHERE noSpk = :noSpk AND isDeleted = 0 ORDER BY noUrut")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionMaterialUseEntity>
}

@Dao
interface ProductionOverheadCostDao {
    @Upsert
    suspend fun upsert(entity: ProductionOverheadCostEntity)

    /**
     * The live overhead costs of one order, unordered.
     */
    @Query("SELECT * FROM ProductionOverheadCost WHERE noSpk = :noSpk AND isDeleted = 0")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionOverheadCostEntity>
}

@Dao
interface ProductionPaymentDao {
    @Upsert
    suspend fun upsert(entity: ProductionPaymentEntity)

    /**
     * The live payments of one order, oldest tgl first, the JAMINAN ones included.
     */
    @Query("SELECT * FROM ProductionPayment WHERE noSpk = :noSpk AND isDeleted = 0 ORDER BY tgl")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionPaymentEntity>

    /** What is paid on the SPK's fee: its live payments of every kind but the partner's guarantee (JAMINAN). */
    @Query("SELECT COALESCE(SUM(jumlah), 0) FROM ProductionPayment WHERE noSpk = :noSpk AND isDeleted = 0 AND jenis != 'JAMINAN'")
    suspend fun sumByNoSpk(noSpk: String): Double

    /**
     * The live payments of every order, oldest first.
     */
    @Query("SELECT * FROM ProductionPayment WHERE isDeleted = 0 ORDER BY tgl")
    suspend fun selectAllLive(): List<ProductionPaymentEntity>
}

@Dao
interface ConnectedAccountDao {
    @Upsert
    suspend fun upsert(entity: ConnectedAccountEntity)

    /**
     * The account set up for a function code; LIMIT 1 returns one row if several share the code.
     */
    @Query("SELECT * FROM ConnectedAccount WHERE functionCode = :functionCode LIMIT 1")
    suspend fun selectByFunctionCode(functionCode: String): ConnectedAccountEntity?
}

@Dao
interface JurnalHeadDao {
    @Upsert
    suspend fun upsertHead(entity: JurnalHeadEntity)

    /**
     * Every journal head by date, then by noJurnal within a date.
     */
    @Query("SELECT * FROM JurnalHead ORDER BY tanggal, noJurnal")
    suspend fun selectAll(): List<JurnalHeadEntity>

    /**
     * The journals raised for one source record, found by refId.
     */
    @Query("SELECT * FROM JurnalHead WHERE refId = :refId ORDER BY noJurnal")
    suspend fun selectByRefId(refId: String): List<JurnalHeadEntity>
}

@Dao
interface JurnalDetailDao {
    /**
     * Replaces lines whose primary key already exists and inserts the rest.
     */
    @Upsert
    suspend fun upsertDetails(list: List<JurnalDetailEntity>)

    /**
     * A journal's lines in urutan order.
     */
    @Query("SELECT * FROM JurnalDetail WHERE jurnalId = :jurnalId ORDER BY urutan")
    suspend fun selectByJurnalId(jurnalId: String): List<JurnalDetailEntity>
}

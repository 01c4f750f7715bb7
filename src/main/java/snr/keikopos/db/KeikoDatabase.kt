/*
 * Declares the Room schema that every database file opened by `DatabaseHelper` gets: the keiko.db
 * file and each tenant's own file. The `@Database` annotation lists every table, and Room
 * generates `KeikoDatabase_Impl`, which `DatabaseHelper` builds with the bundled SQLite driver and
 * IO dispatcher. Callers reach the tables only through the abstract DAO getters, always through
 * `DatabaseHelper.database`. A new file gets these tables, and then its `onCreate` callback seeds
 * the chart of accounts into the AkunCategory, AkunGroup and AkunHeader tables.
 */
package snr.keikopos.db

import androidx.room.Database
import androidx.room.RoomDatabase
import snr.keikopos.db.dao.DiagnosaStokDao
import snr.keikopos.db.dao.BarangDao
import snr.keikopos.db.dao.BoundedDeviceDao
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.LokasiDao
import snr.keikopos.db.dao.SyncDao
import snr.keikopos.db.dao.AksiLogDao
import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.KaryawanDao
import snr.keikopos.db.dao.KasBonDao
import snr.keikopos.db.dao.PerusahaanDao
import snr.keikopos.db.dao.RekananDao
import snr.keikopos.db.dao.SettingTokoDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.AksiLogEntity
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.dao.BarangFarmasiDao
import snr.keikopos.db.dao.BarangHargaCustomerDao
import snr.keikopos.db.dao.BarangMultiPriceDao
import snr.keikopos.db.dao.BarangRestoranDao
import snr.keikopos.db.dao.BarangVarianDao
import snr.keikopos.db.dao.BatchStockDao
import snr.keikopos.db.dao.BiayaDao
import snr.keikopos.db.dao.CoADao
import snr.keikopos.db.dao.CustomerDao
import snr.keikopos.db.dao.CustomerTypeDao
import snr.keikopos.db.dao.JenisDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.dao.SupplierDao
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.BarangRestoranEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.EDCModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.db.dao.BarangUnitDao
import snr.keikopos.db.dao.MoPulPricelistDao
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.db.dao.JualDao
import snr.keikopos.db.dao.BeliDao
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.db.dao.JualOrderHeadDao
import snr.keikopos.db.dao.ResepDetailDao
import snr.keikopos.db.dao.ResepHeadDao
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.db.entities.ResepHeadEntity
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.db.dao.BiayaOperasionalDao
import snr.keikopos.db.dao.HutangDao
import snr.keikopos.db.dao.KasDao
import snr.keikopos.db.dao.PiutangDao
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.KasEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionOrderDao
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.dao.ProductionPaymentDao
import snr.keikopos.db.dao.ProductionPlanDao
import snr.keikopos.db.dao.ProductionResultDao
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.db.entities.ProductionPlanEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.db.dao.LaporanDao
import snr.keikopos.db.entities.AkunCategoryEntity

@Database(
    entities = [
        UserEntity::class, HakAksesEntity::class, PerusahaanEntity::class, BoundedDeviceModel::class,
        BarangEntity::class, LokasiModel::class, RekananEntity::class, KaryawanEntity::class,
        KasBonKaryawanEntity::class, BillOfMaterialsEntity::class, SettingTokoEntity::class, AksiLogEntity::class,
        AkunGroupEntity::class, AkunHeaderEntity::class, AkunEntity::class, StockEntity::class,
        BarangVarianEntity::class, BatchStockEntity::class, BarangUnitEntity::class, BarangHargaCustomerEntity::class,
        CustomerTypeEntity::class, SupplierModel::class, MoPulPricelistModel::class, CustomerModel::class,
        JenisModel::class, BarangMultiPriceModel::class, BarangFarmasiEntity::class, BarangRestoranEntity::class,
        BiayaModel::class, EDCModel::class, JualHeadEntity::class, JualDetailEntity::class,
        JualOrderHeadEntity::class, ResepHeadEntity::class, ResepDetailEntity::class,
        BilyetGiroEntity::class, ExpedisiEntity::class, HutangExpedisiEntity::class,
        BeliHeadModel::class, BeliDetailEntity::class,
        BiayaOperasionalModel::class, KasEntity::class, HutangModel::class, PiutangModel::class, UangMukaSupplierEntity::class,
        ProductionOrderEntity::class, ProductionPlanEntity::class, ProductionResultEntity::class, ProductionMaterialUseEntity::class,
        ProductionOverheadCostEntity::class, ProductionPaymentEntity::class, ConnectedAccountEntity::class, JurnalHeadEntity::class, JurnalDetailEntity::class,
        AkunCategoryEntity::class,
        snr.keikopos.shared.ppob.HargaKhususProdukPpob::class,
        snr.keikopos.db.entities.StockOpnameEntity::class, snr.keikopos.db.entities.SipnapRecordEntity::class,
        snr.keikopos.db.entities.JejakPushEntity::class,
        snr.keikopos.db.entities.ReturHeadEntity::class, snr.keikopos.db.entities.ReturDetailEntity::class,
    ],
    version = 1,
    exportSchema = false
)
/**
 * The schema stays at version 1, and the builder in `DatabaseHelper` adds no migrations. If an
 * entity changes while the version stays the same, Room refuses to open an existing file whose
 * stored schema hash differs. If the version is raised, a migration must be added to that builder,
 * or existing tenant files will not open. Because `getDatabase` closes the previous database when
 * the active path changes, hold on to neither this object nor its DAOs across a tenant switch;
 * fetch them again from `DatabaseHelper.database`.
 */
abstract class KeikoDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun hakAksesDao(): HakAksesDao
    abstract fun perusahaanDao(): PerusahaanDao
    abstract fun boundedDeviceDao(): BoundedDeviceDao
    abstract fun barangDao(): BarangDao
    abstract fun lokasiDao(): LokasiDao
    abstract fun syncDao(): SyncDao

    abstract fun rekananDao(): RekananDao
    abstract fun karyawanDao(): KaryawanDao
    abstract fun kasBonDao(): KasBonDao
    abstract fun billOfMaterialsDao(): BillOfMaterialsDao
    // `PrefixNomorSetting` uses this DAO to read a setting by its code. To save one, it first
    // looks up the code including deleted rows, then upserts the row. That way a previously
    // deleted code is revived with `isDeleted` reset to 0 and a higher `rowVersion`, not
    // duplicated under a new id.
    abstract fun settingTokoDao(): SettingTokoDao
    abstract fun aksiLogDao(): AksiLogDao

    abstract fun coADao(): CoADao
    abstract fun stockDao(): StockDao
    abstract fun barangVarianDao(): BarangVarianDao
    abstract fun batchStockDao(): BatchStockDao
    abstract fun barangUnitDao(): BarangUnitDao
    abstract fun barangHargaCustomerDao(): BarangHargaCustomerDao
    abstract fun customerTypeDao(): CustomerTypeDao
    // `PrefixNomorSetting` reads every supplier code through `selectAfter(0)` to find the highest
    // sequence of the current month.
    abstract fun supplierDao(): SupplierDao
    abstract fun moPulPricelistDao(): MoPulPricelistDao
    // `PrefixNomorSetting` reads every customer code through `selectAllList` and takes the highest
    // number after prefix + yyMM. For example, if AB25100007 is the highest, the next code is
    // AB25100008, and with none yet it is AB25100001.
    abstract fun customerDao(): CustomerDao
    abstract fun jenisDao(): JenisDao
    abstract fun barangMultiPriceDao(): BarangMultiPriceDao
    abstract fun barangFarmasiDao(): BarangFarmasiDao
    abstract fun barangRestoranDao(): BarangRestoranDao
    abstract fun biayaDao(): BiayaDao
    abstract fun jualDao(): JualDao
    abstract fun jualOrderHeadDao(): JualOrderHeadDao
    abstract fun resepHeadDao(): ResepHeadDao
    abstract fun resepDetailDao(): ResepDetailDao
    abstract fun bilyetGiroDao(): BilyetGiroDao
    abstract fun expedisiDao(): ExpedisiDao
    abstract fun hutangExpedisiDao(): HutangExpedisiDao
    abstract fun beliDao(): BeliDao
    abstract fun biayaOperasionalDao(): BiayaOperasionalDao
    abstract fun kasDao(): KasDao
    abstract fun hutangDao(): HutangDao
    abstract fun piutangDao(): PiutangDao
    abstract fun uangMukaSupplierDao(): UangMukaSupplierDao
    abstract fun productionOrderDao(): ProductionOrderDao
    abstract fun productionPlanDao(): ProductionPlanDao
    abstract fun productionResultDao(): ProductionResultDao
    abstract fun productionMaterialUseDao(): ProductionMaterialUseDao
    abstract fun productionOverheadCostDao(): ProductionOverheadCostDao
    abstract fun productionPaymentDao(): ProductionPaymentDao
    abstract fun connectedAccountDao(): ConnectedAccountDao
    abstract fun jurnalHeadDao(): JurnalHeadDao
    abstract fun jurnalDetailDao(): JurnalDetailDao
    abstract fun returDao(): snr.keikopos.db.dao.ReturDao
    abstract fun laporanDao(): LaporanDao
    abstract fun diagnosaStokDao(): DiagnosaStokDao
    abstract fun stockOpnameDao(): snr.keikopos.db.dao.StockOpnameDao
    abstract fun sipnapDao(): snr.keikopos.db.dao.SipnapDao
    abstract fun jejakPushDao(): snr.keikopos.db.dao.JejakPushDao
}

package snr.keikopos.db

import androidx.room.Database
import androidx.room.RoomDatabase
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.PerusahaanDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity

@Database(
    entities = [
        UserEntity::class, HakAksesEntity::class, PerusahaanEntity::class,
    ],
    version = 1,
    exportSchema = false
)
abstract class KeikoDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun hakAksesDao(): HakAksesDao
    abstract fun perusahaanDao(): PerusahaanDao
}

package snr.keikopos.db.maintenance

import androidx.room.useReaderConnection
import snr.keikopos.db.KeikoDatabase

/**
 * Snapshot of a tenant's database: the row count of each table that holds rows, the action log
 * itself left out. An empty database gives an empty map.
 */
suspend fun potretTenant(db: KeikoDatabase): Map<String, Long> = db.useReaderConnection { koneksi ->
    val tabel = koneksi.usePrepared(
        "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' " +
            "AND name NOT IN ('room_master_table', 'android_metadata', 'AksiLog') ORDER BY name"
    ) { st -> buildList { while (st.step()) add(st.getText(0)) } }
    tabel.associateWith { t -> koneksi.usePrepared("SELECT COUNT(*) FROM `$t`") { it.step(); it.getLong(0) } }
        .filterValues { it > 0 }
}

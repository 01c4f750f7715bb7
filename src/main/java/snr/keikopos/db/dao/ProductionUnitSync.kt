package snr.keikopos.db.dao

import snr.keikopos.db.DatabaseHelper

/** The serial units (rolls) an SPK takes as material. */
object ProductionUnitSync {
    /** Puts the units of the SPK's materials back in stock. */
    suspend fun releaseMaterialsOfSpk(noSpk: String) {
        val db = DatabaseHelper.getDatabase()
        val ids = db.productionMaterialUseDao().selectByNoSpk(noSpk).mapNotNull { it.barangUnitId }.toSet()
        if (ids.isEmpty()) return
        db.barangUnitDao().upsert(db.barangUnitDao().selectAll().filter { it.id in ids }.map { it.copy(status = "TERSEDIA") })
    }
}

package snr.keikopos.db.dao

import snr.keikopos.db.entities.StockEntity

/** The stock row after qtyMasuk came in and qtyK went out, to be written back unsynced. */
fun StockEntity.gerak(qtyMasuk: Double = 0.0, qtyK: Double = 0.0): StockEntity =
    copy(stok = stok + qtyMasuk - qtyK, isSynced = 0)

/** The stock row set to the counted stock. */
fun StockEntity.setStokFisik(stok: Double): StockEntity = copy(stok = stok, isSynced = 0)

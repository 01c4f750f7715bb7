package snr.keikopos.models

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.StockEntity

// Customers and suppliers are stored as their models, and the catalogue page carries the stock,
// variant, batch and unit rows as stored: each of these is the row itself.
fun CustomerModel.toEntity() = this
fun SupplierModel.toEntity() = this
fun StockEntity.toModel() = this
fun BatchStockEntity.toModel() = this
fun BarangVarianEntity.toVarianModel() = this
fun BarangUnitEntity.toUnitModel() = this

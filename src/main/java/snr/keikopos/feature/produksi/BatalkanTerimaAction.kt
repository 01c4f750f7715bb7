/*
 * Passes the given stage unchanged to the supplied suspend batalkanTerima callback, which does all
 * the work.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.db.entities.ProductionResultEntity

internal suspend fun batalkanTerimaAction(
    batalkanTerima: suspend (ProductionResultEntity) -> Unit,
    tahap: ProductionResultEntity
) { batalkanTerima(tahap) }

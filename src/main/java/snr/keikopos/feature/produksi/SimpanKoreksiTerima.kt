/*
 * Passes the order, the stage and the five new values hargaBaru, feeBaru, tglBaru, kirimBaru and
 * adminBaru unchanged, in the same argument order, to the supplied suspend simpanKoreksiTerima
 * callback, which does all the work.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity

internal suspend fun simpanKoreksiTerimaAction(
    simpanKoreksiTerima: suspend (ProductionOrderEntity, ProductionResultEntity, Double, Double, String, Double, Double) -> Unit,
    riwayatSpk: ProductionOrderEntity,
    tahap: ProductionResultEntity,
    hargaBaru: Double,
    feeBaru: Double,
    tglBaru: String,
    kirimBaru: Double,
    adminBaru: Double
) { simpanKoreksiTerima(riwayatSpk, tahap, hargaBaru, feeBaru, tglBaru, kirimBaru, adminBaru) }

/*
 * Turns sale and purchase detail entities into BarisNotaAsal rows, then finds the row or summed
 * quantity belonging to a serial unit. Both converters drop rows without a qty, subtract the
 * discount from the price and clamp it at zero. Matching tries the unit id first, then purchase
 * transaction number with item code, then item code alone.
 */
@file:JvmName("BarisNotaAsalKt")

package snr.keikopos.feature.shared

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.JualDetailEntity

fun List<JualDetailEntity>.toBarisNotaAsalJual(): List<BarisNotaAsal> = mapNotNull { j ->
    val q = j.qty ?: return@mapNotNull null
    BarisNotaAsal(
        noTrx = j.noTrx,
        unitId = j.unitId,
        kodeBarang = j.kodeBarang,
        namaBarang = j.namaBarang,
        qty = q,
        harga = hargaSetelahDiskon(j.harga, j.discount),
        konversi = (j.konversi ?: 1.0).takeIf { it > 0.0 } ?: 1.0,
        satuan = j.satuan,
        satuan2 = j.satuan2,
        varianId = j.varianId,
        noBatch = j.noBatch,
    )
}

fun List<BeliDetailEntity>.toBarisNotaAsalBeli(): List<BarisNotaAsal> = mapNotNull { b ->
    val q = b.qty ?: return@mapNotNull null
    BarisNotaAsal(
        noTrx = b.noTrx,
        unitId = null,
        kodeBarang = b.kodeBarang,
        namaBarang = b.namaBarang,
        qty = q,
        harga = hargaSetelahDiskon(b.hpp, b.discount),
        konversi = (b.konversi ?: 1.0).takeIf { it > 0.0 } ?: 1.0,
        satuan = b.satuan,
        satuan2 = b.satuan2,
        varianId = b.varianId,
        noBatch = b.noBatch,
    )
}

private fun hargaSetelahDiskon(harga: Double?, discount: Double?): Double =
    ((harga ?: 0.0) - (discount ?: 0.0)).coerceAtLeast(0.0)

/** Cocokkan baris nota ke unit serial: unitId → noTrxBeli+kode → kode saja. */
fun List<BarisNotaAsal>.untukUnit(unit: BarangUnitEntity?): BarisNotaAsal? {
    if (unit == null) return null
    unit.id?.takeIf { it.isNotBlank() }?.let { sid ->
        firstOrNull { it.unitId == sid }?.let { return it }
    }
    unit.noTrxBeli?.takeIf { it.isNotBlank() }?.let { ntb ->
        firstOrNull {
            // A blank unit item code accepts any item on the same purchase transaction.
            it.noTrx == ntb && (unit.kodeBarang.isBlank() || it.kodeBarang == unit.kodeBarang)
        }?.let { return it }
    }
    // Blank item codes never match here, so a row without a code is never returned by this
    // fallback.
    return firstOrNull { !it.kodeBarang.isNullOrBlank() && it.kodeBarang == unit.kodeBarang }
}

/**
 * Total qty di nota untuk unit ini.
 * Urutan: unitId → noTrxBeli+kode → kode saja.
 */
fun List<BarisNotaAsal>.qtyNotaUntukUnit(
    unitId: String?,
    kodeBarang: String?,
    noTrxBeli: String? = null
): Double {
    if (unitId.isNullOrBlank() && kodeBarang.isNullOrBlank()) return 0.0
    val byUnit = filter { !unitId.isNullOrBlank() && it.unitId == unitId }
    // Only the first non-empty tier is summed, so 2 rows matching by unitId give their qty even if
    // more rows share the code.
    if (byUnit.isNotEmpty()) return byUnit.sumOf { it.qty }
    val byTerima = filter {
        !noTrxBeli.isNullOrBlank() && it.noTrx == noTrxBeli &&
            (kodeBarang.isNullOrBlank() || it.kodeBarang == kodeBarang)
    }
    if (byTerima.isNotEmpty()) return byTerima.sumOf { it.qty }
    // Quantities are summed raw, without applying konversi.
    return filter { !kodeBarang.isNullOrBlank() && it.kodeBarang == kodeBarang }.sumOf { it.qty }
}

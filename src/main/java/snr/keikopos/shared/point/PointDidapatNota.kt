package snr.keikopos.shared.point

/** Whole points a sale of [nilai] earns, one per [konversi]; a sale paid partly with points earns none. */
fun pointDidapatNota(nilai: Double, konversi: Double, pointDipakai: Double): Double =
    if (konversi <= 0.0 || pointDipakai > 0.0) 0.0 else kotlin.math.floor(nilai / konversi)

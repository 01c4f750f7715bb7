package snr.keikopos.shared.repository

/** The stock of an item at one location. */
data class StockPerLokasi(val lokasi: String, val stok: Double)

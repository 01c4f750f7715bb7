package snr.keikopos.models

import kotlinx.serialization.Serializable

/** One customer-type price of an item, the type by name. */
@Serializable
data class HargaPelangganBaris(val kodeBarang: String, val tipe: String, val harga: Double)

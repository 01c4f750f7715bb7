/*
 * Holds one product's production result, with an optional variant and finished and failed
 * quantities.
 */
package snr.sollero.feature.produksi

/**
 * Quantities are kept as text and default to "0"; only kodeProduk has no default.
 */
data class ResultItem(
    val kodeProduk: String,
    val namaProduk: String = "",
    val varianId: String? = null,
    val varianLabel: String = "",
    val qtySelesai: String = "0",
    val qtyGagal: String = "0",
)

package snr.keikopos.models

import kotlinx.serialization.Serializable

/** A page of the server's item catalogue: the query, an empty tipeProduk for every type. */
@Serializable
data class KatalogHalamanRequest(val query: String, val tipeProduk: String, val limit: Int, val offset: Int)

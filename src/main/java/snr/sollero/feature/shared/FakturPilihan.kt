/*
 * Data holder where only id and noTrx are required; other fields default to null or 0.0.
 */
package snr.sollero.feature.shared

data class FakturPilihan(
  val id: String,
  val noTrx: String,
  val tanggal: String? = null,
  val jatuhTempo: String? = null,
  val pihak: String? = null,   // nama customer/supplier (opsional)
  val total: Double = 0.0,
  val sisa: Double = 0.0
)

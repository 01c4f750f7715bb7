package snr.keikopos.feature.ppob

/**
 * A message of the activation flow: its text, and whether it tells of a failure.
 */
internal data class PesanAlur(val teks: String, val galat: Boolean)

package snr.keikopos.feature.ppob

/**
 * This type is private, so only code in this file can create or read these messages.
 */
private data class PesanAlur(val teks: String, val galat: Boolean)

/*
 * Pairs two strings, kode and kunci, as one value compared by content.
 */
package snr.keikopos.feature.master

data class DicariMaster(val kode: String, val kunci: String)

/*
 * Lists three outcomes, in order: SudahSesuai, Sisipkan and TidakAda.
 */
package snr.keikopos.feature.master

enum class HasilCariMaster { SudahSesuai, Sisipkan, TidakAda }

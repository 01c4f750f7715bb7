/*
 * Names three activation steps, declared in the order Email, Otp, Aktif.
 */
package snr.keikopos.feature.ppob

internal enum class LangkahAktivasiPpob { Email, Otp, Aktif }

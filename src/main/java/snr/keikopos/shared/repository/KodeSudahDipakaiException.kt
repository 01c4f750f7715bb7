package snr.keikopos.shared.repository

/** A save refused because a live row ([idPemegang]) already holds the code. */
class KodeSudahDipakaiException(message: String, val idPemegang: String) : Exception(message)

/** An account that cannot be deleted because it is still in use. */
class AkunMasihDipakaiException(message: String) : Exception(message)

internal fun kodeSudahDipakai(kode: String, idPemegang: String, nama: String?) =
    KodeSudahDipakaiException("Kode '$kode' sudah dipakai ${nama ?: ""}".trim(), idPemegang)

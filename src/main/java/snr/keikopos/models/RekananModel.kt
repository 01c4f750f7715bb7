package snr.keikopos.models

/** A production partner (rekanan) as the partner workspace edits it. */
data class RekananModel(
    val id: String = "",
    val nama: String = "",
    val jenisProses: String = "",
    val kontak: String = "",
    val telepon: String = "",
    val npwp: String = "",
    val alamat: String = "",
    val keterangan: String = "",
    val displayId: String = "",
)

package snr.keikopos.models

/** An expense account offered by the expense picker; id and kode are its account code. */
data class BiayaModel(
    val id: String,
    val kode: String,
    val nama: String?,
)

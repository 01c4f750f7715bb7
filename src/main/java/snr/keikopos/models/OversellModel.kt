package snr.keikopos.models

import kotlinx.serialization.Serializable

/** A sale the tenant's server saw take an item's stock below zero. */
@Serializable
data class OversellModel(
    val namaBarang: String,
    val idKantor: String,
    val trxId: String,
    val userName: String? = null,
    val tanggalJual: Long,
    val qty: Double,
    val satuan: String = "",
    val stokSebelum: Double,
    val stokSesudah: Double,
)

/** One push of a device that the tenant's server recorded. */
@Serializable
data class JejakPushModel(val waktu: Long, val perangkat: String, val tabel: String, val jumlah: Int)

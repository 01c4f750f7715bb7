/*
 * Room row of the Perusahaan table holding the company profile fields, with pkp an Int flag that
 * defaults to 0.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The same class can also be encoded by kotlinx.serialization.
 */
@Serializable
@Entity(tableName = "Perusahaan")
data class PerusahaanEntity(
    @PrimaryKey val id: String,
    val naPer: String? = null,
    val alamat: String? = null,
    val tlp: String? = null,
    val npwp: String? = null,
    val span: String? = null,
    val tipeUsaha: String? = null,
    val pkp: Int = 0,

)

/*
 * Holds a name with a new flag, defaulting to new without existingId.
 */
package snr.keikopos.feature.tools

data class CustomerTypePreviewItem(
    val nama: String,
    val isNew: Boolean = true,
    val existingId: String? = null
)

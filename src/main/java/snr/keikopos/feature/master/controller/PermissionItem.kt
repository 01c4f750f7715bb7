/*
 * A single permission entry with key, display label and an optional description.
 */
package snr.keikopos.feature.master.controller

data class PermissionItem(
    val key: String,
    val label: String,
    val description: String? = null
)

package snr.keikopos.feature.master.controller

import androidx.compose.ui.graphics.vector.ImageVector

// Setiap sub-grup punya judul, ikon, dan daftar item.
data class PermissionSubGroup(
    val title: String,
    val icon: ImageVector? = null,
    val items: List<PermissionItem>
)

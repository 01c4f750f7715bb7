package snr.keikopos.feature.help

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One part of the help sheet (the files of `help.items` build the eight of them). */
data class HelpSection(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Color = Color.Unspecified,
    val items: List<HelpItem>,
)

/** One topic of a help section; every list is shown under its own heading when not empty. */
data class HelpItem(
    val title: String,
    val description: String,
    val steps: List<String> = emptyList(),
    val fields: List<Pair<String, String>> = emptyList(),
    val notes: List<String> = emptyList(),
    val tips: List<String> = emptyList(),
    val warnings: List<String> = emptyList(),
    val troubleshooting: List<String> = emptyList(),
    val shortcuts: List<String> = emptyList(),
    val menuPath: List<String> = emptyList(),
    val relatedFeatures: List<String> = emptyList(),
)

/*
 * Lists the app's navigation destinations, each pairing a fixed display title with an icon from
 * the shared drawable resources.
 */
package snr.keikopos.feature

import org.jetbrains.compose.resources.DrawableResource
import snr.keikopos.feature.common.resources.Res
import snr.keikopos.feature.common.resources.ic_dashboard
import snr.keikopos.feature.common.resources.ic_folder
import snr.keikopos.feature.common.resources.ic_home
import snr.keikopos.feature.common.resources.ic_love
import snr.keikopos.feature.common.resources.ic_mail
import snr.keikopos.feature.common.resources.ic_setup

/**
 * Declaration order sets each entry's ordinal and its place in entries, so reordering constants
 * changes both; titles are literal strings, not string resources.
 */
enum class NavigationItem(
    val title: String,
    val icon: DrawableResource
) {
    Home("Beranda", Res.drawable.ic_home),
    Dashboard("Dashboard", Res.drawable.ic_dashboard),
    MasterData("Data", Res.drawable.ic_folder),
    Transaksi("Transaksi", Res.drawable.ic_love),
    Laporan("Laporan", Res.drawable.ic_mail),
    Tools("Tools", Res.drawable.ic_setup)
}

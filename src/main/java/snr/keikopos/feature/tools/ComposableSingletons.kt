package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.help.HelpButton

/**
 * ComposableSingletons tools/ — lambda SettingScreen.
 */
internal object ComposableSingletons {

    // Konten kosong.
    internal val settingScreenLambda: @Composable () -> Unit =
        { }

    // Aksi TopAppBar: tombol bantuan.
    internal val helpButtonLambda: @Composable RowScope.() -> Unit =
        { HelpButton(screenTitle = "Setting Aplikasi") }
}

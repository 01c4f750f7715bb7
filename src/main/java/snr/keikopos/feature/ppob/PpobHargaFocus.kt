package snr.keikopos.feature.ppob

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * Fokus ke field nilai sesudah dirender: tunggu 1 frame (withFrameNanos), baru
 * requestFocus; kegagalan requestFocus dibungkam runCatching.
 * Dipanggil dari LaunchedEffect di SheetHargaProduk.
 */
@Suppress("SameParameterValue")
internal suspend fun requestFocusAfterFrame(fokusNilai: FocusRequester) {
    // A FocusRequester not yet attached to a laid-out field throws on requestFocus.
    withFrameNanos { }
    runCatching { fokusNilai.requestFocus() }
}

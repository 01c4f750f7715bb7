package snr.keikopos.global.style

enum class LayoutMode { Desktop, Mobile }

/** The layout in use; this desktop program always uses the desktop layout. */
object AppLayoutState {
    val current: LayoutMode get() = LayoutMode.Desktop
}

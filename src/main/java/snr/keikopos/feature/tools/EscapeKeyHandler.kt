package snr.keikopos.feature.tools

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Kelas pembantu (functional object wrapper) untuk menangani penekanan tombol ESC pada keyboard.
 * Digunakan pada SettingScreen untuk memanggil aksi kembali saat ESC dilepas.
 */
internal class EscapeKeyHandler(
    private val handleBack: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Saat ESC dilepas, panggil aksi kembali.
        if (event.key == Key.Escape) {
            // Acting on KeyUp rather than KeyDown calls handleBack once per press, even while a
            // held key repeats KeyDown; Escape KeyDown itself returns false and propagates.
            if (event.type == KeyEventType.KeyUp) {
                handleBack()
                // Event ESC yang dilepas dikonsumsi.
                return true
            }
        }
        // Event lain tidak kita proses.
        return false
    }
}

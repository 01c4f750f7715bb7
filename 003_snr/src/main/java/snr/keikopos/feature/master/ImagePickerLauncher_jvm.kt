package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

/** Desktop: opens JFileChooser (image files only). */
@Composable
actual fun rememberImagePickerLauncher(onResult: (String?) -> Unit): () -> Unit {
    // remember keeps one launcher lambda across recompositions.
    return remember {
        {
            try {
                val fileChooser = JFileChooser()
                fileChooser.fileFilter = FileNameExtensionFilter(
                    "Images", "jpg", "jpeg", "png", "webp"
                )
                // With a null parent, the dialog is not attached to any app window.
                val result = fileChooser.showOpenDialog(null)
                if (result == JFileChooser.APPROVE_OPTION) {
                    val selectedFile = File(fileChooser.selectedFile.absolutePath)
                    // Copy to temp directory
                    val tempDir = File(System.getProperty("java.io.tmpdir"), "sollero_images")
                    tempDir.mkdirs()
                    // The millisecond timestamp gives each pick its own file name in the shared
                    // temp folder.
                    val tempFile = File(tempDir, "barang_gambar_${System.currentTimeMillis()}.jpg")
                    selectedFile.copyTo(tempFile, overwrite = true)
                    onResult(tempFile.absolutePath)
                } else {
                    onResult(null)
                }
            } catch (e: Exception) {
                println("Error picking image: ${e.message}")
                onResult(null)
            }
        }
    }
}

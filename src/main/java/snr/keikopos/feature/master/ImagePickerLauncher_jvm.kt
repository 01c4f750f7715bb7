/*
 * Lets a desktop user pick an image file, and turns an image file into size-limited JPEG bytes.
 * rememberImagePickerLauncher returns a lambda, kept across recompositions, that opens a Swing
 * file chooser when called. It copies the chosen file into a temp subfolder and passes the copy's
 * absolute path to onResult. On cancel or any exception it passes null instead.
 * encodeImageToJpegBlob reads a picture from a path, shrinks it to fit a box and encodes it as
 * JPEG.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Image
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

/** Desktop: opens JFileChooser (image files only). */
@Composable
fun rememberImagePickerLauncher(onResult: (String?) -> Unit): () -> Unit {
    return remember {
        {
            try {
                val fileChooser = JFileChooser()
                fileChooser.fileFilter = FileNameExtensionFilter(
                    "Images", "jpg", "jpeg", "png", "webp"
                )
                // Blocks until the dialog closes; with a null parent it is not tied to any window.
                val result = fileChooser.showOpenDialog(null)
                if (result == JFileChooser.APPROVE_OPTION) {
                    val selectedFile = File(fileChooser.selectedFile.absolutePath)
                    // Copy to temp directory
                    val tempDir = File(System.getProperty("java.io.tmpdir"), "sollero_images")
                    tempDir.mkdirs()
                    // The millisecond timestamp keeps successive picks apart, and the name always
                    // ends in .jpg even when a png or webp file is copied unchanged.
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

/**
 * The picture at [path] as a JPEG, scaled down to fit [maxW] x [maxH] (never scaled up).
 */
fun encodeImageToJpegBlob(path: String, maxW: Int, maxH: Int): ByteArray {
    val asli = ImageIO.read(File(path)) ?: error("Bukan file gambar: $path")
    // For example, a 4000x3000 image fitted to 800x600 gives skala = min(1, 0.2, 0.2) = 0.2, so
    // 800x600. A 400x300 image keeps skala 1.
    val skala = minOf(1.0, maxW.toDouble() / asli.width, maxH.toDouble() / asli.height)
    // Very thin images could round down to 0, which BufferedImage rejects, so each side is at
    // least 1.
    val w = (asli.width * skala).toInt().coerceAtLeast(1)
    val h = (asli.height * skala).toInt().coerceAtLeast(1)
    // An RGB image without alpha, since JPEG holds no transparency.
    val kecil = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    kecil.createGraphics().apply { drawImage(asli.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null); dispose() }
    return ByteArrayOutputStream().also { ImageIO.write(kecil, "jpg", it) }.toByteArray()
}

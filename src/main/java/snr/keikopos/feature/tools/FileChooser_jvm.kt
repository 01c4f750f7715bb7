/*
 * Shows a Swing open dialog limited to .xlsx files and returns the chosen absolute path, or null
 * on cancel or any exception, always running the dialog on the AWT event thread.
 */
package snr.keikopos.feature.tools

import java.awt.EventQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

fun importFileChooser(): String? {
    val resultRef = AtomicReference<String?>(null)

    val task = Runnable {
        try {
            val fc = JFileChooser().apply {
                fileFilter = FileNameExtensionFilter("Excel Files (*.xlsx)", "xlsx")
                dialogTitle = "Pilih File Excel untuk Import"
            }
            val response = fc.showOpenDialog(null)
            if (response == JFileChooser.APPROVE_OPTION) {
                resultRef.set(fc.selectedFile.absolutePath)
            }
        } catch (_: Exception) { }
    }

    // On the event thread the dialog runs directly, because invokeAndWait called from that thread
    // would throw.
    if (EventQueue.isDispatchThread()) {
        task.run()
    } else {
        val latch = CountDownLatch(1)
        EventQueue.invokeAndWait { task.run(); latch.countDown() }
        latch.await()
    }

    return resultRef.get()
}

/*
 * Requests printer permissions if missing, then replaces the printer list state with what the
 * printer manager reports.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.hardware.PrinterManager

suspend fun refreshAvailablePrinters(
    printerManager: PrinterManager,
    availablePrinters: MutableState<List<String>>
) {
    if (!printerManager.hasPermissions()) {
        printerManager.requestPermissions()
    }
    
    availablePrinters.value = printerManager.getAvailablePrinters()
}

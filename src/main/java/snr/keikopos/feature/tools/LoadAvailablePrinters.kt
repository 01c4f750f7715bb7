/*
 * Fills the printer list state from the printer manager, requesting permissions first when they
 * are missing.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.hardware.PrinterManager

suspend fun loadAvailablePrinters(
    printerManager: PrinterManager,
    availablePrinters: MutableState<List<String>>
) {
    // Request permissions before listing printers
    if (!printerManager.hasPermissions()) {
        // Listing runs right after this returns, without re-checking permissions.
        printerManager.requestPermissions()
    }
    
    availablePrinters.value = printerManager.getAvailablePrinters()
}

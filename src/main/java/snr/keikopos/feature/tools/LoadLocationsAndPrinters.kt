package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.hardware.PrinterManager
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.LokasiRepository

/**
 * Suspend helper yang memuat daftar lokasi dari repository dan daftar printer.
 * Jika izin printer belum diberikan, akan request permissions.
 * Digunakan untuk initial load location+printer di Settings.
 */
suspend fun loadLocationsAndPrinters(
    lokasiRepository: LokasiRepository,
    printerManager: PrinterManager,
    lokasiList: MutableState<List<LokasiModel>>,
    availablePrinters: MutableState<List<String>>
) {
    // Load daftar lokasi dari repository.
    lokasiList.value = lokasiRepository.getLokasiList()
    // Hanya load daftar printer jika izin sudah diberikan.
    if (!printerManager.hasPermissions()) {
        // Request izin printer jika belum ada.
        printerManager.requestPermissions()
    } else {
        // Update daftar printer yang tersedia.
        availablePrinters.value = printerManager.getAvailablePrinters()
    }
}

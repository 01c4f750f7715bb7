/*
 * Copies a company record's name, address, phone and tax number into the session manager; a null
 * record changes nothing.
 */
package snr.keikopos.feature

import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.PerusahaanEntity

/**
 * Simpan data perusahaan ke SessionManager
 */
fun simpanInfoPerusahaan(dataPerusahaan: PerusahaanEntity?, sessionManager: SessionManager) {
    dataPerusahaan?.let {
        sessionManager.storeName = it.naPer
        // A null address, phone or tax number is stored as an empty string.
        sessionManager.storeAddress = it.alamat ?: ""
        sessionManager.storePhone = it.tlp ?: ""
        sessionManager.storeNpwp = it.npwp ?: ""
    }
}

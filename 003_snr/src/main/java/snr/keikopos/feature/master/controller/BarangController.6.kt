package snr.keikopos.feature.master.controller

import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.master.buatKodeBarangBerikutnya
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.util.DateTimeUtils

class BarangController(
    private val barangRepo: BarangRepository,
) {

    suspend fun generateKodeOtomatis(onPesan: suspend (String, ToastLevel) -> Unit) {
        val jenis = barang.jenis
        if (jenis.isNullOrEmpty()) { onPesan("Pilih Jenis terlebih dahulu", ToastLevel.Warning); return }
        setLoadingNum(true)
        try {
            // Cannot be null here, because the empty check above returned before this point.
            val prefix = barang.jenis!!

            // YYMM
            val fullDate = DateTimeUtils.getCurrentDateString()
            // Assumes a yyyy-MM-dd layout: characters 2–3 give the two-digit year and 5–6 the
            // month. A shorter string throws and is reported as a Danger toast.
            val yyyy = fullDate.substring(2, 4)
            val mm = fullDate.substring(5, 7)
            val datePart = "$yyyy$mm"

            val vBarangListSemua = barangRepo.getVBarangListSemua()
            val listKodePesanan = vBarangListSemua.map { it.kode }

            val newKode = buatKodeBarangBerikutnya(prefix, datePart, listKodePesanan)

            setBarang(barang.copy(kode = newKode))

            // If the generated code already exists, load that item and switch to edit mode.
            // Otherwise it stays a new entry.
            val data = barangRepo.getVBarangByKode(newKode)

            if (data != null) {
                selectBarang(data)
                setEdit(true)
            } else {
                setEdit(false)
            }


        } catch (e: Exception) {
            onPesan("Error GetNum: ${e.message}", ToastLevel.Danger)
        } finally {
            // Runs on error too, so the loading flag is always cleared.
            setLoadingNum(false)
        }
    }

    suspend fun checkBarang() {
        if (this.barang.kode.isNotEmpty()) {
            try {
                // Cek BarangModel yang aktif
                var v_BarangModel = barangRepo.getVBarangByKode(this.barang.kode)

                if (v_BarangModel == null) {
                    // Jika tidak ditemukan, cari di yang soft deleted
                    v_BarangModel = barangRepo.getVBarangByKodeTermasukTerhapus(this.barang.kode)
                }

                if (v_BarangModel != null) {
                    // Jika ketemu, set data ke controller
                    selectBarang(v_BarangModel)
                } else {
                    // Jika barang tidak ada, reset mode edit
                    setEdit(false)
                }

            } catch (e: Exception) {
                // Errors are only printed, and the current state is left unchanged.
                println("Error checking barang: ${e.message}")
            }
        }
    }



}

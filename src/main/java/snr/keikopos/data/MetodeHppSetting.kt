package snr.keikopos.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.SettingTokoDao
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.shared.hpp.MetodeHpp
import snr.keikopos.shared.repository.SyncKick
import snr.keikopos.shared.repository.versiSimpanOperator

/**
 * Pengatur HPP global (rata-rata berbobot atau harga beli terakhir).
 * Nilai aturan disimpan di SettingToko (kunci `hpp.metode`) lewat
 * [SettingTokoDao].
 *
 * Di runtime dipegang dalam cache AppSetting (key `hpp_metode`) agar akses
 * cepat tanpa async.
 */
object MetodeHppSetting {

    val DEFAULT = MetodeHpp.BAWAAN
    private const val KETERANGAN = "Metode HPP: rata-rata berbobot atau harga beli terakhir"

    private val scope = CoroutineScope(Dispatchers.Default)

    fun muatCache(appSetting: AppSettingService = AppSettingService()): MetodeHpp =
        MetodeHpp.dariKode(appSetting.getItem("hpp_metode"))

    /**
     * Muat nilai aturan dari SettingToko (termasuk baris terhapus).
     * Mencerminkan penghapusan soft (isDeleted=1) → kembali ke default.
     * Menyegarkan cache. Bila belum ada baris, kembalikan nilai cache.
     */
    suspend fun muatTersinkron(
        dao: SettingTokoDao = DatabaseHelper.database.settingTokoDao(),
        appSetting: AppSettingService = AppSettingService(),
    ): MetodeHpp {
        val row = dao.selectByKodeIncludeDeleted("hpp.metode")
            ?: return muatCache(appSetting)
        if (row.isDeleted == 1) {
            appSetting.removeItem("hpp_metode")
            return DEFAULT
        }
        val nilai = MetodeHpp.dariKode(row.nilai)
        appSetting.setItem("hpp_metode", nilai.kode)
        return nilai
    }

    /**
     * Aturan HPP yang berlaku sekarang. Membaca SettingToko lalu menyegarkan
     * cache; bila gagal, fallback ke cache.
     */
    suspend fun nilaiBerlaku(appSetting: AppSettingService = AppSettingService()): MetodeHpp {
        return try {
            muatTersinkron(appSetting = appSetting)
        } catch (e: Exception) {
            println("[MetodeHppSetting] baca SettingToko gagal, pakai cache: ${e.message}")
            muatCache(appSetting)
        }
    }

    /** Tulis metode HPP ke SettingToko dan push di latar. */
    fun simpanKeTokoAsync(nilai: MetodeHpp) {
        scope.launch { tulisDanPush(nilai) }
    }

    /** Simpan metode HPP: tulis cache + SettingToko, tunggu selesai. */
    suspend fun simpan(
        nilai: MetodeHpp,
        appSetting: AppSettingService = AppSettingService(),
        dao: SettingTokoDao = DatabaseHelper.database.settingTokoDao(),
    ) {
        appSetting.setItem("hpp_metode", nilai.kode)
        tulisDanPush(nilai, dao)
    }

    /**
     * Upsert nilai ke SettingToko (kunci `hpp.metode`), lalu minta sync
     * engine (push). Gagal tulis/push tidak melempar — cache tetap jadi
     * sumber data HPP berikutnya.
     */
    private suspend fun tulisDanPush(
        nilai: MetodeHpp,
        dao: SettingTokoDao = DatabaseHelper.database.settingTokoDao(),
    ) {
        val kode = "hpp.metode"
        val teks = nilai.kode
        try {
            val baris = dao.selectByKode(kode)
            val versi = versiSimpanOperator(baris?.rowVersion)
            if (baris == null) {
                dao.upsert(
                    SettingTokoEntity(
                        idSettingToko = kode,
                        kode = kode,
                        nilai = teks,
                        deskripsi = KETERANGAN,
                        updatedBy = labelDevice(),
                        rowVersion = versi,
                        isDeleted = 0,
                    )
                )
            } else {
                dao.updateNilai(kode, teks, labelDevice(), versi)
            }
        } catch (e: Exception) {
            println("[MetodeHppSetting] simpan SettingToko gagal: ${e.message}")
            return
        }
        try { SyncKick.minta() } catch (e: Exception) { println("[MetodeHppSetting] simpan SettingToko gagal: ${e.message}") }
    }

    /** Id device untuk kolom updatedBy; "device" bila kosong atau gagal dibaca. */
    private fun labelDevice(): String =
        try {
            SessionManager.getInstance().deviceId.ifBlank { "device" }
        } catch (e: Throwable) {
            "device"
        }
}

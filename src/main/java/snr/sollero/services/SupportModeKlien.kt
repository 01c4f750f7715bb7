package snr.sollero.services

import snr.keikopos.data.AppSettingService
import snr.keikopos.services.AuthService
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

/**
 * Sisi KLIEN (PC pelanggan) untuk Mode Support.
 *
 * Admin/owner masuk dgn email + password dia sendiri (lewat server lisensi). Server lisensi
 * membalas daftar toko yang bisa diakses SEMENTARA + token support.
 *
 * Cache akses jalan offline: token support + tanggal-berlaku DAN kredensial (email + password,
 * untuk pemulihan sesi otomatis) disimpan di app_setting.
 */
object SupportModeKlien {

    data class Hasil(val sukses: Boolean, val pesan: String = "", val jumlahTenant: Int = 0)

    /** Mode Support aktif & belum kedaluwarsa di PC ini? */
    fun aktif(): Boolean {
        val tok = AppSettingService().getItem("support_token")
        return !tok.isNullOrBlank() && sisaMasaMs() > 0L
    }

    /** Sisa masa Mode Support, ms (<=0 = habis/tidak aktif). */
    fun sisaMasaMs(): Long {
        val sampai = AppSettingService().getItem("support_sampai")?.toLongOrNull() ?: 0L
        return sampai - System.currentTimeMillis()
    }

    /** Login support di PC ini (email + password admin/owner). */
    suspend fun masuk(email: String, password: String): Hasil {
        val em = email.trim().lowercase()
        if (em.isEmpty()) return Hasil(false, "Email pemilik belum diisi.")
        if (password.isEmpty()) return Hasil(false, "Kata sandi belum diisi.")
        val respon = AuthService().supportLogin(em, password) ?: return Hasil(false, "Tidak bisa menghubungi server lisensi.")
        if (!respon.success) return Hasil(false, respon.message ?: "Login support ditolak server.")
        terapkan(respon, respon.supportToken)
        // simpan kredensial untuk pemulihan sesi otomatis (lihat [pulihkanSesi])
        val svc = AppSettingService()
        svc.setItem("support_email", em)
        svc.setItem("support_password", password)
        return Hasil(true, "Mode Support aktif — ${respon.tenants.size} tenant siap dibuka.", respon.tenants.size)
    }

    /**
     * Segarkan daftar tenant + tanggal-berlaku dari server lewat token LAMA
     * (tanpa minta email ulang). Token lama tetap disimpan.
     */
    suspend fun segarkan(): Hasil {
        val lama = AppSettingService().getItem("support_token")
        if (lama.isNullOrBlank()) return Hasil(false, "Belum ada sesi support di PC ini.")
        val respon = AuthService().supportRefresh(lama) ?: return Hasil(false, "Tidak bisa menghubungi server lisensi.")
        if (!respon.success) return Hasil(false, respon.message ?: "Sesi support tidak sah.")
        terapkan(respon, lama)
        return Hasil(true, "Sesi support diperbarui — ${respon.tenants.size} tenant siap dibuka.", respon.tenants.size)
    }

    /** Keluar Mode Support: hapus token support DAN semua jwt_token cache per-toko. */
    fun keluar() {
        val svc = AppSettingService()
        daftarTenantSupport(svc).forEach { em -> svc.setItemTenant(em, "jwt_token", null) }
        svc.setItem("support_token", null)
        svc.setItem("support_sampai", null)
        svc.setItem("support_tenant", null)
        svc.setItem("support_email", null)
        svc.setItem("support_password", null)
    }

    /**
     * Pulihkan sesi support otomatis kalau sesi tidak aktif lagi: login ulang memakai
     * email + sandi yang tersimpan dari [masuk]. Tanpa kredensial tersimpan hasilnya false.
     */
    suspend fun pulihkanSesi(): Boolean {
        if (aktif()) return true
        val svc = AppSettingService()
        val email = svc.getItem("support_email")?.trim() ?: ""
        val sandi = svc.getItem("support_password") ?: ""
        if (email.isEmpty() || sandi.isEmpty()) return false
        val hasil = masuk(email, sandi)
        if (!hasil.sukses) println("[Support] pemulihan sesi gagal: ${hasil.pesan}")
        return hasil.sukses
    }

    /** Daftar email (lowercase) tenant yang masuk Mode Support. */
    fun daftarTenantSupport(svc: AppSettingService = AppSettingService()): List<String> =
        svc.getItem("support_tenant")?.split('\n')?.map { it.trim().lowercase() }?.filter { it.isNotEmpty() }?.distinct() ?: emptyList()

    private fun terapkan(respon: SupportAccessDto, token: String) {
        val svc = AppSettingService()
        svc.setItem("support_token", token)
        svc.setItem("support_sampai", parseSampai(respon.berlakuSampai).toString())
        val emails = respon.tenants.mapNotNull { it.email.trim().lowercase().takeIf { e -> e.isNotEmpty() } }
        svc.setItem("support_tenant", emails.joinToString("\n"))
        for (t in respon.tenants) {
            val em = t.email.trim().lowercase()
            if (em.isEmpty()) continue
            svc.setItemTenant(em, "muEmail", em)
            if (t.uid.isNotBlank()) svc.setItemTenant(em, "UID", t.uid)
            svc.setItemTenant(em, "jwt_token", t.licenseToken)
            svc.setItemTenant(em, "muType", t.type)
            svc.setItemTenant(em, "muExpired", t.expired)
            if (t.namaToko.isNotBlank()) svc.setItemTenant(em, "store_name", t.namaToko)
            svc.tambahTenantDikenal(em)   // catat ke indeks toko-dikenal
        }
    }

    /** "yyyy-MM-ddTHH:mm:ss" dari server → epoch ms; gagal = pakai 12 jam dari sekarang. */
    private fun parseSampai(teks: String): Long {
        val cadangan = System.currentTimeMillis() + 12L * 3_600_000L
        val bersih = teks.trim().substringBefore('.').ifEmpty { return cadangan }
        return try {
            LocalDateTime.parse(bersih).toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
        } catch (_: Throwable) { cadangan }
    }
}

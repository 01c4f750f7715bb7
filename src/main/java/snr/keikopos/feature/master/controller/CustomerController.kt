/*
 * Backs a customer master screen with Compose state: CustomerController loads customers and price
 * types, keeps one edit form, and builds the visible list through saringDanUrutCustomer. A typical
 * flow is load the list, then select or reset the form, then save, delete or adopt an existing id.
 * Each successful write resets the form, reloads the list and launches a master sync on the
 * controller scope. isProcessing and isSimpanPoint mark running writes, kodeBentrok keeps a code
 * conflict from the last save, and idCustomerForm and kodeAwal record which stored row the form is
 * editing. The top-level helpers run the background sync and print messages when callers pass no
 * callback.
 */
package snr.keikopos.feature.master.controller

import snr.keikopos.models.CustomerModel
import snr.keikopos.util.cocokKata
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.PrefixNomorSetting
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.master.ambilCustomerByKode
import snr.keikopos.feature.master.customerUntukKode
import snr.keikopos.feature.master.kodeMasterBisaDicek
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toProperCase
import snr.keikopos.shared.LimitPiutang
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.shared.saldo.hitungSaldoPihak
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.services.BackgroundSyncManager

/**
 * Works in three stages in order: tombstone filter, then a text match through cocokKata on kode,
 * nama, telepon, alamat and region, then sort. Descending order reverses the stable ascending
 * sort, so rows with equal keys also come out reversed. Example: saldo 5, null and -2 sort
 * ascending as -2, null (treated as 0), 5; with urutNaik false the order is 5, null, -2.
 */
fun saringDanUrutCustomer(
    listCustomer: List<CustomerModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false
): List<CustomerModel> {
    // Filter berdasarkan status terhapus (tombstone)
    val setelahTombstone = if (tampilTerhapus) {
        listCustomer
    } else {
        // Only rows with isDeleted exactly 0 are kept; any other value counts as deleted.
        listCustomer.filter { it.isDeleted == 0 }
    }
    // Filter berdasarkan pencarian teks
    val tersaring = if (searchQuery.isBlank()) {
        setelahTombstone
    } else {
        setelahTombstone.filter { customer ->
            cocokKata(
                customer.kode, customer.nama, customer.telepon, customer.alamat, customer.region,
                query = searchQuery
            )
        }
    }
    // Unknown keys, including the default "nama", fall back to a case-insensitive sort by name.
    // Point and saldo treat null as 0.0.
    val hasil = when (urutKey) {
        "kode" -> tersaring.sortedBy { it.kode.lowercase() }
        "limit" -> tersaring.sortedBy { it.limitPiutang }
        "point" -> tersaring.sortedBy { it.point ?: 0.0 }
        "saldo" -> tersaring.sortedBy { it.saldo ?: 0.0 }
        else -> tersaring.sortedBy { it.nama.lowercase() }
    }
    return if (urutNaik) hasil else hasil.reversed()
}

/**
 * Holds all screen state as Compose mutable state, so composables that read these fields recompose
 * when a method assigns them. Writes run as suspend functions, and the non-suspend wrappers launch
 * them on scope.
 */
class CustomerController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    initialKode: String? = null,
    initialNama: String? = null,
) {
    // Field repository mengacu pada properti CustomerRepository di RepositorySwitcher
    val customerRepo: CustomerRepository = repositorySwitcher.customerRepository

    // Filter customer: kata kunci pencarian, kolom pengurut, dan hidup/terhapus.
    var searchCustomerText by mutableStateOf("")
    /**
     * Changing searchCustomerText, urutKey, urutNaik or tampilTerhapus does not rebuild
     * filteredCustomer by itself. refreshFilteredList must be called afterwards, which
     * toggleTampilTerhapus does for the deleted-row switch.
     */
    var urutKey by mutableStateOf("nama")
    var urutNaik by mutableStateOf(true)
    var tampilTerhapus by mutableStateOf(false)

    var listCustomerTypes by mutableStateOf(listOf<String>())
    var listCustomer by mutableStateOf(listOf<CustomerModel>())

    /** Daftar yang tampil di panel: sudah difilter kata kunci + diurut menurut pilihan user. */
    var filteredCustomer by mutableStateOf(listOf<CustomerModel>())

    /**
     * The empty id marks an unsaved row, and deleteCustomer refuses it. saveCustomer assigns a
     * fresh UUID whenever isEdit is false.
     */
    var customer by mutableStateOf(
        CustomerModel(
            id = "",
            kode = initialKode ?: "",
            nama = initialNama ?: "",
            nonPoint = 0,
            tipeHarga = "STANDARD",
            saldoAwal = 0.0,
            limitPiutang = 0.0
        )
    )
    var isEdit by mutableStateOf(false)

    /** Kode tersimpan baris saat Edit dibuka. */
    var kodeAwal by mutableStateOf("")

    /** Bentrok kode saat simpan (null = tidak ada bentrok). */
    var kodeBentrok by mutableStateOf<KodeSudahDipakaiException?>(null)

    /** Identitas baris form (null = baris baru). */
    var idCustomerForm by mutableStateOf<String?>(null)

    /**
     * Set during generate, save, delete and adoption. Of these, only generateKodeOtomatis returns
     * early when the flag is already true.
     */
    var isProcessing by mutableStateOf(false)

    /** Sedang menyimpan point pelanggan. */
    var isSimpanPoint by mutableStateOf(false)

    /** Saldo akhir pelanggan, dihitung dari saldo awal, kurang bayar, dan bayar. */
    val saldoAkhir: Double get() = hitungSaldoPihak(customer.saldoAwal, customer.kurangBayar, customer.bayar)

    /** Sisa limit piutang berdasarkan limit piutang dan saldo akhir. */
    val sisaLimit: Double get() = LimitPiutang.sisaLimit(customer.limitPiutang, saldoAkhir)

    /** Point pelanggan kedaluwarsa saat point expired terisi dan sudah terlewati (acuan: sekarang). */
    val isPointExpired: Boolean
        get() = !customer.pointExpired.isNullOrBlank() &&
            PointPelanggan.pointKedaluwarsa(customer.pointExpired, DateTimeUtils.getCurrentDateTimeString())

    /** Statistik daftar customer, dihitung dari filteredCustomer. */
    val totalPelangganBerpiutang: Int
        get() = filteredCustomer.count { (it.saldo ?: 0.0) > 0.0 }

    /**
     * Sums saldo over the visible rows, so negative balances lower the total.
     * totalPelangganBerpiutang, by contrast, counts only rows above zero.
     */
    val totalSaldoPiutang: Double
        get() = filteredCustomer.sumOf { it.saldo ?: 0.0 }

    
    // --- Fungsi Helper ---
    suspend fun loadCustomerTypes() {
        try {
            val types = DatabaseHelper.database.customerTypeDao().selectAllActive()
            // An empty type table still yields the single choice STANDARD, so the type list is
            // never empty after loading.
            listCustomerTypes = types.map { it.nama }.ifEmpty { listOf("STANDARD") }
        } catch (e: Exception) {
            println("Error loading customer types: ${e.message}")
            // Any failure falls back to the same single STANDARD entry instead of propagating.
            listCustomerTypes = listOf("STANDARD")
        }
    }

    suspend fun loadCustomerList() {
        try {
            // Muat daftar dan susun ulang filter di Dispatchers.Default
            withContext(Dispatchers.Default) {
                // If the repository call fails, both the previous list and the filtered list stay
                // untouched and the error is only printed.
                listCustomer = customerRepo.getCustomerList()
                refreshFilteredList()
            }
        } catch (e: Exception) {
            println("Error loading Customer list: ${e.message}")
        }
    }

    /**
     * Terapkan filter cari + aktif/terhapus + urutan ke listCustomer → filteredCustomer
     * lewat saringDanUrutCustomer.
     */
    fun refreshFilteredList() {
        // Recomputes from the current fields only and reads nothing from the repository, so it can
        // be called after every filter change.
        filteredCustomer = saringDanUrutCustomer(
            listCustomer,
            searchCustomerText,
            urutKey,
            urutNaik,
            tampilTerhapus
        )
    }

    /**
     * Puts the row into edit mode. kodeAwal keeps the code as stored, and any earlier code
     * conflict is cleared.
     */
    fun selectCustomer(item: CustomerModel) {
        customer = item
        idCustomerForm = item.id
        kodeAwal = item.kode
        isEdit = true
        kodeBentrok = null
    }

    fun resetForm() {
        isEdit = false
        idCustomerForm = null
        kodeAwal = ""
        kodeBentrok = null
        // Uses the first loaded type, which after loadCustomerTypes is at least STANDARD. If types
        // were never loaded, it uses STANDARD directly.
        val defaultType = if (listCustomerTypes.isNotEmpty()) listCustomerTypes.first() else "STANDARD"
        customer = CustomerModel(
            id = "",
            kode = "",
            nama = "",
            nonPoint = 0,
            tipeHarga = defaultType,
            saldoAwal = 0.0,
            limitPiutang = 0.0
        )
    }

    // --- Handlers ---
    /**
     * Generate kode customer otomatis. Prioritas: prefix+nomor toko (Pengaturan > Umum)
     * → fallback ke pola lama "C" + 4 digit setelah max kode existing (kalau prefix belum diatur).
     */
    suspend fun generateKodeOtomatis(onPesan: suspend (String, ToastLevel) -> Unit) {
        // Blocks a second call while a generation or write is running, leaving the form untouched.
        // The finally block clears the flag on every exit, including the early return after a
        // store number is used.
        if (isProcessing) return
        isProcessing = true
        try {
            // Prefix+nomor toko dulu.
            val prefixToko = PrefixNomorSetting.muatCustomerAman()
            // A blank prefix skips store numbering. A null or blank next number from
            // PrefixNomorSetting also falls through to the legacy pattern.
            val nomorToko = if (prefixToko.isBlank()) null
                else PrefixNomorSetting.nomorCustomerBerikutnya(prefixToko)
            if (!nomorToko.isNullOrBlank()) {
                customer = customer.copy(kode = nomorToko)
                return
            }
            // Fallback pola lama: kode "C" + 4 digit setelah max existing.
            val allCustomers = customerRepo.getCustomerList()
            val prefix = "C"
            var maxNum = 0
            // The prefix match is case-sensitive, so c0003 is ignored. Example: codes C0007, C12,
            // Cabc and X5 give maxNum 12 (Cabc parses to 0 and X5 lacks the prefix), so the form
            // gets C0013. padStart only pads and never truncates, so maxNum 9999 yields C10000.
            allCustomers.forEach {
                if (it.kode.startsWith(prefix)) {
                    val numPart = it.kode.substring(prefix.length).toIntOrNull() ?: 0
                    if (numPart > maxNum) maxNum = numPart
                }
            }
            val nextNum = maxNum + 1
            customer = customer.copy(kode = prefix + nextNum.toString().padStart(4, '0'))
            // Reached only on the legacy path, which tells the caller that the store prefix is not
            // configured.
            onPesan("Prefix Customer belum diatur di Pengaturan > Umum — memakai penomoran lama C0001", ToastLevel.Warning)
        } catch (e: Exception) {
            println("Error getting auto code: ${e.message}")
            onPesan("Gagal generate kode: ${e.message}", ToastLevel.Danger)
        } finally {
            isProcessing = false
        }
    }

    /** Jalankan generateKodeOtomatis di scope controller. */
    fun generateAutoKode(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        // Without a callback, messages go to logGenerateAutoKodeCustomer and are only printed.
        scope.launch { generateKodeOtomatis(onPesan ?: { p, l -> logGenerateAutoKodeCustomer(p, l) }) }
    }

/**
 * Simpan customer. Return true bila berhasil.
 */
suspend fun saveCustomer(onPesan: suspend (String, ToastLevel) -> Unit): Boolean {
    try {
        // Baris baru dengan kode kosong: isi dari prefix+nomor toko bila prefix sudah diatur.
        if (!isEdit && customer.kode.isBlank()) {
            val prefixToko = PrefixNomorSetting.muatCustomerAman()
            if (prefixToko.isNotBlank()) {
                val nomorToko = PrefixNomorSetting.nomorCustomerBerikutnya(prefixToko)
                if (!nomorToko.isNullOrBlank()) customer = customer.copy(kode = nomorToko)
            }
        }
        // Saving needs a logged-in user because the user's id is written into userId.
        val currentUserId = sessionManager.userId
        if (currentUserId.isNullOrEmpty()) {
            onPesan("Sesi tidak valid", ToastLevel.Warning)
            return false
        }
        // Validasi input dasar: Kode dan Nama
        if (customer.kode.isBlank()) {
            onPesan("Kode tidak boleh kosong", ToastLevel.Warning)
            return false
        }
        if (customer.nama.isBlank()) {
            onPesan("Nama tidak boleh kosong", ToastLevel.Warning)
            return false
        }

        // Set only after validation passes, although the finally block also runs on the early
        // returns above.
        isProcessing = true
        // One timestamp serves registered (new rows only), modified and the point dates. Edits
        // keep the existing id and registered. Text fields are trimmed, kode, nama, alamat and
        // region go through toProperCase, and a blank npwp becomes the fixed default string.
        val nowStr = DateTimeUtils.getCurrentDateTimeString()
        // Kode, nama, alamat, dan region disimpan dalam Proper Case.
        val finalItemDasar = customer.copy(
            // Baris baru selalu dapat GUID baru.
            id = if (isEdit) customer.id else UUID.randomUUID().toString(),
            kode = toProperCase(customer.kode.trim()),
            nama = toProperCase(customer.nama.trim()),
            alamat = customer.alamat?.trim()?.let { toProperCase(it) },
            region = customer.region?.trim()?.let { toProperCase(it) },
            telepon = customer.telepon?.trim(),
            email = customer.email?.trim(),
            registered = if (isEdit) customer.registered else nowStr,
            modified = nowStr,
            userId = currentUserId,
            npwp = if (customer.npwp.isNullOrBlank()) "00.000.000.0-000.000" else customer.npwp?.trim(),
            nonPoint = customer.nonPoint ?: 0,
            saldoAwal = customer.saldoAwal ?: 0.0,
            limitPiutang = customer.limitPiutang
        )
        // Baris baru yang ikut point (nonPoint != 1, konversi berlaku): isi tanggal bergabung & expired.
        val isiPointBaru = !isEdit &&
            (finalItemDasar.nonPoint ?: 0) != 1 &&
            PointPelanggan.konversiBerlaku(finalItemDasar.pointKonversi, sessionManager.pointKonversi) > 0.0
        // Point dates are filled only for new rows that take part in points (nonPoint not 1) and
        // whose conversion is above zero. That conversion is computed by
        // PointPelanggan.konversiBerlaku from the row's and the session's pointKonversi. Non-blank
        // dates typed in the form take priority. Otherwise the joined date is the first ten
        // characters of the timestamp, and the expiry comes from tanggalExpiredMemberBaru.
        val finalItem = if (isiPointBaru) {
            val bergabung = finalItemDasar.pointJoined?.takeIf { it.isNotBlank() } ?: nowStr.take(10)
            val expired = finalItemDasar.pointExpired?.takeIf { it.isNotBlank() }
                ?: PointPelanggan.tanggalExpiredMemberBaru(bergabung, nowStr)
            finalItemDasar.copy(pointExpired = expired, pointJoined = bergabung)
        } else {
            finalItemDasar
        }
        customerRepo.saveCustomer(finalItem)
        // The message reads isEdit before resetForm clears it, so this order decides whether the
        // user sees the update or the save text. The sync is launched, not awaited, so true is
        // returned while it runs, and its failures are only printed.
        onPesan(if (isEdit) "Data berhasil diupdate" else "Data berhasil disimpan", ToastLevel.Success)
        resetForm()
        loadCustomerList()
        scope.launch { syncAfterSaveCustomer() }
        return true
    } catch (e: KodeSudahDipakaiException) {
        kodeBentrok = e
        onPesan(e.message ?: "Kode sudah dipakai", ToastLevel.Warning)
        return false
    } catch (e: Exception) {
        onPesan("Error Save: ${e.message}", ToastLevel.Danger)
        return false
    } finally {
        isProcessing = false
    }
}

/** Hapus customer. Return true bila berhasil. */
suspend fun deleteCustomer(onPesan: suspend (String, ToastLevel) -> Unit): Boolean {
    // Only a stored row open for editing can be deleted. A new or reset form returns false with no
    // message.
    if (!isEdit || customer.id.isBlank()) return false

    try {
        isProcessing = true
        customerRepo.deleteCustomer(customer.id)
        onPesan("Data berhasil dihapus", ToastLevel.Success)
        resetForm()
        loadCustomerList()
        scope.launch { syncAfterDeleteCustomer() }
        return true
    } catch (e: Exception) {
        onPesan("Error Delete: ${e.message}", ToastLevel.Danger)
        return false
    } finally {
        isProcessing = false
    }
}

    /** Simpan form dengan memakai id baris pemegang kode yang sudah ada. Return true bila berhasil. */
    suspend fun saveCustomerAdopsiId(idPemegang: String, onPesan: suspend (String, ToastLevel) -> Unit): Boolean {
        try {
            isProcessing = true
            val nowStr = DateTimeUtils.getCurrentDateTimeString()
            // Only id, registered, modified and userId change from the form values. The id is
            // replaced by idPemegang, and userId falls back to the form's value when the session
            // has none.
            val item = customer.copy(
                id = idPemegang,
                registered = if (isEdit) customer.registered else nowStr,
                modified = nowStr,
                userId = sessionManager.userId ?: customer.userId
            )
            customerRepo.saveCustomerAdopsiId(item, idPemegang)
            onPesan("Data digabung ke baris yang sudah ada", ToastLevel.Success)
            kodeBentrok = null
            resetForm()
            loadCustomerList()
            scope.launch { syncAfterSaveCustomerAdopsi() }
            return true
        } catch (e: Exception) {
            onPesan("Gagal: ${e.message}", ToastLevel.Danger)
            return false
        } finally {
            isProcessing = false
        }
    }

    /** Simpan nilai point baru untuk customer target. Return true bila berhasil. */
    suspend fun simpanPointCustomer(
        target: CustomerModel,
        nilaiBaru: Double,
        onPesan: suspend (String, ToastLevel) -> Unit
    ): Boolean {
        // Checked before the try, so isSimpanPoint is never set for an invalid session.
        if (sessionManager.userId.isNullOrEmpty()) {
            onPesan("Sesi tidak valid", ToastLevel.Warning)
            return false
        }
        try {
            // Uses its own flag instead of isProcessing, so a point change is tracked separately
            // from form writes.
            isSimpanPoint = true
            val nowStr = DateTimeUtils.getCurrentDateTimeString()
            // Writes the target row as passed, not the form, changing only point, modified and
            // rowVersion. The new rowVersion comes from the target's current value through
            // versiSimpanOperator.
            customerRepo.saveCustomer(
                target.copy(
                    point = nilaiBaru,
                    modified = nowStr,
                    rowVersion = versiSimpanOperator(target.rowVersion)
                )
            )
            onPesan(
                "Point ${target.nama.ifBlank { target.kode }} diubah menjadi ${formatThousandSeparator(nilaiBaru)}",
                ToastLevel.Success
            )
            scope.launch { syncAfterSimpanPoint() }
            // Form sedang membuka customer yang sama: muat ulang barisnya.
            if (isEdit && customer.id == target.id) {
                customerRepo.getCustomerList().firstOrNull { it.id == target.id }?.let { customer = it }
            }
            loadCustomerList()
            return true
        } catch (e: Exception) {
            onPesan("Error ubah point: ${e.message}", ToastLevel.Danger)
            return false
        } finally {
            isSimpanPoint = false
        }
    }

    /** Perpanjang masa berlaku point customer di form. */
    fun perpanjangPoint1Tahun() {
        // Changes only the form; nothing is stored until saveCustomer runs. A null joined date
        // becomes the first ten characters of now, but a blank one is kept because only null
        // triggers the default.
        val hariIni = DateTimeUtils.getCurrentDateTimeString()
        customer = customer.copy(
            pointJoined = customer.pointJoined ?: hariIni.take(10),
            pointExpired = PointPelanggan.tanggalPerpanjang(customer.pointExpired, hariIni)
        )
    }

    /**
     * muatDataMaster, muatDaftarCustomer and pilihCustomer just forward to loadCustomerTypes,
     * loadCustomerList and selectCustomer.
     */
    suspend fun muatDataMaster() {
        loadCustomerTypes()
    }

    suspend fun muatDaftarCustomer() {
        loadCustomerList()
    }

    fun pilihCustomer(item: CustomerModel) = selectCustomer(item)

    /** Toggle filter tampil terhapus. */
    fun toggleTampilTerhapus(aktif: Boolean) {
        tampilTerhapus = aktif
        refreshFilteredList()
    }

    fun simpanCustomer(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        // The Boolean result of saveCustomer is dropped, so callers learn the outcome only through
        // onPesan, which prints by default. hapusCustomer below works the same way.
        scope.launch { saveCustomer(onPesan ?: { p, l -> logSimpanCustomer(p, l) }) }
    }

    fun hapusCustomer(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        scope.launch { deleteCustomer(onPesan ?: { p, l -> logHapusCustomer(p, l) }) }
    }

    suspend fun cariCustomer(kode: String): CustomerModel? {
        val kodeBersih = kode.trim()
        // Codes that kodeMasterBisaDicek rejects return null without any lookup. Repository errors
        // are printed and also give null.
        if (!kodeMasterBisaDicek(kodeBersih)) return null
        return try {
            val dariDb = ambilCustomerByKode(customerRepo, kodeBersih)
            // Candidates come from both the loaded list and the database, and idCustomerForm is
            // passed along with them to customerUntukKode.
            customerUntukKode(listOf(listCustomer, dariDb), kodeBersih, idCustomerForm)
        } catch (e: Exception) {
            println("Error mencari Customer: ${e.message}")
            null
        }
    }

    /** Cari customer dari kode di form; bila ada, pilih barisnya. */
    suspend fun enterKodeCustomer(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        val kodeBersih = customer.kode.trim()
        val hasil = cariCustomer(kodeBersih)
        if (hasil != null) {
            // A hit switches the form into editing that row. A miss on a checkable code only
            // clears idCustomerForm, leaving isEdit, kodeAwal and the typed fields unchanged.
            selectCustomer(hasil)
        } else if (kodeMasterBisaDicek(kodeBersih)) {
            idCustomerForm = null
        }
    }

    /** Pilih baris customer dari kode. */
    suspend fun pilihDariKode(kode: String, onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        val kodeBersih = kode.trim()
        val hasil = cariCustomer(kodeBersih)
        when {
            hasil != null -> selectCustomer(hasil)
            // Only a checkable code that was not found produces a message, and only when a
            // callback is given. Codes that cannot be checked return silently.
            kodeMasterBisaDicek(kodeBersih) -> onPesan?.invoke(
                "Kode $kodeBersih tidak ada di master pelanggan", ToastLevel.Info
            )
        }
    }

}

/**
 * Background sync setelah simpan customer.
 * Menggunakan BackgroundSyncManager untuk master sync.
 */
internal suspend fun syncAfterSaveCustomer() {
    try {
        // Triggers a master sync and prints any exception, so a sync failure never propagates to
        // the coroutine launched after the save.
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("Background sync failed: ${e.message}")
    }
}

/**
 * Background sync setelah hapus customer.
 */
internal suspend fun syncAfterDeleteCustomer() {
    try {
        // Same pattern after a delete: one master sync, with failures only printed.
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("Background sync failed: ${e.message}")
    }
}

/**
 * Background sync setelah simpan adopsi ID customer.
 */
internal suspend fun syncAfterSaveCustomerAdopsi() {
    try {
        // Runs after an id adoption and, like the others, triggers the master sync without
        // propagating errors.
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("Background sync failed: ${e.message}")
    }
}

/**
 * Background sync setelah simpan point customer.
 */
internal suspend fun syncAfterSimpanPoint() {
    try {
        // Runs after a point change; the sync is identical to the one used after a form save.
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("Background sync failed: ${e.message}")
    }
}

/**
 * Logging helper untuk simpan customer.
 */
internal fun logSimpanCustomer(pesan: String, level: ToastLevel) {
    // The level is ignored and only the tagged message is printed. The same holds for the two
    // helpers below.
    println("[SimpanCustomer] $pesan")
}

/**
 * Logging helper untuk hapus customer.
 */
internal fun logHapusCustomer(pesan: String, level: ToastLevel) {
    println("[HapusCustomer] $pesan")
}

/**
 * Logging helper untuk generate auto kode customer.
 */
internal fun logGenerateAutoKodeCustomer(pesan: String, level: ToastLevel) {
    println("[AutoKode] $pesan")
}

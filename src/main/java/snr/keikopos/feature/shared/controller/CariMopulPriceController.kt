/*
 * Keeps Compose state for browsing a prepaid price list: it loads the list from a local
 * repository, narrows it by sale filters read from store settings, and lets the screen pick a
 * category, a brand and a search text. Nothing is listed until muat() has filled semuaJual,
 * because it starts empty. The group and list functions are recomputed from semuaJual and the
 * current selections on every call, so they cache nothing.
 */
package snr.keikopos.feature.shared.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.coroutines.cancellation.CancellationException
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.ppob.GrupPpob
import snr.keikopos.shared.ppob.KatalogPpob
import snr.keikopos.shared.ppob.SaringanJualPpob
import snr.keikopos.shared.repository.MopulPrepaidRepository
import snr.keikopos.shared.repository.RepositorySwitcher

class CariMopulPriceController(private val repositorySwitcher: RepositorySwitcher) {
    /**
     * The local repository is taken once at construction, so later loads always read from it.
     */
    private val mopulRepo: MopulPrepaidRepository = repositorySwitcher.localMopulPrepaidRepository

    /** Teks pencarian. */
    var searchInput by mutableStateOf(TextFieldValue(""))

    /** Katalog yang sudah melewati saringan jual (kategori + zona). */
    var semuaJual by mutableStateOf(listOf<MoPulPricelistModel>())

    /**
     * Holds the size of the pricelist before sale filtering, so it can exceed semuaJual.size when
     * a filter removes items.
     */
    var jumlahKatalog by mutableIntStateOf(0)

    var saringanAktif by mutableStateOf(false)

    var isRefreshing by mutableStateOf(false)

    /** Kategori terpilih; "" = semua. */
    var kategoriTerpilih by mutableStateOf("")

    /** Merek terpilih; "" = semua. */
    var merekTerpilih by mutableStateOf("")

    var selectedIndex by mutableIntStateOf(-1)

    fun ubahPencarian(teks: String) {
        searchInput = TextFieldValue(teks)
    }

    fun pilihKategori(nama: String) {
        // Picking the selected category again, ignoring case, resets it to "" (all); the brand is
        // always cleared because brands are grouped per category.
        kategoriTerpilih = if (kategoriTerpilih.equals(nama, ignoreCase = true)) "" else nama
        merekTerpilih = ""
    }

    fun pilihSemuaKategori() {
        kategoriTerpilih = ""
        merekTerpilih = ""
    }

    fun pilihMerek(nama: String) {
        merekTerpilih = if (merekTerpilih.equals(nama, ignoreCase = true)) "" else nama
    }

    fun grupKategori(): List<GrupPpob> = KatalogPpob.kategori(semuaJual)

    /**
     * Brand groups come from the category-filtered list, so with no category chosen every brand in
     * semuaJual is offered.
     */
    fun grupMerek(): List<GrupPpob> =
        KatalogPpob.merek(KatalogPpob.saring(semuaJual, kategoriTerpilih))

    fun cariAktif(): Boolean = KatalogPpob.pencarianAktif(searchInput.text)

    fun daftarTampil(): List<MoPulPricelistModel> {
        // While a search is active, category and brand are bypassed and the search runs over the
        // whole sale list.
        val dasar = if (cariAktif()) semuaJual
            else KatalogPpob.saring(semuaJual, kategoriTerpilih, merekTerpilih)
        return dasar.filter { KatalogPpob.cocokCari(it, searchInput.text) }
    }

    suspend fun muat() {
        isRefreshing = true
        try {
            // Baca saringan jual dari pengaturan toko.
            val settingDao = DatabaseHelper.getDatabase().settingTokoDao()
            val kategori = settingDao.selectByKode("ppob.saringKategori")?.nilai
            val zona = settingDao.selectByKode("ppob.saringZona")?.nilai
            val saringan = SaringanJualPpob.baca(kategori, zona)

            val semua = mopulRepo.getPricelist()
            val jual = SaringanJualPpob.saring(semua, saringan)
            jumlahKatalog = semua.size
            saringanAktif = !saringan.kosong
            semuaJual = jual

            // Buang pilihan filter yang tidak lagi ada setelah saringan ulang.
            if (kategoriTerpilih.isNotEmpty() &&
                KatalogPpob.kategori(jual).none { it.nama.equals(kategoriTerpilih, ignoreCase = true) }
            ) kategoriTerpilih = ""
            if (merekTerpilih.isNotEmpty() &&
                KatalogPpob.merek(jual).none { it.nama.equals(merekTerpilih, ignoreCase = true) }
            ) merekTerpilih = ""
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops instead of having it logged as
            // a load error.
            throw e
        } catch (e: Exception) {
            // On any other failure the earlier list, counts and selections stay as they were.
            println("Error loading PPOB pricelist: ${e.message}")
        } finally {
            // Runs on success, failure and cancellation alike, so the refresh indicator never
            // stays on.
            isRefreshing = false
        }
    }
}

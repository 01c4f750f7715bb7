/*
 * Holds the Compose snapshot state for an item listing and editing form, with one MutableState per
 * field, so any composable that reads a value recomposes when that value is written. Each holder
 * is exposed either as a `by` delegated property or as an explicit getter and setter pair, and
 * both routes read and write the same holder. The repository, scope and callbacks passed to the
 * constructor are stored, and the only value read from them during construction is the session
 * user's business type.
 */
package snr.keikopos.feature.master.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException

// Compose state backing the item form (search, sort, batch, pricing, farmasi
// fields and upgrade prompt) with their property accessors, plus the margin
// and total-stock helpers.
class BarangController(
    private val scope: CoroutineScope,
    private val sessionService: SessionService,
    private val baranModifyRepository: BarangModifyRepository,
    private val onRefresh: () -> Unit,
    private val onShowSnack: (Boolean, String) -> Unit
) {

    /**
     * Both repositories are created here instead of being passed in, so each controller instance
     * gets its own.
     */
    private val repository = BarangRepository()
    private val customerTypeRepository = CustomerTypeRepository()

    // ── State backing fields ───────────────────────────────
    internal val searchBarangTextState = mutableStateOf("")
    internal val tampilTerhapusState = mutableStateOf(false)
    /**
     * The list starts sorted by this key, with the direction flag off.
     */
    internal val urutKeyState = mutableStateOf("TGL_INPUT")
    internal val urutNaikState = mutableStateOf(false)
    /**
     * Starts from a blank model, so the form never reads null before an item is loaded.
     */
    var barangState = mutableStateOf<BarangModel>(createBlankBarangModel())
    internal val lokasiState = mutableStateOf(AppStrings.LABEL_GUDANG_UTAMA)
    /**
     * Double-specific state stores a primitive value, which avoids boxing on every read and write.
     */
    internal val stokAwalState = mutableDoubleStateOf(0.0)
    internal val stokAwalDiubahState = mutableStateOf(false)
    internal val batchNoBatchState = mutableStateOf("")
    internal val batchTglExpiredState = mutableStateOf("")
    internal val batchStokState = mutableDoubleStateOf(0.0)
    internal val isEditState = mutableStateOf(false)
    internal val kodeAwalState = mutableStateOf("")
    /**
     * Null means no code clash is recorded. A non-null value keeps the exception that reported the
     * clash.
     */
    internal val kodeBentrokState = mutableStateOf<KodeSudahDipakaiException?>(null)

    internal val customerTypesState = mutableStateOf<List<CustomerTypeEntity>>(emptyList())
    /**
     * The default mutableStateOf policy compares by structural equality. Assigning a map equal to
     * the current one, such as the same keys with the same prices, does not notify readers, so a
     * change only registers when a map with different content is assigned.
     */
    internal val additionalPricesState = mutableStateOf<Map<String, Double>>(emptyMap())
    /**
     * Read once at construction and null when there is no current user. Later session changes are
     * not reflected here.
     */
    internal val currentTipeUsaha: String? = sessionService.getCurrentUser()?.tipeUsaha

    internal val farmasiKategoriState = mutableStateOf<String?>(null)
    internal val farmasiBentukState = mutableStateOf<String?>(null)
    internal val farmasiIndikasiState = mutableStateOf("")
    internal val farmasiKomposisiState = mutableStateOf("")
    internal val farmasiDosisState = mutableStateOf("")
    internal val farmasiAturanPakaiState = mutableStateOf("")
    internal val farmasiNoRegBpomState = mutableStateOf("")
    internal val farmasiHetState = mutableStateOf("")
    internal val farmasiKemasanState = mutableStateOf<String?>(null)

    internal val isLoadingNumState = mutableStateOf(false)
    internal val upgradeMessageState = mutableStateOf("")
    internal val showUpgradeDialogState = mutableStateOf(false)

    /**
     * ByteArray equality is by reference, so assigning a new array notifies readers even when its
     * bytes match the old array's.
     */
    internal val editGambarBlobState = mutableStateOf<ByteArray?>(null)

    // ── Property accessors (transparent delegate) ──────────
    var searchBarangText by searchBarangTextState
    var tampilTerhapus by tampilTerhapusState
    var urutKey by urutKeyState
    var urutNaik by urutNaikState
    var barang by barangState
    /**
     * These pairs go straight through .value or .doubleValue and behave the same as the delegated
     * properties.
     */
    fun getLokasi(): String = lokasiState.value
    fun setLokasi(value: String) {
        lokasiState.value = value
    }

    fun getStokAwal(): Double = stokAwalState.doubleValue
    fun setStokAwal(value: Double) {
        stokAwalState.doubleValue = value
    }

    fun getStokAwalDiubah(): Boolean = stokAwalDiubahState.value
    fun setStokAwalDiubah(value: Boolean) {
        stokAwalDiubahState.value = value
    }

    fun getBatchNoBatch(): String = batchNoBatchState.value
    fun setBatchNoBatch(value: String) {
        batchNoBatchState.value = value
    }

    fun getBatchTglExpired(): String = batchTglExpiredState.value
    fun setBatchTglExpired(value: String) {
        batchTglExpiredState.value = value
    }

    fun getBatchStok(): Double = batchStokState.doubleValue
    fun setBatchStok(value: Double) {
        batchStokState.doubleValue = value
    }

    var isEdit by isEditState
    var kodeAwal by kodeAwalState
    var kodeBentrok by kodeBentrokState
    var customerTypes by customerTypesState
    var additionalPrices by additionalPricesState
    fun getCurrentTipeUsaha(): String? = currentTipeUsaha

    // ── FARMASI Properties ─────────────────────────────────
    var farmasiKategori by farmasiKategoriState
    var farmasiBentuk by farmasiBentukState
    var farmasiIndikasi by farmasiIndikasiState
    var farmasiKomposisi by farmasiKomposisiState
    var farmasiDosis by farmasiDosisState
    var farmasiAturanPakai by farmasiAturanPakaiState
    var farmasiNoRegBpom by farmasiNoRegBpomState
    var farmasiHet by farmasiHetState
    var farmasiKemasan by farmasiKemasanState

    /**
     * The loading flag, the upgrade message and the dialog's visibility are separate holders, so
     * each must be set on its own.
     */
    var isLoadingNum by isLoadingNumState
    var upgradeMessage by upgradeMessageState
    var showUpgradeDialog by showUpgradeDialogState

    var editGambarBlob by editGambarBlobState
}

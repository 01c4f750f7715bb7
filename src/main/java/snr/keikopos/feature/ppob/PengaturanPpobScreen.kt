/*
 * Builds the PPOB settings page: AktivasiPpob and DepositPpob, each with its own state, followed
 * by the sale filter card. A LaunchedEffect loads the local price catalog and the saved category
 * and zone filters once. The card's options and counts are derived from the catalog on every
 * recomposition. Saving writes both settings, then updates the local state, which recomputes the
 * remaining count.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.ppob.SaringanJualPpob

/** Pengaturan → PPOB: the provider's activation, the deposit, and the sale filter of the store. */
@Composable
fun PengaturanPpobScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val db = remember { DatabaseHelper.getDatabase() }
    var katalog by remember { mutableStateOf(listOf<MoPulPricelistModel>()) }
    var kategori by remember { mutableStateOf("") }
    var zona by remember { mutableStateOf("") }
    // Keyed on Unit, so the load runs once. Until it finishes, the catalog is empty and both
    // filters are blank.
    LaunchedEffect(Unit) {
        katalog = db.moPulPricelistDao().selectAll()
        kategori = db.settingTokoDao().selectByKode(KATEGORI)?.nilai.orEmpty()
        zona = db.settingTokoDao().selectByKode(ZONA)?.nilai.orEmpty()
    }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        CommonTopAppBar("Pengaturan PPOB", "Aktivasi, deposit dan saringan jual", onBack)
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
            AktivasiPpob()
            DepositPpob()
            KartuSaringanJualPpob(
                kategoriAwal = kategori,
                zonaAwal = zona,
                opsiKategori = katalog.map { it.tipe }.filter { it.isNotBlank() }.distinctBy { it.lowercase() },
                opsiZona = katalog.map { it.details.substringAfterLast('(', "").substringBefore(')').trim() }.filter { it.isNotEmpty() }.distinct(),
                jumlahSisa = SaringanJualPpob.saring(katalog, SaringanJualPpob.baca(kategori, zona)).size,
                jumlahTotal = katalog.size,
                onSimpan = { k, z ->
                    scope.launch {
                        // The category is written before the zone, and the local state changes
                        // only after both writes have returned.
                        simpanSetting(KATEGORI, k)
                        simpanSetting(ZONA, z)
                        kategori = k
                        zona = z
                    }
                },
            )
        }
    }
}

/** The shop-settings keys the 006 price picker reads the sale filter from. */
private const val KATEGORI = "ppob.saringKategori"
private const val ZONA = "ppob.saringZona"

/**
 * An existing row keeps its other fields and gets only the new nilai. A missing row is created
 * with kode as both of its first two constructor arguments.
 */
private suspend fun simpanSetting(kode: String, nilai: String) {
    val dao = DatabaseHelper.getDatabase().settingTokoDao()
    dao.upsert(dao.selectByKode(kode)?.copy(nilai = nilai) ?: SettingTokoEntity(kode, kode, nilai))
}

package snr.keikopos.feature

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.BuildKonfig
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.help.HelpRequest
import snr.keikopos.feature.tenant.DialogPilihTenant
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.getPlatform
import snr.keikopos.global.AppState
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDateStringRegional
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.DiagnosaPerangkat
import snr.keikopos.util.BackHandler
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

/**
 * Voyager screen that builds the main menu from the session's permissions and wires session,
 * license, sync and tenant checks into HomeContent.
 */
class MainScreen : Screen {

    /**
     * Companion state lives for the whole process, so it outlasts any recreation of this screen.
     */
    companion object {
        // Mencegah muncul berkali-kali dalam 1 kali buka aplikasi
        private var smallWarningShownOnce = false
    }

    @Composable
    override fun Content() {
        ContentWithTheme()
    }

    @Composable
    fun ContentWithTheme() {
        val navigator = LocalNavigator.currentOrThrow
        
        // --- CEK STATUS SESI ---
        val platformName = getPlatform().name.lowercase()
        // A substring match on the lowercased platform name, so a name such as "Java 17" counts as
        // desktop.
        val isDesktop = platformName.contains("desktop") || platformName.contains("java")
        val session = SessionManager.getInstance()
        val coroutineScope = rememberCoroutineScope()

        // checkSession runs again whenever any of these five session fields changes, not only on
        // first entry.
        androidx.compose.runtime.LaunchedEffect(
            session.id, session.userId, session.currentHakAkses, session.muType, session.muExpired
        ) {
            checkSession(session, navigator = navigator)
        }

        val currentHakAkses = session.currentHakAkses
        // Recomputed only when the access rights change. With null rights only Home and Tools
        // remain, and Dashboard is never shown.
        val filteredItems = remember(currentHakAkses) {
            NavigationItem.entries.filter { item ->
                when (item) {
                    NavigationItem.Home -> true
                    NavigationItem.Dashboard -> false
                    // One granted permission from the list is enough to show the menu.
                    NavigationItem.MasterData -> currentHakAkses?.let { hak ->
                        listOf("Barang","Jenis","Customer","Supplier","Users","Akses","EDC","Biaya","Perusahaan","Lokasi").any { menu ->
                            snr.keikopos.db.entities.hasPermission(hak, menu)
                        }
                    } ?: false
                    NavigationItem.Transaksi -> currentHakAkses?.let { hak ->
                        listOf("Penjualan","Pembelian","ByOperasional","KasKeluar","KasMasuk","ReturJual","ReturBeli","Piutang","Hutang","Penggunaan","Penyesuaian").any { menu ->
                            snr.keikopos.db.entities.hasPermission(hak, menu)
                        }
                    } ?: false
                    NavigationItem.Tools -> true  // Tools menu selalu tampil
                    NavigationItem.Laporan -> currentHakAkses?.let { hak ->
                        listOf("LPenjualan","LPembelian","LPiutang","LHutang","LReturJual","LReturBeli","LPenyesuaian","LCustomer","LSupplier","LStock","LaporanRekapKasir").any { menu ->
                            snr.keikopos.db.entities.hasPermission(hak, menu)
                        }
                    } ?: false
                }
            }
        }

        // --- HANDLE GESTURE BACK ---
        val currentItem by AppState.selectedNavigationItemState
        
        // Back is intercepted only away from Home. On Home it passes through to the default
        // handling.
        BackHandler(enabled = currentItem != NavigationItem.Home) {
            // Jika sedang di sub-menu, kembali ke Home saat tombol/gesture back ditekan
            AppState.selectedNavigationItem = NavigationItem.Home
        }
        
        // --- REFRESH DATA PERUSAHAAN ---
        // Refresh nama perusahaan setiap kali id perusahaan berubah
        val currentPerusahaan = session.getCurrentPerusahaan()
        // Keyed on the id and on whether the name is blank. Once a fetched name is saved, the key
        // changes and the condition below is false, so the fetch does not repeat. A fetch that
        // returns a blank name leaves the keys unchanged, so it is not retried either.
        androidx.compose.runtime.LaunchedEffect(currentPerusahaan?.id, currentPerusahaan?.naPer.isNullOrBlank()) {
            if (currentPerusahaan != null && currentPerusahaan.naPer.isNullOrBlank()) {
                // The scope waits for the launched fetch. A key change cancels the effect and the
                // fetch with it.
                kotlinx.coroutines.coroutineScope {
                    launch {
                        println("?? Fetching company data for id: ${currentPerusahaan.id}")
                        val perusahaanRepo = snr.keikopos.db.RepositoryHelper.getPerusahaanRepository()
                        val result = perusahaanRepo.getPerusahaanById(currentPerusahaan.id)
                        result.onSuccess { freshPerusahaan ->
                            if (freshPerusahaan != null) {
                                println("? Company data updated: ${freshPerusahaan.naPer}")
                                session.saveCurrentPerusahaan(freshPerusahaan)
                            }
                        }.onFailure { err ->
                            println("?? Failed to fetch company data: ${err.message}")
                        }
                    }
                }
            }
        }
        
        androidx.compose.runtime.LaunchedEffect(currentPerusahaan) {
            if (currentPerusahaan != null) {
                println("?? [MainScreen] currentPerusahaan changed: id=${currentPerusahaan.id}, span=${currentPerusahaan.span}, naPer=${currentPerusahaan.naPer}")
            } else {
                println("?? [MainScreen] currentPerusahaan is NULL!")
            }
        }
        
        // Falls back to "SolleRo" when the company is null or its name is blank.
        val companyName = currentPerusahaan?.naPer?.takeIf { it.isNotBlank() } ?: "SolleRo"

        val title = companyName

        // Remembered without a key, so later changes to the session user are not reflected here.
        val userIdState = remember { mutableStateOf(session.userId ?: "") }
        val userNameState = remember { mutableStateOf(session.userName ?: "") }
        
        var showTerminalIdDialog = remember { mutableStateOf(false) }
        var conflictMessage = remember { mutableStateOf("") }
        var newTerminalIdInput = remember { mutableStateOf("") }

        // Snackbar untuk feedback
        val snackbarHostState = remember { SnackbarHostState() }
        var snackbarLevel = remember { mutableStateOf(ToastLevel.Danger) }

        // Device limit states
        var showDeviceLimitDialog = remember { mutableStateOf(false) }
        var deviceLimitMessage = remember { mutableStateOf("") }

        // Cek terminal ID setiap perubahan deviceId
        val deviceId = session.deviceId
        // The terminal check runs again for each new deviceId.
        androidx.compose.runtime.LaunchedEffect(deviceId) {
            checkTerminalId(session, conflictMessage, newTerminalIdInput, showTerminalIdDialog, deviceLimitMessage, showDeviceLimitDialog)
        }

        // Background Sync - Observe sync status untuk UI
        val isSyncing by BackgroundSyncManager.isSyncing.collectAsState()
        // Koleksi ulang seiring switch DB agar jumlah belum-sinkron mengikuti DB aktif.
        val dbSwitcherEpoch = AppState.dbSwitcherEpoch
        // A new flow is chosen after each DB switch. Without a sync repository, emptyFlow never
        // emits, so the count stays at 0.
        val unsyncedCountFlow = androidx.compose.runtime.remember(dbSwitcherEpoch) {
            RepositoryHelper.syncRepositoryAda()?.unsyncedCountFlow
                ?: emptyFlow()
        }
        // Shows 0 until the flow emits its first value.
        val unsyncedCount by unsyncedCountFlow.collectAsState(initial = 0)

        // Status koneksi & sumber data untuk ditampilkan di footer MainScreen
        // Status koneksi dibaca langsung dari SessionManager:
        //  - operationMode kosong dianggap STAND_ALONE; selain CLOUD_VPS -> "lokal"
        //  - Cloud (CLOUD_VPS)                                            -> "cloud"
        val modeKoneksiSekarang = session.operationMode.ifBlank { "STAND_ALONE" }
        val sumberDataStatus = when (modeKoneksiSekarang) {
            "CLOUD_VPS" -> "cloud"
            else -> "lokal"
        }
        val diagnosaPerangkat = androidx.compose.runtime.remember { mutableStateOf(DiagnosaPerangkat()) }
        // Diagnosis runs again after a DB switch, a mode change or any change in the unsynced
        // count.
        androidx.compose.runtime.LaunchedEffect(AppState.dbSwitcherEpoch, modeKoneksiSekarang, unsyncedCount) {
            jalankanDiagnosa(modeKoneksiSekarang, diagnosaPerangkat)
        }
        val appVersion = BuildKonfig.APP_VERSION
        // Kode lokasi "TK" ditampilkan sebagai "Toko".
        val initialLokasiLabel = session.lokasi.takeIf { it == "TK" }?.let { "Toko" } ?: session.lokasi
        // Also remembered without a key, so a later location change in the session does not update
        // the label.
        val lokasiLabel = remember { mutableStateOf(initialLokasiLabel) }

        // "id - nama" bila keduanya terisi; selain itu yang terisi saja
        val userSesi = (if (userIdState.value.isNotBlank() && userNameState.value.isNotBlank()) "${userIdState.value} - ${userNameState.value}"
            else userNameState.value.ifBlank { userIdState.value })
            .takeIf { it.isNotBlank() }
        val levelSesi = session.level?.takeIf { it.isNotBlank() }
        // The expiry date is formatted, with " (muType)" appended only when muType is not blank.
        // It is null when muExpired is blank.
        var masaAktifSesi = session.muExpired
            ?.takeIf { it.isNotBlank() }
            ?.let { formatDateStringRegional(it) + (session.muType?.takeIf { t -> t.isNotBlank() }?.let { " ($it)" } ?: "") }

        // --- PERINGATAN KAPASITAS KECIL ---
        val showSmallWarning = remember { mutableStateOf(false) }
        val warningBarang = remember { mutableIntStateOf(0) }
        val warningTransaksi = remember { mutableIntStateOf(0) }
        val warningLokasi = remember { mutableIntStateOf(0) }
        // This runs on every recomposition, so once the flag is set the warning is forced off
        // again whenever warningCheck raises it.
        if (smallWarningShownOnce) {
            showSmallWarning.value = false
        }
        // Capacity warnings are recounted when the license type changes.
        androidx.compose.runtime.LaunchedEffect(session.muType) {
            warningCheck(session,warningBarang,warningLokasi,warningTransaksi,showSmallWarning)
        }

        // Pengecekan masa berlaku lisensi
        val showLicenseExpiryWarning = remember { mutableStateOf(false) }
        val expiredDaysCount = remember { mutableIntStateOf(0) }
        val isCheckingLicense = remember { mutableStateOf(false) }
        // Runs once each time this screen enters composition.
        androidx.compose.runtime.LaunchedEffect(Unit) {
            securityCheck(session)
        }
        androidx.compose.runtime.LaunchedEffect(Unit) {
            licenseCheck(session)
        }
        // Expiry is checked again whenever muExpired changes.
        androidx.compose.runtime.LaunchedEffect(session.muExpired) {
            checkLicenseExpiry(session, navigator, expiredDaysCount, showLicenseExpiryWarning)
        }

        val showHelp = remember { mutableStateOf(false) }
        // --- PINDAH TENANT ANTAR DATABASE ---
        val tampilkanPilihTenant = remember { mutableStateOf(false) }
        val daftarTenant = remember { mutableStateOf(listOf<PindahTenant.TenantInfo>()) }
        val sedangPindahTenant = remember { mutableStateOf<String?>(null) }
        val galatPindahTenant = remember { mutableStateOf<String?>(null) }
        // Progres pindah tenant (null = tak sedang proses)
        val progresPindahTenant = remember { mutableStateOf<String?>(null) }
        // Unduh data tenant
        val unduhTenantEmail = remember { mutableStateOf<String?>(null) }
        val unduhTenantPersen = remember { mutableStateOf<Float?>(null) }
        val galatUnduhTenant = remember { mutableStateOf<String?>(null) }
        // A remembered lambda, so HomeContent always receives the same instance. Each open reloads
        // the tenant list and clears the previous switch error.
        val bukaPilihTenant = remember {
            {
                daftarTenant.value = PindahTenant.daftar()
                galatPindahTenant.value = null
                tampilkanPilihTenant.value = true
            }
        }
        if (tampilkanPilihTenant.value) {
            // A download error takes precedence over a switch error when both are set.
            DialogPilihTenant(
                tenant = daftarTenant.value,
                sedangPindah = sedangPindahTenant.value,
                galat = galatUnduhTenant.value ?: galatPindahTenant.value,
                onPilih = { baru -> coroutineScope.pilihTenant(sedangPindahTenant, galatPindahTenant, progresPindahTenant, tampilkanPilihTenant, baru) },
                onTutup = { tampilkanPilihTenant.value = false },
                onMuatUlangDaftar = { daftarTenant.value = PindahTenant.daftar() },
                progres = progresPindahTenant.value,
                unduhEmail = unduhTenantEmail.value,
                unduhPersen = unduhTenantPersen.value,
                onUnduhKonfirmasi = { email -> coroutineScope.unduhTenant(unduhTenantEmail, unduhTenantPersen, galatUnduhTenant, daftarTenant, email) }
            )
        }

        // --- LISTENER PERMINTAAN BANTUAN ---
        val helpSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val mintaBantuan by HelpRequest.mintaState
        // Only a true value opens help. Turning the request back to false does not close it here.
        androidx.compose.runtime.LaunchedEffect(mintaBantuan) {
            if (mintaBantuan) {
                showHelp.value = true
            }
        }

        BoxWithConstraints {
            HomeContent(
                isDesktop = isDesktop,
                currentHakAkses = currentHakAkses,
                session = session,
                filteredItems = filteredItems,
                isSyncing = isSyncing,
                coroutineScope = coroutineScope,
                showTerminalIdDialog = showTerminalIdDialog,
                newTerminalIdInput = newTerminalIdInput,
                snackbarHostState = snackbarHostState,
                snackbarLevel = snackbarLevel,
                conflictMessage = conflictMessage,
                showDeviceLimitDialog = showDeviceLimitDialog,
                deviceLimitMessage = deviceLimitMessage,
                navigator = navigator,
                helpSheetState = helpSheetState,
                showSmallWarning = showSmallWarning,
                warningBarang = warningBarang,
                warningTransaksi = warningTransaksi,
                warningLokasi = warningLokasi,
                showLicenseExpiryWarning = showLicenseExpiryWarning,
                expiredDaysCount = expiredDaysCount,
                isCheckingLicense = isCheckingLicense,
                showHelp = showHelp,
                unsyncedCount = unsyncedCount,
                title = title,
                modeKoneksi = modeKoneksiSekarang,
                sumberData = sumberDataStatus,
                userSesi = userSesi,
                levelSesi = levelSesi,
                masaAktifSesi = masaAktifSesi,
                appVersion = appVersion,
                pindahTenant = bukaPilihTenant,
                currentItem = currentItem,
                lokasiLabel = lokasiLabel,
                diagnosaPerangkat = diagnosaPerangkat
            )
        }
    }

}

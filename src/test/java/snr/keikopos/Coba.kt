package snr.keikopos

import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.services.ServerPulsa
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import java.io.File
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.LoginScreen
import snr.keikopos.feature.PaletKeyEventHandler

/**
 * A try of the program behind the licence login (which the licence server's stand-in refuses):
 * a data folder target/coba with a tenant whose user "admin" (password "admin") holds every
 * right, and the window at the user login. Test code only: `mvn test-compile exec:exec@coba`.
 */
fun main() {
    System.setProperty("keiko.data", File("target/coba").absolutePath)
    masukLisensiUji("coba@toko.id")
    // COBA_SERVER=1: this PC is the local server, and the program syncs with it on loopback
    if (System.getenv("COBA_SERVER") == "1") snr.keikopos.data.SessionManager.getInstance().apply {
        operationMode = "LOCAL_LAN"
        localServerIp = "127.0.0.1"
        jwtToken = "coba"
        snr.keikopos.services.seedRegistryServerLokal("coba@toko.id", "coba")
        snr.keikopos.services.ServerManager.mulaiBilaServerLokal()
    }
    PrinterBerkas.daftarkan()
    ServerPulsa.program
    snr.keikopos.services.ServerOcr.program
    runBlocking {
        val db = DatabaseHelper.getDatabase()
        val semua = "Barang,Jenis,Customer,Supplier,Users,Akses,EDC,Biaya,Perusahaan,Lokasi,Rekanan,Penjualan,SalesOrder,Editing,Pembelian," +
            "ByOperasional,KasKeluar,KasMasuk,UangMukaSupplier,ReturJual,ReturBeli,Piutang,Hutang,Penggunaan,Penyesuaian,LPenjualan,LStock,Setting,KelolaDB,ExportImport,BilyetGiro,Expedisi,SPK,PpobHarga,CoA,LHutang,LPembelian"
        db.hakAksesDao().upsert(listOf(HakAksesEntity("ADMIN", "ADMIN", semua)))
        db.userDao().upsert(listOf(UserEntity("admin", "admin", "admin", "admin", "ADMIN", isSynced = 1)))
    }
    application {
        Window(::exitApplication, rememberWindowState(WindowPlacement.Maximized, width = 1280.dp, height = 800.dp), title = "SolleRo",
            onPreviewKeyEvent = PaletKeyEventHandler) { App(LoginScreen(null)) }
    }
}

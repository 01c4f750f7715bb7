package snr.keikopos.feature

import androidx.compose.runtime.Composable
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType

/**
 * Warns that the Small plan nears its limits (items, transactions per day, locations); the action
 * opens the company screen.
 */
@Composable
fun SmallPlanWarningDialog(barang: Int, transaksi: Int, lokasi: Int, onDismiss: () -> Unit, onAction: () -> Unit) {
    CustomDialog(
        title = "Kapasitas Paket Small Hampir Penuh",
        message = "Barang: $barang, transaksi hari ini: $transaksi, lokasi: $lokasi. " +
            "Periksa data perusahaan dan paket Anda.",
        onConfirm = onAction,
        onDismiss = onDismiss,
        confirmText = "Buka Perusahaan",
        dismissText = "Nanti",
        type = DialogType.WARNING,
    )
}

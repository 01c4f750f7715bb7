package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel

/**
 * Menampilkan peringatan toast: Prefix Supplier belum diatur di Pengaturan > Umum.
 */
suspend fun tampilkanPeringatanPrefixSupplier(
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>
) {
    // Set the level first, because showSnackbar suspends until the snackbar is dismissed and a
    // later assignment would come too late.
    toastLevel.value = ToastLevel.Warning
    snackbarHostState.showSnackbar("Prefix Supplier belum diatur di Pengaturan > Umum — memakai penomoran lama S0001")
}

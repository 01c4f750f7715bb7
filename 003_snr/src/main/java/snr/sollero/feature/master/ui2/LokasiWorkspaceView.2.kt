package snr.sollero.feature.master.ui2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.sollero.feature.master.controller.LokasiController
import snr.sollero.ui2.components.WinUiInfoBadge
import snr.sollero.ui2.components.WinUiTextBox
import snr.sollero.ui2.theme.ErpColorPalette

// Kode and nama fields of the lokasi form; Done moves focus on to the next control.
@Composable
private fun ColumnScope.LokasiForm(
    controller: LokasiController,
    kodeFocusRequester: FocusRequester,
    coroutineScope: CoroutineScope,
    namaFocusRequester: FocusRequester,
    btnSimpanFocusRequester: FocusRequester,
) {
    // Kode can be edited only while controller.isEdit is true. Each keystroke replaces kode on a
    // copy of the current item.
    WinUiTextBox(
        value = controller.lokasiItem.kode,
        onValueChange = remember(controller) { { controller.updateLokasiItem { oldItem -> oldItem.copy(kode = it) } } },
        label = "Kode Lokasi",
        placeholder = "TK, GDG01...",
        modifier = Modifier.fillMaxWidth(),
        enabled = controller.isEdit,
        focusRequester = kodeFocusRequester,
        onDone = remember(coroutineScope, controller) {
            {
                coroutineScope.launch {
                    // Focus moves to nama only after a 100 ms pause inside the launched coroutine,
                    // not directly from the Done callback. Removing the delay changes when the
                    // request runs relative to the key event.
                    kotlinx.coroutines.delay(100)
                    namaFocusRequester.requestFocus()
                }
            }
        }
    )

    Spacer(modifier = Modifier.height(6.dp))

    // A null nama is shown as an empty field. Typing then stores a non-null string.
    WinUiTextBox(
        value = controller.lokasiItem.nama ?: "",
        onValueChange = remember(controller) { { controller.updateLokasiItem { oldItem -> oldItem.copy(nama = it) } } },
        label = "Nama Lokasi / Cabang",
        placeholder = "Toko Utama, Gudang Transit...",
        modifier = Modifier.fillMaxWidth(),
        focusRequester = namaFocusRequester,
        onDone = remember {
            {
                btnSimpanFocusRequester.requestFocus()
            }
        }
    )
}

@Composable
private fun LokasiSkuBadge(
    controller: LokasiController,
    colors: ErpColorPalette,
) {
    // Shows the count for the current item, so a total of 12 reads "12 SKU Terdaftar".
    WinUiInfoBadge(
        text = "${controller.totalItem(controller.lokasiItem)} SKU Terdaftar",
        tint = colors.accentPrimary
    )
}

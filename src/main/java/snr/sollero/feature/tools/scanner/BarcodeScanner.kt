/*
 * A composable screen that reads a barcode from a scanner acting as a keyboard, which types into a
 * text field that gets focus on open. Every keystroke updates the shared `kode` state. Enter or
 * the "PAKAI KODE" button calls `kirim`, which hands the trimmed code to `onBarcodeDetected`.
 * "TUTUP" calls `onClose` without sending anything.
 */
package snr.sollero.feature.tools.scanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomInput
import snr.keikopos.global.onEnterAksi

// Scanner mengandalkan gun barcode USB/Bluetooth yang menyamar jadi keyboard:
// alat itu *mengetik* kode lalu menekan Enter -- sama persis dengan
// keyboard beneran. Jadi komponen ini cukup sebuah kolom teks yang langsung
// difokuskan; kode terkirim saat Enter ditekan (entah oleh alat itu
// sendiri, atau manual) atau lewat tombol "PAKAI KODE".
@Composable
fun BarcodeScanner(
    modifier: Modifier = Modifier,
    onBarcodeDetected: (String) -> Unit,
    onClose: () -> Unit,
) {
    // Holds the raw typed text across recompositions; nothing here resets it after a send, so the
    // code stays in the field.
    val kode = remember { mutableStateOf("") }
    // Bound to the input through the focusRequester modifier; a requestFocus call only succeeds
    // once that modifier is in the composition.
    val fokus = remember { FocusRequester() }

    // Tunggu satu frame komposisi supaya FocusRequester sudah terpasang
    // sebelum minta fokus. Gagal fokus tidak boleh menjatuhkan layar --
    // scanner tetap bisa dipakai lewat klik manual.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        runCatching { fokus.requestFocus() }
    }

    // Fills the given space and centers the column inside it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(CommonUiDimens.spacingLg),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Scan Barcode", style = MaterialTheme.typography.titleMedium)
            Text(
                "Desktop memakai scanner USB/Bluetooth: alat itu mengetik kode lalu " +
                    "menekan Enter. Kolom di bawah sudah fokus — tembakkan scanner, atau " +
                    "ketik kodenya sendiri.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            // Shared by the Enter handler and the button, so both paths apply the same trimming.
            // For example, "  8991234 " is sent as "8991234", while input of only spaces sends
            // nothing. Declared inside the Column so it reads the current `kode` value.
            fun kirim() {
                val bersih = kode.value.trim()
                if (bersih.isNotEmpty()) {
                    onBarcodeDetected(bersih)
                }
            }

            // The onValueChange callback writes each change into `kode`, so `kirim` always sees
            // the latest text, including what the scanner typed just before its Enter.
            CustomInput(
                value = kode.value,
                onValueChange = { kode.value = it },
                label = "Barcode / kode barang",
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(fokus)
                    .onEnterAksi { kirim() },
                placeholder = "Scanner mengetik ke sini; Enter langsung mengirim kodenya",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            ) {
                // The isNotBlank check matches what `kirim` accepts after trimming, so the button
                // is disabled exactly when a click would send nothing. The Enter path has no such
                // gate and relies on `kirim` to drop blank input.
                CustomButton(
                    text = "PAKAI KODE",
                    onClick = { kirim() },
                    modifier = Modifier.weight(1f),
                    enabled = kode.value.isNotBlank(),
                    tooltip = "Pakai kode ini",
                )
                // Passes `onClose` straight through; it neither sends nor clears the typed code.
                CustomButton(
                    text = "TUTUP",
                    onClick = onClose,
                    modifier = Modifier.weight(1f),
                    variant = CustomButtonVariant.Neutral,
                    tooltip = "Batalkan scan",
                )
            }
        }
    }
}

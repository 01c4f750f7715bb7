/*
 * Draws a full-width name box above a row in which the process-type and tax-number boxes split the
 * width evenly. The composable keeps no state of its own. Each box shows a field of the passed-in
 * model, and every edit goes to a helper along with the change callback and the current model, so
 * typed text appears only after the caller recomposes with the updated model. focusKontak is only
 * requested here and never bound to a box, so the caller must attach it to a field.
 */
package snr.keikopos.feature.produksi.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.models.RekananModel
import snr.keikopos.ui2.components.WinUiTextBox

// Rekanan input fields (name, process type and tax number) inside the workspace card.
// Enter moves the focus on to the next field, from NPWP on to the contact field.
@Composable
private fun ColumnScope.RekananIdentitasFields(
    rekananItem: RekananModel,
    labels: ProductionLabels,
    onRekananChange: (RekananModel) -> Unit,
    focusNama: FocusRequester,
    focusJenisProses: FocusRequester,
    focusNpwp: FocusRequester,
    focusKontak: FocusRequester
) {
    // The 8 dp spacing separates the name box from the row below it.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The name box starts the Enter chain. Its label adds an asterisk after labels.rekanan,
        // and its placeholder uses the lowercase form of that label.
        WinUiTextBox(
            value = rekananItem.nama,
            onValueChange = { onNamaRekananChange(onRekananChange, rekananItem, it) },
            label = "Nama ${labels.rekanan} *",
            placeholder = "Masukkan nama lengkap ${labels.rekanan.lowercase()}...",
            modifier = Modifier.fillMaxWidth(),
            focusRequester = focusNama,
            onEnter = { focusJenisProses.requestFocus() }
        )

        // -- baris 2: Jenis Proses + NPWP --
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // jenisProses and npwp are nullable, and a null value shows as an empty box. Each box
            // has weight 1f, so the two share the row equally.
            WinUiTextBox(
                value = rekananItem.jenisProses ?: "",
                onValueChange = { onJenisProsesChange(onRekananChange, rekananItem, it) },
                label = "Jenis Proses / Spesialisasi",
                placeholder = "Cth: Jahit, Sablon, Perakitan...",
                modifier = Modifier.weight(1f),
                focusRequester = focusJenisProses,
                onEnter = { focusNpwp.requestFocus() }
            )

            // Enter here moves focus out of this group to the contact field, which the caller
            // owns.
            WinUiTextBox(
                value = rekananItem.npwp ?: "",
                onValueChange = { onNpwpChange(onRekananChange, rekananItem, it) },
                label = "NPWP / NIK (PPh 23)",
                placeholder = "15 / 16 digit Coretax",
                modifier = Modifier.weight(1f),
                focusRequester = focusNpwp,
                onEnter = { focusKontak.requestFocus() }
            )
        }
    }
}

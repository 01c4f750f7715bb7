/*
 * Renders the editable contact block of a RekananModel: contact name and phone side by side, with
 * the full address beneath. Nothing is mutated here; each edit goes to a helper together with the
 * current item, and the helper reports back through onRekananChange. Focus runs kontak, telepon,
 * alamat, then keterangan. focusKeterangan is only requested here, never attached to a field.
 */
package snr.keikopos.feature.produksi.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import snr.keikopos.models.RekananModel
import snr.keikopos.ui2.components.WinUiTextBox

// Contact, phone and address fields of a supplier card; each field's IME action
// moves focus on to the next field.
@Composable
private fun ColumnScope.RekananFields(
    rekananItem: RekananModel,
    onRekananChange: (RekananModel) -> Unit,
    focusAlamat: FocusRequester,
    focusKontak: FocusRequester,
    focusTelepon: FocusRequester,
    focusKeterangan: FocusRequester
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Both boxes use weight(1f), so the row's width, minus the 8.dp gap, is split evenly
        // between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null kontak is shown as an empty string, so the text box always receives a
            // non-null value.
            val kontakVal = rekananItem.kontak ?: ""
            // Keyed on rekananItem as well as the callback, so every new item rebuilds the lambda;
            // otherwise the helper would get an outdated item and could overwrite newer values of
            // other fields.
            val onChangeKontak = remember(onRekananChange, rekananItem) {
                { v: String -> rekananKontakChanged(onRekananChange, rekananItem, v) }
            }
            // The unkeyed remember keeps the first composition's lambda, so this relies on
            // focusTelepon being the same object on every recomposition.
            WinUiTextBox(
                label = "Nama Kontak / PIC",
                value = kontakVal,
                placeholder = "Nama penanggung jawab",
                onValueChange = onChangeKontak,
                focusRequester = focusKontak,
                onImeAction = remember { { focusTelepon.requestFocus() } },
                modifier = Modifier.weight(1f)
            )

            val teleponVal = rekananItem.telepon ?: ""
            val onChangeTelepon = remember(onRekananChange, rekananItem) {
                { v: String -> rekananTeleponChanged(onRekananChange, rekananItem, v) }
            }
            WinUiTextBox(
                label = "Telepon / WhatsApp",
                value = teleponVal,
                placeholder = "08xx...",
                onValueChange = onChangeTelepon,
                focusRequester = focusTelepon,
                onImeAction = remember { { focusAlamat.requestFocus() } },
                modifier = Modifier.weight(1f)
            )
        }

        val alamatVal = rekananItem.alamat ?: ""
        val onChangeAlamat = remember(onRekananChange, rekananItem) {
            { v: String -> rekananAlamatChanged(onRekananChange, rekananItem, v) }
        }
        // Its IME action passes focus to focusKeterangan, which is outside this block.
        WinUiTextBox(
            label = "Alamat Lengkap",
            value = alamatVal,
            placeholder = "Alamat workshop / tempat usaha...",
            onValueChange = onChangeAlamat,
            focusRequester = focusAlamat,
            onImeAction = remember { { focusKeterangan.requestFocus() } },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

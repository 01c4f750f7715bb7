/*
 * Sends a deposit request and checks the balance through two buttons, each running a suspend
 * LayananPpob call through jalankan. A successful deposit sets transfer, the amount shown for the
 * user to transfer, and a balance check sets saldo. Each value stays on screen until the next
 * successful call replaces it. Any failure writes the exception's message into galat, and any
 * success clears it. There is no loading flag, so nothing blocks repeated taps.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.shared.ppob.LayananPpob

/**
 * A deposit to the PPOB balance: the request gives the amount to transfer, which the provider's
 * admin approves later; Cek Saldo asks the provider for the balance.
 */
@Composable
fun DepositPpob() {
    val scope = rememberCoroutineScope()
    var nominal by remember { mutableStateOf("") }
    var transfer by remember { mutableStateOf<Long?>(null) }
    var saldo by remember { mutableStateOf<Long?>(null) }
    var galat by remember { mutableStateOf("") }
    // The error text is reset to an empty string after every successful action, so an old error
    // disappears once a later call succeeds.
    fun jalankan(aksi: suspend () -> Unit) = scope.launch {
        galat = try { aksi(); "" } catch (e: Exception) { e.message ?: "Gagal menghubungi server PPOB" }
    }
    CommonSurfaceCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            Text("Deposit PPOB", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Only digits are kept, so typing "10.000" stores "10000".
            OutlinedTextField(nominal, { nominal = it.filter(Char::isDigit) }, label = { Text("Nominal deposit") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // An empty field, or more digits than a Long holds, makes toLongOrNull return
                // null, and 0 is sent.
                CustomButton("Ajukan Deposit", onClick = { jalankan { transfer = LayananPpob.deposit(nominal.toLongOrNull() ?: 0L) } })
                CustomButton("Cek Saldo", onClick = { jalankan { saldo = LayananPpob.saldo() } })
            }
            // The transfer notice and DepositPpobNote appear only after a deposit request has
            // returned an amount.
            transfer?.let {
                Text("Transfer ${formatCurrency(it.toDouble())} — menunggu pengesahan admin", fontWeight = FontWeight.Bold)
                DepositPpobNote()
            }
            saldo?.let { Text("Saldo PPOB: ${formatCurrency(it.toDouble())}") }
            // Shown only when the last action failed.
            if (galat.isNotEmpty()) Text(galat, color = MaterialTheme.colorScheme.error)
        }
    }
}

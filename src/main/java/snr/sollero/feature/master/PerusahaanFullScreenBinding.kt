/*
 * Shows an editable form for the session's company and saves it. Content seeds the form once from
 * session.currentPerusahaan, or, when that is null, from a new PerusahaanEntity built with
 * session.id or a random UUID. Each field edit replaces the remembered p with a copy that has one
 * property changed. Simpan launches a coroutine that writes p to the repository, then to the
 * session, then through simpanInfoPerusahaan, and only after that sets the status message. Kembali
 * pops the navigator without saving.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.simpanInfoPerusahaan
import snr.keikopos.global.CommonGradientBackground

/** The company of the tenant: name, address, phone, tax number, business type and PKP. */
class PerusahaanFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val session = LocalSessionManager.current
        val scope = rememberCoroutineScope()
        // awal is computed again on every recomposition, but only the first value reaches p. Any
        // UUID made on a later pass is thrown away.
        val awal = session.currentPerusahaan ?: PerusahaanEntity(session.id ?: UUID.randomUUID().toString())
        // remember has no key, so a later change to session.currentPerusahaan does not reload the
        // form while this screen stays composed.
        var p by remember { mutableStateOf(awal) }
        // A null message shows nothing. After a save the message is never cleared, so it stays on
        // screen for the rest of this composition.
        var pesan by remember { mutableStateOf<String?>(null) }
        CommonGradientBackground {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Perusahaan", style = MaterialTheme.typography.headlineSmall)
                // A null field shows as empty. Typing stores a non-null string, and clearing the
                // field stores an empty string rather than null.
                OutlinedTextField(p.naPer.orEmpty(), { p = p.copy(naPer = it) }, label = { Text("Nama") })
                OutlinedTextField(p.alamat.orEmpty(), { p = p.copy(alamat = it) }, label = { Text("Alamat") })
                OutlinedTextField(p.tlp.orEmpty(), { p = p.copy(tlp = it) }, label = { Text("Telepon") })
                OutlinedTextField(p.npwp.orEmpty(), { p = p.copy(npwp = it) }, label = { Text("NPWP") })
                OutlinedTextField(p.tipeUsaha.orEmpty(), { p = p.copy(tipeUsaha = it) }, label = { Text("Tipe usaha") })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The checkbox is ticked only when pkp is exactly 1. Toggling it writes 1 or
                    // 0, so a stored 2 shows as unticked and becomes 1 when checked.
                    Checkbox(p.pkp == 1, { p = p.copy(pkp = if (it) 1 else 0) })
                    Text("PKP")
                }
                pesan?.let { Text(it) }
                Row {
                    OutlinedButton(onClick = { navigator.pop() }) { Text("Kembali") }
                    androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
                    Button(onClick = {
                        scope.launch {
                            RepositoryHelper.perusahaanRepository.savePerusahaan(p)
                            session.saveCurrentPerusahaan(p)
                            simpanInfoPerusahaan(p, session)
                            pesan = "Data perusahaan disimpan"
                        }
                    }) { Text("Simpan") }
                }
            }
        }
    }
}

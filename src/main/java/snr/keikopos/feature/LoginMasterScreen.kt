/*
 * Shows the licence login form and runs masukMaster. masukMaster asks the licence server for the
 * tenant's users, access levels and company, or uses the stored offline fallback when the server
 * cannot be reached. On success it switches to the tenant's database, writes those rows there and
 * fills the session. The screen then replaces the whole navigation stack with the user login. Two
 * more buttons drive the support mode and only show the message it returns.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.FallbackManager

import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.models.LoginBootstrapResponse
import snr.keikopos.services.AuthService
import snr.sollero.services.SupportModeKlien

/**
 * Licence login by the tenant's email. The licence server answers with the tenant's users, access
 * levels and company; then the user login follows.
 */
class LoginMasterScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val session = LocalSessionManager.current
        val scope = rememberCoroutineScope()
        // The email is prefilled from the session's last licence email. The password always starts
        // empty.
        var email by remember { mutableStateOf(session.muEmail ?: "") }
        var password by remember { mutableStateOf("") }
        var pesan by remember { mutableStateOf<String?>(null) }
        // proses is true while a login runs. It disables all three buttons, so a second request
        // cannot start while one is in flight.
        var proses by remember { mutableStateOf(false) }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Login Lisensi", style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true)
            OutlinedTextField(
                password, { password = it }, label = { Text("Password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation()
            )
            pesan?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The button is enabled only when both fields are filled and no login is running, so
            // blank input never reaches the server.
            Button(
                enabled = !proses && email.isNotBlank() && password.isNotBlank(),
                onClick = {
                    proses = true
                    scope.launch {
                        // The email is trimmed before it is sent, and the password is sent as
                        // typed. A null message means success.
                        pesan = masukMaster(session, email.trim(), password)
                        proses = false
                        // replaceAll clears the back stack, so Back cannot return to the licence
                        // login. The user login receives the company id that masukMaster just
                        // stored in the session.
                        if (pesan == null) navigator.replaceAll(LoginScreen(session.id))
                    }
                }
            ) { Text("Masuk") }
            // Support mode: the owner's e-mail and password give temporary access to the shops the licence server lists
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both support buttons pass the email untrimmed and only show the message their
                // call returns. Neither button navigates or sets proses.
                OutlinedButton({ scope.launch { pesan = SupportModeKlien.masuk(email, password).pesan } }, enabled = !proses) { Text("Mode Support") }
                OutlinedButton({ scope.launch { pesan = SupportModeKlien.segarkan().pesan } }, enabled = !proses) { Text("Segarkan Support") }
            }
        }
    }
}

/**
 * Asks the licence server; when it cannot be reached, the offline fallback of the last login with
 * the same email and password serves. Keeps the tenant's data and returns null on success, or the
 * message to show.
 */
internal suspend fun masukMaster(session: SessionManager, email: String, password: String): String? {
    // A null answer means the server refused the login, and the function stops here. Only an
    // exception falls through to the offline fallback.
    val response = try {
        AuthService().login(email, password) ?: return "Login ditolak server lisensi"
    } catch (e: Exception) {
        // The fallback is used only when its stored email and password equal the ones typed.
        // Otherwise the exception's message is shown.
        val fallback = FallbackManager.loadFallback()?.takeIf { it.email == email && it.password == password }
            ?: return "Server lisensi tidak dapat dihubungi: ${e.message}"
        // The fallback is rebuilt into the same response type, so the steps below handle online
        // and offline logins alike.
        LoginBootstrapResponse(fallback.user, fallback.users, fallback.perusahaan, fallback.hakAkses, fallback.token)
    }
    // The tenant's own database and settings from here on.
    AppSettingService().tenantAktif = response.user.email
    AppSettingService().tambahTenantDikenal(response.user.email)
    session.refreshLocalData()
    val db = DatabaseHelper.getDatabase()
    // Users from the server are stored with isSynced 1, so they do not wait to be sent back. A
    // missing level becomes an empty string.
    db.userDao().upsert(response.users.map {
        UserEntity(it.id, it.userId, it.userName, it.password, it.level.orEmpty(), it.rowVersion, it.isDeleted, 1)
    })
    db.hakAksesDao().upsert(response.hakAkses.map { HakAksesEntity(it.id, it.level, it.izin, it.isDeleted) })
    response.perusahaan?.let { db.perusahaanDao().upsert(it) }
    // A response without a company leaves the session id null, and LoginScreen then receives that
    // null.
    session.id = response.perusahaan?.id
    session.muEmail = response.user.email
    session.muType = response.user.type
    session.muExpired = response.user.expired
    session.muRegistered = response.user.registered
    session.jwtToken = response.user.licenseToken
    session.keikoToken = response.token
    // The fallback is saved after every success, including an offline one, so the next offline
    // login compares against the latest response.
    FallbackManager.saveFallback(email, password, response, session.operationMode)
    return null
}

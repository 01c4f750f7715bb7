/*
 * Shows the user login of the active tenant and runs masukPengguna. masukPengguna checks the name
 * and password through the user repository, loads the access rights of the user's level and fills
 * the session. On success it starts background sync, and the screen replaces the navigation stack
 * with MainScreen. Otherwise the returned message is shown under the fields.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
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
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.services.BackgroundSyncManager


/**
 * User login of the tenant whose licence login passed; id is the session's id.
 */
data class LoginScreen(val id: String?) : Screen {

    @Composable
    override fun Content() {
        val session = LocalSessionManager.current
        val scope = rememberCoroutineScope()
        // With remember-me on, the name and password are prefilled from the session. Otherwise
        // both start empty.
        var userName by remember { mutableStateOf(if (session.rememberMeUser) session.rememberedUserName ?: "" else "") }
        var password by remember { mutableStateOf(if (session.rememberMeUser) session.rememberedPassword ?: "" else "") }
        var ingat by remember { mutableStateOf(session.rememberMeUser) }
        var pesan by remember { mutableStateOf<String?>(null) }
        val navigator = LocalNavigator.currentOrThrow

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Login Pengguna", style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(userName, { userName = it }, label = { Text("User") }, singleLine = true)
            OutlinedTextField(
                password, { password = it }, label = { Text("Password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation()
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(ingat, { ingat = it })
                Text("Ingat saya")
            }
            pesan?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Only the user name must be filled. An empty password still reaches validateUser.
            Button(
                enabled = userName.isNotBlank(),
                onClick = {
                    scope.launch {
                        // The user name is trimmed, and the password is passed as typed.
                        pesan = masukPengguna(session, userName.trim(), password, ingat)
                        if (pesan == null) navigator.replaceAll(MainScreen())
                    }
                }
            ) { Text("Masuk") }
        }
    }
}

/**
 * Checks the user against the database and takes the access rights of its level into the session.
 * Returns null on success, or the message to show.
 */
internal suspend fun masukPengguna(session: SessionManager, userName: String, password: String, ingat: Boolean): String? {
    val user = RepositoryHelper.switcher.userRepository.validateUser(userName, password)
        ?: return "User atau password salah"
    // A user whose level has no access row is refused even with the right password. A null level
    // is looked up as an empty string.
    val hak = DatabaseHelper.getDatabase().hakAksesDao().selectByLevel(user.level.orEmpty())
        ?: return "Level ${user.level} tidak punya hak akses"
    // The session is written only after both checks pass, so a failed login leaves the previous
    // session fields unchanged.
    session.userId = user.userId
    session.userName = user.userName
    session.level = user.level
    session.currentHakAkses = hak
    session.rememberMeUser = ingat
    // The name and password are kept only with remember-me on. Otherwise they are cleared, so
    // unticking the box forgets them at the next successful login.
    session.rememberedUserName = if (ingat) userName else null
    session.rememberedPassword = if (ingat) password else null
    // Background sync runs for a logged-in user (it skips itself on a stand-alone PC).
    BackgroundSyncManager.start()
    return null
}

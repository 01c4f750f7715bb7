package snr.keikopos

import androidx.compose.runtime.Composable
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.IdlingResource
import androidx.compose.ui.test.InternalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SkikoComposeUiTest
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.runInternalSkikoComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import androidx.compose.ui.test.waitUntilExactlyOneExists
import androidx.compose.ui.test.waitUntilNodeCount
import java.nio.file.Files
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.runner.Description
import org.junit.runners.model.Statement

private val folderUji by lazy {
    Files.createTempDirectory("keiko-uji").toFile().also {
        System.setProperty("keiko.data", it.path)
        System.setProperty("user.home", it.path)
    }
}

/**
 * Points the program's data folder and home at a temporary folder, once per JVM. Each test class
 * runs in its own JVM (surefire reuseForks=false), so call this before the first use of the session.
 */
fun siapkanFolderUji() {
    folderUji
}

/**
 * Compose's desktop test rule on a dispatching test dispatcher. The default one is unconfined, so a
 * UI coroutine that awaits Room comes back on Room's worker and moves focus there, racing the
 * test's layout; here it comes back on the test's UI thread, as it does on Swing's.
 */
@OptIn(InternalTestApi::class, InternalComposeUiApi::class, ExperimentalTestApi::class)
class AturanUji : ComposeContentTestRule {
    private lateinit var uji: SkikoComposeUiTest

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() = runInternalSkikoComposeUiTest(coroutineDispatcher = StandardTestDispatcher()) { uji = this; base.evaluate() }
    }

    override val density get() = uji.density
    override val mainClock get() = uji.mainClock
    override fun <T> runOnUiThread(action: () -> T) = uji.runOnUiThread(action)
    override fun <T> runOnIdle(action: () -> T) = uji.runOnIdle(action)
    override fun waitForIdle() = uji.waitForIdle()
    override suspend fun awaitIdle() = uji.awaitIdle()
    override fun waitUntil(timeoutMillis: Long, condition: () -> Boolean) = uji.waitUntil(null, timeoutMillis, condition)
    override fun waitUntilNodeCount(matcher: SemanticsMatcher, count: Int, timeoutMillis: Long) = uji.waitUntilNodeCount(matcher, count, timeoutMillis)
    override fun waitUntilAtLeastOneExists(matcher: SemanticsMatcher, timeoutMillis: Long) = uji.waitUntilAtLeastOneExists(matcher, timeoutMillis)
    override fun waitUntilExactlyOneExists(matcher: SemanticsMatcher, timeoutMillis: Long) = uji.waitUntilExactlyOneExists(matcher, timeoutMillis)
    override fun waitUntilDoesNotExist(matcher: SemanticsMatcher, timeoutMillis: Long) = uji.waitUntilDoesNotExist(matcher, timeoutMillis)
    override fun registerIdlingResource(idlingResource: IdlingResource) = throw UnsupportedOperationException()
    override fun unregisterIdlingResource(idlingResource: IdlingResource) = throw UnsupportedOperationException()
    override fun onNode(matcher: SemanticsMatcher, useUnmergedTree: Boolean) = uji.onNode(matcher, useUnmergedTree)
    override fun onAllNodes(matcher: SemanticsMatcher, useUnmergedTree: Boolean) = uji.onAllNodes(matcher, useUnmergedTree)
    override fun setContent(composable: @Composable () -> Unit) = uji.setContent(composable)
}

fun ComposeContentTestRule.tungguTeks(teks: String, substring: Boolean = false) =
    waitUntil(30_000) { onAllNodesWithText(teks, substring = substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Tests begin behind the licence login, which the licence server's stand-in always refuses: the
 * session holds what a passed licence login would have left, a Medium licence running a year ahead, on a stand-alone PC.
 */
fun masukLisensiUji(email: String = "toko@contoh.id") {
    val session = snr.keikopos.data.SessionManager.getInstance()
    session.muEmail = email
    session.muType = "Medium"
    session.muExpired = java.time.LocalDate.now().plusYears(1).toString()
    session.operationMode = "STAND_ALONE"
}

/** A screen that shows [isi], so a picker opens in the program's root as its host screen shows it. */
class LayarUji(private val isi: @androidx.compose.runtime.Composable () -> Unit) : cafe.adriel.voyager.core.screen.Screen {
    @androidx.compose.runtime.Composable
    override fun Content() = isi()
}

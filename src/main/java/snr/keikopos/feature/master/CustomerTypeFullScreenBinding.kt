/*
 * Passes the content one snackbar state that is shared with the Scaffold's host, plus a flag for
 * whether the desktop layout is active, read each time this composes.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonUiDimens

/**
 * Full-screen host for CustomerTypeContent, giving it its own snackbar and a back action that pops
 * this screen.
 */
class CustomerTypeFullScreenBinding : Screen {
	@Composable
	override fun Content() {
		// currentOrThrow throws when no navigator is provided, so this screen must be shown inside
		// a Voyager Navigator.
		val navigator = LocalNavigator.currentOrThrow
		// Remembered so the same host state, and any queued message, survives recomposition.
		val snackbarHostState = remember { SnackbarHostState() }
		Scaffold(
			snackbarHost = { SnackbarHost(snackbarHostState) },
		) { padding ->
			val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }
			CustomerTypeContent(
				onDismiss = onBack,
				snackbarHostState = snackbarHostState,
				pakaiWorkspaceErp = CommonUiDimens.isDesktopLayoutActive(),
			)
		}
	}
}

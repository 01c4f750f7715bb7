package snr.sollero.feature

import androidx.compose.animation.AnimatedContent
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import snr.sollero.data.SessionManager
import snr.sollero.feature.sections.DashboardSection
import snr.sollero.feature.sections.HomeSection
import snr.sollero.feature.sections.LaporanSection
import snr.sollero.feature.sections.MasterDataSection
import snr.sollero.feature.sections.ToolsSection
import snr.sollero.feature.sections.TransaksiSection
import snr.sollero.global.CustomToastSnackbar

// This file shows one part of the MainScreen class: the composable pieces that
// draw the animated section switcher and the snackbar of the main content.
// Members used here but declared in other parts:
//   private fun contentWithThemeLambda2(selectedItem: State<out NavigationItem>): NavigationItem
//   private fun contentWithThemeLambda24(toastLevel: MutableState<ToastLevel>): ToastLevel
//   private fun contentWithThemeLambda108Transition(profile: State<*>, scope: AnimatedContentTransitionScope<NavigationItem>): ContentTransform
//   private fun contentWithThemeLambda108Home(item: NavigationItem): Unit
//   private fun contentWithThemeLambda108Dashboard(item: NavigationItem): Unit
//   private fun contentWithThemeLambda108Laporan(item: NavigationItem): Unit
class MainScreen : Screen {

    @Composable
    @Suppress("FunctionNaming")
    private fun contentWithThemeLambda108Content(
        sessionManager: SessionManager,
        targetState: NavigationItem
    ) {
        // Each NavigationItem maps to exactly one section, so a new item needs its own branch
        // here.
        when (targetState) {
            // Only Home, Dashboard and Laporan get callbacks. The other sections receive just the
            // session.
            NavigationItem.Home -> HomeSection(sessionManager, ::contentWithThemeLambda108Home)
            NavigationItem.Dashboard -> DashboardSection(::contentWithThemeLambda108Dashboard)
            NavigationItem.MasterData -> MasterDataSection(sessionManager = sessionManager)
            NavigationItem.Transaksi -> TransaksiSection(sessionManager = sessionManager)
            NavigationItem.Tools -> ToolsSection(sessionManager = sessionManager)
            NavigationItem.Laporan -> LaporanSection(sessionManager = sessionManager, onNavigateToTransaksi = ::contentWithThemeLambda108Laporan)
        }
    }

    @Composable
    private fun contentWithThemeLambda108Body(
        profile: State<*>,
        selectedItem: State<NavigationItem>,
        sessionManager: SessionManager
    ) {
        val currentSelectedItem = contentWithThemeLambda2(selectedItem)
        
        // Render from the lambda's targetState, not currentSelectedItem, so the outgoing section
        // keeps drawing its own item while the transition runs.
        AnimatedContent(
            targetState = currentSelectedItem,
            transitionSpec = {
                contentWithThemeLambda108Transition(profile, this)
            },
            label = "SectionTransition"
        ) { targetState ->
            contentWithThemeLambda108Content(sessionManager, targetState)
        }
    }

    @Composable
    private fun contentWithThemeLambda108Snackbar(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
        // The level comes from the shared toastLevel state, not from the snackbar data, so every
        // snackbar takes whatever level was last stored there.
        CustomToastSnackbar(
            data = data,
            level = contentWithThemeLambda24(toastLevel)
        )
    }
}

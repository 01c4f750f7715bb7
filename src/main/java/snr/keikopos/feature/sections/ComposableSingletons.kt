/*
 * Holds composable lambdas that each render one report screen inside a document tab, taking that
 * tab's id so the screen's close action closes that same tab through DocTabs.closeScreen. Both PPN
 * entries reuse one screen and differ only in the report type they pass.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.feature.laporan.diskoverride.DiskonOverrideScreen
import snr.keikopos.feature.laporan.ppn.PpnReportScreen
import snr.keikopos.feature.laporan.ppn.PpnReportType
import snr.keikopos.feature.laporan.voidlog.VoidLogScreen
import snr.keikopos.feature.tabs.DocTabs

/**
 * ComposableSingletons sections/ — lambda konten layar laporan per tab.
 * onClose menutup tab dengan tabId terkait.
 */
internal object ComposableSingletons {

    /**
     * Keying remember on tabId keeps the same onClose instance across recompositions and rebuilds
     * it only when the tab id changes.
     */
    internal val voidLogScreenLambda: @Composable (String) -> Unit =
        { tabId ->
            VoidLogScreen(
                onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } },
            )
        }

    internal val diskonOverrideScreenLambda: @Composable (String) -> Unit =
        { tabId ->
            DiskonOverrideScreen(
                onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } },
            )
        }

    /**
     * Passes KELUARAN to select the report type; otherwise identical to the MASUKAN lambda below.
     */
    internal val ppnReportKeluaranLambda: @Composable (String) -> Unit =
        { tabId ->
            PpnReportScreen(
                type = PpnReportType.KELUARAN,
                onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } },
            )
        }

    internal val ppnReportMasukanLambda: @Composable (String) -> Unit =
        { tabId ->
            PpnReportScreen(
                type = PpnReportType.MASUKAN,
                onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } },
            )
        }
}

/*
 * Shows a full-screen barcode scanning dialog that passes the first detected code to the caller
 * and then closes. A remembered flag, hasDetected, is read and set by the detection callback, so
 * repeated detections from BarcodeScanner lead to a single onResult followed by onDismiss. On
 * Android the scanner sits on a black backdrop with an overlay on top: a translucent header with a
 * title and close button, a centered 250dp outlined frame, and a hint near the bottom. On other
 * platforms only the scanner is drawn, on the theme background.
 */
package snr.sollero.feature.tools.scanner

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton

/**
 * Dialog for barcode scanning.
 * On Android a camera frame overlay with a header and a hint is drawn over the scanner.
 */
@Composable
fun ScannerDialog(
    onDismiss: () -> Unit,
    onResult: (String) -> Unit
) {
    // Guards against reporting more than one barcode per dialog
    var hasDetected by remember { mutableStateOf(false) }

    // Check if we are on a platform that requires a camera viewfinder (Mobile)
    val isMobile = CommonUiDimens.isAndroid()

    // Turning off usePlatformDefaultWidth lets the content fill the whole window rather than a
    // default dialog width. Taps outside are ignored so a stray touch cannot close the camera, but
    // back press still calls onDismiss.
    androidx.compose.ui.window.Dialog(
        onDismissRequest = onDismiss,
        properties = androidx.compose.ui.window.DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(modifier = Modifier.fillMaxSize().background(if (isMobile) Color.Black else MaterialTheme.colorScheme.background)) {

            // The handler is keyed on onResult and onDismiss, so it is rebuilt only when either
            // changes. It reads hasDetected from state each time it is called, so it always sees
            // the current flag.
            val handleDetect = remember(onResult, onDismiss) {
                { barcode: String ->
                    if (!hasDetected) {
                        // The flag is set before the callbacks run so any detection arriving
                        // afterwards is dropped. For example, two frames that decode the same code
                        // produce one onResult call.
                        hasDetected = true
                        onResult(barcode)
                        // The caller receives the barcode before the dialog is dismissed.
                        onDismiss()
                    }
                }
            }

            // 1. The Scanner
            BarcodeScanner(
                modifier = Modifier.fillMaxSize(),
                onBarcodeDetected = handleDetect,
                onClose = onDismiss
            )

            // 2. Overlay UI
            if (isMobile) {
                // Header
                Surface(
                    modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter),
                    color = Color.Black.copy(alpha = 0.5f),
                ) {
                    // Status bar padding keeps the title and close button below the system bar,
                    // since the dialog covers the full screen.
                    Row(
                        modifier = Modifier.statusBarsPadding().padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Pindai Barcode", color = Color.White, style = MaterialTheme.typography.titleLarge)
                        CustomIconButton(Icons.Default.Close, onDismiss, tint = Color.White, contentDescription = "Tutup", tooltipText = "Tutup")
                    }
                }

                // Scanning Frame Reticle
                Box(
                    modifier = Modifier
                        .size(250.dp)
                        .align(Alignment.Center)
                        .background(Color.Transparent)
                ) {
                    // The outer box sizes and centers the frame, and this inner box draws the 2dp
                    // rounded outline. Its transparent interior leaves the scanner visible.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .border(
                                border = androidx.compose.material3.ButtonDefaults.outlinedButtonBorder(enabled = true).copy(width = 2.dp),
                                shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp)
                            )
                    ) {}
                }

                // The 64dp bottom padding lifts the hint clear of the screen's lower edge.
                Text(
                    "Arahkan kamera ke barcode barang",
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 64.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/*
 * Builds the text styles used for numeric and heading text from the current Material typography.
 * Each mono style takes one typography slot, sometimes bolds it, and passes it through
 * erpTabularTextStyle. Reads must happen inside composition, and each read rebuilds the style from
 * the current theme.
 */
package snr.keikopos.ui2.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

object ErpTypography {
    /**
     * Apart from the OpenType "tnum" feature, the font family and metrics stay those of
     * bodyMedium.
     */
    val monoBody: TextStyle
        @Composable get() = erpTabularTextStyle(MaterialTheme.typography.bodyMedium)

    val monoBodyBold: TextStyle
        @Composable get() = erpTabularTextStyle(
            MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
        )

    val monoSmall: TextStyle
        @Composable get() = erpTabularTextStyle(MaterialTheme.typography.labelSmall)

    val monoDisplay: TextStyle
        @Composable get() = erpTabularTextStyle(
            MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
        )

    /**
     * Unlike the mono styles, this one keeps the font's normal digit widths.
     */
    val sectionHeader: TextStyle
        @Composable get() = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold)
}

/**
 * The style with tabular (equal-width) digits, so numbers line up in columns.
 */
fun erpTabularTextStyle(style: TextStyle): TextStyle = style.copy(fontFeatureSettings = "tnum")

package snr.keikopos.ui2.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors

/**
 * One column of an ERP grid. A cell shows [content] when given, else the text [value] of the row,
 * in [cellColor] when given.
 */
class ErpGridColumn<T>(
    val key: String,
    val title: String,
    val weight: Float,
    val alignRight: Boolean = false,
    val alignCenter: Boolean = false,
    val isNumeric: Boolean = false,
    val value: (T) -> String = { "" },
    val cellColor: ((T) -> Color)? = null,
    val content: (@Composable (T) -> Unit)? = null,
) {
    @Composable
    fun cell(item: T) {
        if (content != null) return content(item)
        val style = MaterialTheme.typography.bodySmall
        Text(
            text = value(item),
            style = if (isNumeric) erpTabularTextStyle(style) else style,
            color = cellColor?.invoke(item) ?: rememberErpColors().textPrimary,
            maxLines = 1,
        )
    }
}

package snr.keikopos.global

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private val ribuanId = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.forLanguageTag("id-ID")))
private val angkaUs = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US))

/** 12500.0 as "12.500" and 2.5 as "2,5": dots between thousands, a comma before the decimals. */
fun formatThousandSeparator(nilai: Double): String = ribuanId.format(nilai)
@JvmName("formatThousandSeparatorExt")
fun Double.formatThousandSeparator(): String = formatThousandSeparator(this)

/** 12500.5 as "12,500.5" (commas group, so removing them parses back); no value counts as 0. */
fun formatNumber(nilai: Double?): String = angkaUs.format(nilai ?: 0.0)

@JvmName("formatNumberExt")
fun Double.formatNumber(): String = formatNumber(this)

/** A number for an input field: "1500", or "1500.5" with a fraction. */
fun formatDecimal(nilai: Double): String = if (nilai % 1.0 == 0.0) nilai.toLong().toString() else nilai.toString()
@JvmName("formatDecimalExt")
fun Double.formatDecimal(): String = formatDecimal(this)

/** 12500.0 as "Rp 12.500". */
fun formatCurrency(nilai: Double): String = "Rp " + formatThousandSeparator(nilai)
@JvmName("formatCurrencyExt")
fun Double.formatCurrency(): String = formatCurrency(this)

/** Each word with a capital first letter: "toko MAJU" as "Toko Maju". */
fun toProperCase(teks: String): String =
    teks.split(" ").joinToString(" ") { w -> w.lowercase().replaceFirstChar { it.uppercaseChar() } }
@JvmName("toProperCaseExt")
fun String.toProperCase(): String = toProperCase(this)

/** Shows the digits of a number field grouped by thousands ("100000" as "100.000", "1500,5" as "1.500,5"). */
class ThousandSeparatorTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val digit = text.text
        val bulat = digit.substringBefore(',').length
        val hasil = digit.take(bulat).reversed().chunked(3).joinToString(".").reversed() + digit.drop(bulat)
        val peta = object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = offset + (1..minOf(offset, bulat)).count { it < bulat && (bulat - it) % 3 == 0 }
            override fun transformedToOriginal(offset: Int) = (offset - hasil.take(offset).count { it == '.' }).coerceIn(0, digit.length)
        }
        return TransformedText(AnnotatedString(hasil), peta)
    }
}

/**
 * The text of a number field and its change handler: the field keeps what is typed (digits and one
 * decimal comma, as "2,5") and hands the number on; a blank field is null.
 */
@Composable
fun ingatTeksAngka(nilaiAsli: Double?, onNilaiBerubah: (Double?) -> Unit): Pair<String, (String) -> Unit> {
    fun teksDari(nilai: Double?) = nilai?.takeIf { it != 0.0 }?.let(::formatDecimal)?.replace('.', ',') ?: ""
    var teks by remember { mutableStateOf(teksDari(nilaiAsli)) }
    if (teks.replace(',', '.').toDoubleOrNull() != nilaiAsli && !(teks.isEmpty() && (nilaiAsli ?: 0.0) == 0.0)) {
        teks = teksDari(nilaiAsli)
    }
    return teks to { baru ->
        val isi = baru.filter { it.isDigit() || it == ',' }
        teks = if (',' in isi) isi.substringBefore(',') + ',' + isi.substringAfter(',').replace(",", "") else isi
        onNilaiBerubah(teks.replace(',', '.').toDoubleOrNull())
    }
}

/** A number as typed with thousand dots, back to plain digits: "2.500" is "2500", "2,5" is "2.5". */
fun String.unformatNumber(): String = trim().replace(".", "").replace(",", ".")

package snr.keikopos.global

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private val simbolId = DecimalFormatSymbols(Locale.forLanguageTag("id-ID"))

/** 12500.0 as "12.500" and 2.5 as "2,5": dots between thousands, a comma before the decimals. */
fun formatThousandSeparator(nilai: Double): String = DecimalFormat("#,##0.##", simbolId).format(nilai)

/** An amount in rupiah: 12500.0 as "Rp 12.500". */
fun formatCurrency(nilai: Double): String = "Rp ${formatThousandSeparator(nilai)}"

/** A number in a grid; no value counts as 0. */
fun formatNumber(nilai: Double?): String = formatThousandSeparator(nilai ?: 0.0)

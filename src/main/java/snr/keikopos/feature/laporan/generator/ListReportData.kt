package snr.keikopos.feature.laporan.generator

import snr.keikopos.global.formatThousandSeparator

/** One block of a grouped report: its head lines, its own table and its footer row. */
data class ReportGroup(
    val headData: List<String>,
    val detailHeaders: List<String>,
    val detailRows: List<List<String>>,
    val footerData: List<String> = emptyList(),
)

/** A report as a table (headers and rows), or as groups when [groups] is not empty. */
data class ListReportData(
    val judul: String,
    val subtitle: String,
    val headers: List<String>,
    val rows: List<List<String>>,
    val groups: List<ReportGroup> = emptyList(),
)

fun formatReportNumber(nilai: Double): String = formatThousandSeparator(nilai)

/**
 * A column holding one value in every row (of two rows or more) leaves the table and joins the
 * subtitle as "Header: value".
 */
fun ListReportData.hoistConstantColumns(): ListReportData {
    if (rows.size < 2) return this
    val tetap = headers.indices.filter { i -> rows.all { it.getOrNull(i) == rows[0].getOrNull(i) } }
    if (tetap.isEmpty() || tetap.size == headers.size) return this
    val tambahan = tetap.joinToString(" | ") { "${headers[it]}: ${rows[0].getOrNull(it).orEmpty()}" }
    return copy(
        subtitle = listOf(subtitle, tambahan).filter { it.isNotBlank() }.joinToString(" | "),
        headers = headers.filterIndexed { i, _ -> i !in tetap },
        rows = rows.map { r -> r.filterIndexed { i, _ -> i !in tetap } },
    )
}

/**
 * Groups the rows by the values of [groupColumns]: each group heads with "Column: value" and keeps
 * the other columns. Columns the table no longer holds are left out of the grouping.
 */
fun ListReportData.toGroupedReport(groupColumns: List<String>): ListReportData {
    val idx = groupColumns.map { headers.indexOf(it) }.filter { it >= 0 }
    if (idx.isEmpty()) return this
    val detailHeaders = headers.filterIndexed { i, _ -> i !in idx }
    val groups = rows.groupBy { r -> idx.map { r.getOrNull(it).orEmpty() } }.map { (kunci, baris) ->
        ReportGroup(
            headData = idx.mapIndexed { n, i -> "${headers[i]}: ${kunci[n]}" },
            detailHeaders = detailHeaders,
            detailRows = baris.map { r -> r.filterIndexed { i, _ -> i !in idx } },
        )
    }
    return copy(groups = groups)
}

/*
 * Builds a report of the security deposits held from partners on consignment production orders.
 * Inside runBlocking it reads partner names, orders and deposits from the production data source.
 * It keeps only "TITIP" orders dated within the period and turns each into a ReportGroup with a
 * header summary, one detail row per deposit and a total footer. Groups are then filtered by
 * status text, and the flat report rows are the kept groups' detail rows joined in order.
 */
package snr.keikopos.feature.laporan.produksi

import kotlinx.coroutines.runBlocking
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.ReportGroup
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.produksi.penyelesaianJaminan

internal fun buildLaporanJaminanRekanan(
    dari: String,
    sampai: String,
    selectedStatus: String,
    labels: ProductionLabels
): ListReportData {
    // runBlocking blocks the calling thread until all data-source reads finish, so the report is
    // complete when returned.
    return runBlocking {
        val sumberProduksi = RepositoryHelper.sumberDataProduksi
        val namaRekananPerId = sumberProduksi.namaRekananPerId()
        // Only consignment orders whose receive date (or order date) lies in the period
        val spk = sumberProduksi.spkSemua()
            .filter { spk ->
                if (spk.tipeProduksi != "TITIP") return@filter false
                // Dates are compared as plain strings, so bounds and stored dates must share one
                // sortable format. An order with neither date gets "", which falls below any
                // non-empty `dari` and is excluded, but is kept when `dari` is empty.
                val tglTerima = spk.tglTerima ?: spk.tanggal ?: ""
                if (dari.isNotEmpty() && tglTerima < dari) return@filter false
                if (sampai.isNotEmpty() && tglTerima > sampai) return@filter false
                true
            }
            .sortedBy { spk -> spk.tglTerima ?: spk.tanggal ?: "" }
        val jaminanPerSpk = sumberProduksi.jaminanPerSpk()
        val bayarPerSpk = sumberProduksi.bayarPerSpk()

        val groups = spk.map { spk ->
            val namaRekanan = spk.rekananId?.let { namaRekananPerId[it] } ?: "(tanpa rekanan)"
            val jaminan = (jaminanPerSpk[spk.noSpk] ?: emptyList())
                .sumOf { it.jumlah }
            val dibayar = spk.jasaDibayar
            // Fee minus amount paid minus claims, floored at zero: fee 500, paid 200, claim 100
            // gives 200. Fee 100 with 150 paid gives 0, not -50.
            val sisaUtang = (
                spk.feeRekanan -
                    dibayar -
                    spk.klaimRekanan
                ).coerceAtLeast(0.0)
            // Only the result's `dipakai`, `dikembalikan` and `ditagih` are read below, for the
            // header lines and the status.
            val setelan = penyelesaianJaminan(
                jaminan,
                sisaUtang,
                0.0
            )
            // The first matching branch wins, so a completed order is never labelled by its fee.
            // Completed with nothing still billed and at most 0.01 returned counts as fully
            // settled.
            val status = when {
                spk.status == "COMPLETED" &&
                    setelan.ditagih <= 0.0 &&
                    setelan.dikembalikan <= 0.01 ->
                    "SELESAI"
                spk.status == "COMPLETED" ->
                    "SELESAI (jaminan dikembalikan)"
                spk.feeRekanan <= 0.0 ->
                    "BELUM FINAL (fee menyusul saat Tutup)"
                else ->
                    "BERJALAN"
            }
            // Column order must match `detailHeaders`. An order with no deposits still yields a
            // group, with no rows and a zero total.
            val rows = (jaminanPerSpk[spk.noSpk] ?: emptyList()).map { j ->
                listOf(
                    spk.noSpk,
                    j.tanggal ?: "",
                    formatReportNumber(j.jumlah),
                    labelMetodeBayarRekanan(j.metodeBayar),
                    j.noRef ?: "",
                    j.keterangan ?: ""
                )
            }
            ReportGroup(
                headData = listOf(
                    "Rekanan: $namaRekanan — ${spk.noSpk}",
                    "Status: $status",
                    "Fee rekanan: ${formatReportNumber(spk.feeRekanan)}",
                    "Sudah dibayar: ${formatReportNumber(dibayar)}",
                    "Sisa utang jasa: ${formatReportNumber(sisaUtang)}",
                    "Jaminan dipegang: ${formatReportNumber(jaminan)}",
                    "Jaminan dipakai melunasi fee: ${formatReportNumber(setelan.dipakai)}",
                    "Dikembalikan ke rekanan: ${formatReportNumber(setelan.dikembalikan)}",
                    "Masih dibayar (setelah jaminan): ${formatReportNumber(setelan.ditagih)}"
                ),
                detailHeaders = listOf(
                    "No.SPK",
                    "Tanggal",
                    "Jumlah",
                    "Metode",
                    "No. Referensi",
                    "Keterangan"
                ),
                detailRows = rows,
                footerData = listOf("TOTAL JAMINAN", "", formatReportNumber(jaminan), "", "", "")
            )
        }

        val tampil = if (selectedStatus.isBlank()) {
            groups
        } else {
            // Case-insensitive substring match over every header line. "SELESAI" therefore also
            // keeps "SELESAI (jaminan dikembalikan)" groups, and could match a partner name.
            groups.filter { group ->
                group.headData.any { value ->
                    value.contains(selectedStatus, ignoreCase = true)
                }
            }
        }
        // An empty bound is shown as open-ended rather than as a blank date.
        val periode = "Periode: ${dari.ifEmpty { "awal" }} s/d ${sampai.ifEmpty { "sekarang" }}"
        ListReportData(
            judul = "UANG JAMINAN REKANAN",
            subtitle = periode,
            headers = listOf(
                "No.SPK",
                "Tanggal",
                "Jumlah",
                "Metode",
                "No. Referensi",
                "Keterangan"
            ),
            rows = tampil.flatMap { it.detailRows },
            groups = tampil
        )
    }
}

/**
 * Input is trimmed and upper-cased, so " kas " gives "Tunai", and a blank string gives "-". Any
 * unlisted method falls to "Non Tunai".
 */
private fun labelMetodeBayarRekanan(metode: String?): String {
    return when (metode?.trim()?.uppercase()) {
        "KAS", "TUNAI" -> "Tunai"
        "BG" -> "BG"
        null, "" -> "-"
        else -> "Non Tunai"
    }
}

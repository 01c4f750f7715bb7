package snr.keikopos.feature.tools

import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import snr.keikopos.db.DatabaseHelper
import java.io.File

/** One item line of the sheet (an item, or a variant of the item named in "Nama Induk"). */
data class ImportRow(
    val kode: String,
    val nama: String,
    val jenis: String,
    val satuan: String,
    val hpp: Double,
    val harga: Double,
    val stok: Double,
    val lokasi: String,
    val supplier: String?,
    val noBatch: String?,
    val tglExpired: String?,
    val namaInduk: String,
    val tipe: String,
    val hargaPerType: Map<String, Double>,
    val existingKode: String? = null,
)

/** An item alone, or (merged) an item with its variants. */
data class ImportGroup(val barangInduk: ImportRow, val varian: List<ImportRow>, val varianName: String) {
    val isMerged: Boolean get() = varian.isNotEmpty()
}

data class JenisPreviewItem(val nama: String, val kode: String, val isNew: Boolean)

data class SupplierPreviewItem(val nama: String, val kode: String, val isNew: Boolean)

data class ImportSummary(
    val groups: List<ImportGroup>,
    val jenisItems: List<JenisPreviewItem>,
    val supplierItems: List<SupplierPreviewItem>,
    val customerTypeItems: List<CustomerTypePreviewItem>,
)

data class ImportOptions(
    val autoTambahCustomerType: Boolean = true,
    val autoTambahSupplier: Boolean = true,
    val autoTambahJenis: Boolean = true,
)

/**
 * Reads the first sheet of an .xlsx: a header row (Kode, Nama, Jenis, Satuan, HPP, Harga, Stok,
 * Lokasi, Supplier, No Batch, Tgl Expired, Nama Induk, Tipe, and "Harga <customer type>" columns),
 * then one item a row. Rows sharing a "Nama Induk" become one item with variants. Jenis, suppliers
 * and customer types are marked new when the database does not hold them.
 */
suspend fun bacaImportExcel(path: String): ImportSummary {
    val fmt = DataFormatter()
    val baris = WorkbookFactory.create(File(path)).use { wb ->
        wb.getSheetAt(0).map { r -> (0 until maxOf(r.lastCellNum.toInt(), 0)).map { fmt.formatCellValue(r.getCell(it)).trim() } }
    }
    val kepala = baris.firstOrNull().orEmpty().map { it.lowercase() }
    val rows = baris.drop(1).filter { it.any(String::isNotBlank) }.map { sel ->
        fun t(k: String) = kepala.indexOf(k).let { if (it < 0) "" else sel.getOrElse(it) { "" } }
        fun d(k: String) = t(k).replace(",", "").toDoubleOrNull() ?: 0.0
        ImportRow(
            t("kode"), t("nama"), t("jenis"), t("satuan"), d("hpp"), d("harga"), d("stok"),
            t("lokasi").ifBlank { "TOKO" }, t("supplier").ifBlank { null }, t("no batch").ifBlank { null },
            t("tgl expired").ifBlank { null }, t("nama induk"), t("tipe"),
            kepala.filter { it.startsWith("harga ") }.associate { k -> baris[0][kepala.indexOf(k)].drop(6).trim() to d(k) }
        )
    }
    val db = DatabaseHelper.getDatabase()
    val kodeAda = db.barangDao().selectAllVBarang().map { it.kode }.toSet()
    val jenisAda = db.jenisDao().selectAllList().associateBy { (it.nama ?: "").uppercase() }
    val supAda = db.supplierDao().selectAllList().associateBy { (it.nama ?: "").uppercase() }
    val kodeSup = db.supplierDao().selectAllList().map { it.kode.uppercase() }.toMutableSet()
    val kodeJenis = db.jenisDao().selectAllList().map { it.kode.uppercase() }.toMutableSet()
    val typeAda = db.customerTypeDao().selectAllList().map { it.nama.uppercase() }.toSet()
    val groups = rows.filter { it.namaInduk.isBlank() }.map { ImportGroup(it, emptyList(), "") } +
        rows.filter { it.namaInduk.isNotBlank() }.groupBy { it.namaInduk.uppercase() }.values.map { g ->
            val induk = g.first()
            ImportGroup(induk.copy(existingKode = induk.kode.takeIf { it in kodeAda }), g, "Tipe")
        }
    return ImportSummary(
        groups,
        rows.map { it.jenis }.filter(String::isNotBlank).distinctBy { it.uppercase() }.map { n ->
            jenisAda[n.uppercase()]?.let { JenisPreviewItem(n, it.kode, false) }
                ?: JenisPreviewItem(n, n.uppercase().take(3).padEnd(3, 'X').let { b ->
                    generateSequence(0) { it + 1 }.map { if (it == 0) b else b + it }.first { it !in kodeJenis }
                }.also { kodeJenis += it }, true)
        },
        rows.mapNotNull { it.supplier }.distinctBy { it.uppercase() }.map { n ->
            supAda[n.uppercase()]?.let { SupplierPreviewItem(n, it.kode, false) }
                ?: SupplierPreviewItem(n, generateSequence(1) { it + 1 }.map { "SUP" + it.toString().padStart(3, '0') }
                    .first { it !in kodeSup }.also { kodeSup += it }, true)
        },
        rows.flatMap { it.hargaPerType.keys }.distinctBy { it.uppercase() }.map { CustomerTypePreviewItem(it, it.uppercase() !in typeAda) },
    )
}

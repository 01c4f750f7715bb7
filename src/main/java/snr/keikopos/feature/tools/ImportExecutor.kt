/*
 * Writes a prepared import summary into the local database. It first optionally adds new customer
 * types, suppliers and jenis. Then it imports each group, either as one barang or as a parent
 * barang with varian rows. Lookup maps are loaded once at the start, and existingBarang is updated
 * as barang are added so later rows see codes used earlier in the run. Keyed writes go through
 * siapkanUpsertBerkunci, which may reuse the id of a stored row with the same logical key. Most
 * steps swallow their own exceptions, so one failed row or table does not stop the rest.
 */
package snr.keikopos.feature.tools

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.siapkanHargaCustomerMasuk
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.JenisModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

object ImportExecutor {

    /**
     * Every row written in one run shares the same now timestamp as its rowVersion. Customer
     * types, suppliers and jenis are created before any barang, so later steps can find them.
     * Groups are imported in summary order.
     */
    suspend fun executeImport(
        summary: ImportSummary,
        options: ImportOptions = ImportOptions()
    ) {
        val db = DatabaseHelper.getDatabase()
        val barangDao = db.barangDao()
        val stockDao = db.stockDao()
        val jenisDao = db.jenisDao()
        val supplierDao = db.supplierDao()
        val varianDao = db.barangVarianDao()
        val batchDao = db.batchStockDao()
        val hargaCustDao = db.barangHargaCustomerDao()
        val custTypeDao = db.customerTypeDao()
        val now = System.currentTimeMillis()

        // This map is mutable and is passed into importSingleRow. Each newly inserted barang kode
        // is added to it, so a later row with the same kode gets a generated code instead of a
        // second insert.
        val existingBarang = barangDao.selectAllVBarang().associateBy { it.kode }.toMutableMap()
        val existingJenisNama = jenisDao.selectAllList().associateBy { (it.nama ?: "").uppercase() }
        // Both supplier maps are built before auto-creation, so a supplier added in this run is
        // resolved only through supMap.
        val existingSupKode = supplierDao.selectAllList().associateBy { it.kode.uppercase() }
        val existingSupNama = supplierDao.selectAllList().associateBy { (it.nama ?: "").uppercase() }

        // Build maps for resolving jenis kode and supplier kode from preview items
        val jenisMap = summary.jenisItems.associate { it.nama.uppercase() to it.kode }
        // Preview suppliers are keyed by upper-cased nama, so two preview items with the same nama
        // in different case leave only the last one.
        val supMap = summary.supplierItems.associateBy { it.nama.uppercase() }

        // Auto-create Customer Types if allowed
        if (options.autoTambahCustomerType) {
            // The list is queried again on each pass, so a type created earlier in this loop is
            // seen and not created twice. A failure skips only that one type.
            for (ctPrev in summary.customerTypeItems) {
                if (ctPrev.isNew) {
                    try {
                        val existing = custTypeDao.selectAllList().find { it.nama.equals(ctPrev.nama, true) }
                        if (existing == null) {
                            // The sort order is the item's position in the preview list, found
                            // with indexOf, so equal preview items share the first index.
                            val ctE = CustomerTypeEntity(
                                java.util.UUID.randomUUID().toString(), ctPrev.nama, 0,
                                summary.customerTypeItems.indexOf(ctPrev), 1, now, 0, 0
                            )
                            custTypeDao.upsert(ctE)
                        }
                    } catch (e: Exception) { }
                }
            }
        }

        // Auto-create Suppliers if allowed
        if (options.autoTambahSupplier) {
            for (supPrev in summary.supplierItems) {
                if (supPrev.isNew) {
                    try {
                        // A supplier is created only when no stored supplier matches its kode or
                        // its nama, ignoring case.
                        val byKode = supplierDao.selectAllList().find { it.kode.equals(supPrev.kode, true) }
                        val byNama = supplierDao.selectAllList().find { it.nama.equals(supPrev.nama, true) }
                        if (byKode == null && byNama == null) {
                            val supE = SupplierModel(
                                java.util.UUID.randomUUID().toString(), supPrev.kode, supPrev.nama,
                                null, null, null, null, null, null, null, null, null, null, null, null,
                                null, now, 0, 0
                            )
                            upsertSupplierAman(supE)
                        }
                    } catch (e: Exception) { }
                }
            }
        }

        // Auto-create Jenis if allowed
        if (options.autoTambahJenis) {
            for (jnsPrev in summary.jenisItems) {
                if (jnsPrev.isNew) {
                    try {
                        // Only the nama is checked here, while upsertJenisAman keys the write on
                        // kode.
                        val byNama = jenisDao.selectAllList().find { it.nama.equals(jnsPrev.nama, true) }
                        if (byNama == null) {
                            val jnsE = JenisModel(
                                java.util.UUID.randomUUID().toString(), jnsPrev.kode, jnsPrev.nama, "", ""
                            )
                            upsertJenisAman(jnsE)
                        }
                    } catch (e: Exception) { }
                }
            }
        }

        // A group that is not merged goes through importSingleRow. A merged group writes its
        // parent barang, stock, batch, prices and then each varian under one shared kode.
        for (group in summary.groups) {
            if (!group.isMerged) {
                // Single product import
                val row = group.barangInduk
                importSingleRow(
                    row, barangDao, stockDao, jenisDao, supplierDao,
                    varianDao, batchDao, hargaCustDao, existingBarang,
                    existingJenisNama, existingSupKode, existingSupNama,
                    jenisMap, supMap, now, options.autoTambahCustomerType
                )
            } else {
                val row = group.barangInduk
                // When the row points at an existing kode, that kode is used as given. Because it
                // is normally already in existingBarang, no parent barang is inserted, but stock,
                // batch, prices and varian are still written under it.
                val kode: String = if (row.existingKode != null) {
                    row.existingKode ?: ""
                } else {
                    run {
                        var k = row.kode
                        // A new code is built from the jenis kode plus the two-digit year and
                        // month, followed by a three-digit sequence. For example, jenis "Es" with
                        // no preview kode becomes "ESX". If codes with that prefix end in "001"
                        // and "007", the next code ends in "008".
                        if (k.isBlank() || existingBarang.containsKey(k)) {
                            val today = java.time.LocalDate.now()
                            val yy = today.year.toString().takeLast(2)
                            val mm = today.monthValue.toString().padStart(2, '0')
                            val jenisKode = jenisMap[row.jenis.uppercase()] ?: row.jenis.uppercase().take(3).padEnd(3, 'X')
                            val prefix = jenisKode + yy + mm
                            // Suffixes that do not parse as integers are ignored. Past 999 the
                            // sequence just grows to four digits.
                            val maxSeq = existingBarang.keys.filter { it.startsWith(prefix) }
                                .mapNotNull { code -> code.substring(prefix.length).toIntOrNull() }
                                .maxOrNull() ?: 0
                            k = prefix + (maxSeq + 1).toString().padStart(3, '0')
                        }
                        k
                    }
                }
                // The parent name falls back to the row's own nama when namaInduk is blank.
                val barangName = row.namaInduk.ifBlank { row.nama }

                // Buat barang induk baru
                if (!existingBarang.containsKey(kode)) {
                    // This jenis value is not padded, unlike the code prefix, and take(3) cuts it
                    // to at most three characters.
                    val jk = jenisMap[row.jenis.uppercase()]
                        ?: row.jenis.uppercase().take(3)
                    val barangE = BarangEntity(
                        java.util.UUID.randomUUID().toString(), kode, barangName, jenis = jk.take(3),
                        satuan = row.satuan, hpp = row.hpp, harga = row.harga, rowVersion = now,
                        tipeProduk = "PERSEDIAAN"
                    )
                    upsertBarangAman(barangE)
                    // The placeholder entry only marks the kode as used for the rest of this run.
                    existingBarang[kode] = v_BarangModel(kode, kode)
                }

                // Stock
                try {
                    val jenisKode = jenisMap[row.jenis.uppercase()]
                        ?: row.jenis.uppercase().take(3)
                    // The stock id is kode_lokasi, so importing again at the same lokasi
                    // overwrites both awal and stok with the row's stok.
                    val stockE = StockEntity(
                        kode + "_" + row.lokasi, kode, row.lokasi, awal = row.stok, stok = row.stok,
                        rowVersion = now
                    )
                    stockDao.upsert(stockE)
                } catch (e: Exception) { }

                // Batch stock untuk barang induk langsung
                if (!row.noBatch.isNullOrBlank()) {
                    // A batch is written only when noBatch is present. Its remaining quantity is
                    // the row's stok.
                    try {
                        val batchE = BatchStockEntity(
                            java.util.UUID.randomUUID().toString(), kode,
                            row.noBatch, row.lokasi, row.tglExpired, row.stok,
                            0, row.hpp, now, 0
                        )
                        upsertBatchAman(batchE)
                    } catch (e: Exception) { }
                }

                // Harga per customer type untuk barang induk
                upsertHargaCustomer(kode, row.hargaPerType, hargaCustDao, now, options.autoTambahCustomerType)

                // Varian → tiap varian punya noBatch/tglExpired sendiri
                group.varian.forEach { v ->
                    try {
                        // When the tipe is blank, the varian's nama is used. This value is also
                        // the nilai1 part of the varian's logical key.
                        val tipeVar = v.tipe.ifBlank { v.nama }
                        // A varian already held under the same barang, attribute and value keeps
                        // its id, so importing the group again updates it instead of adding one.
                        val varianE = BarangVarianEntity(
                            java.util.UUID.randomUUID().toString(), kode, null,
                            group.varianName, tipeVar, null, null, null, null,
                            v.stok, v.hpp, v.harga,
                            now, 0, 0
                        )
                        // Unlike the Aman helpers, a null result here still writes the fresh
                        // varianE rather than skipping the write.
                        varianDao.upsert(db.siapkanUpsertBerkunci(
                            tabel = "BarangVarian",
                            kunciLogik = listOf("kodeBarang" to kode, "atribut1" to group.varianName, "nilai1" to tipeVar),
                            entity = varianE,
                            ambilIdLokal = { it.id },
                            rebaseId = { e, t -> e.copy(id = t.id, rowVersion = versiSetelahTombstone(e.rowVersion, t)) }
                        ) ?: varianE)
                    } catch (e: Exception) { }

                    // Batch stock untuk varian ini
                    if (!v.noBatch.isNullOrBlank()) {
                        try {
                            // Each varian's batch uses the varian's own lokasi, expiry, stok and
                            // hpp, but is stored under the parent kode.
                            val batchE = BatchStockEntity(
                                java.util.UUID.randomUUID().toString(), kode,
                                v.noBatch, v.lokasi, v.tglExpired, v.stok,
                                0, v.hpp, now, 0
                            )
                            upsertBatchAman(batchE)
                        } catch (e: Exception) { }
                    }
                }
            }
        }
    }

    /**
     * Imports one ungrouped row: it picks or generates a kode, resolves the supplier, inserts the
     * barang if the kode is new, then writes stock, an optional batch and per-type prices. The DAO
     * parameters are taken from executeImport so the maps are not rebuilt for each row.
     */
    private suspend fun importSingleRow(
        row: ImportRow,
        barangDao: snr.keikopos.db.dao.BarangDao,
        stockDao: snr.keikopos.db.dao.StockDao,
        jenisDao: snr.keikopos.db.dao.JenisDao,
        supplierDao: snr.keikopos.db.dao.SupplierDao,
        varianDao: snr.keikopos.db.dao.BarangVarianDao,
        batchDao: snr.keikopos.db.dao.BatchStockDao,
        hargaCustDao: snr.keikopos.db.dao.BarangHargaCustomerDao,
        existingBarang: MutableMap<String, v_BarangModel>,
        existingJenisNama: Map<String, JenisModel>,
        existingSupKode: Map<String, SupplierModel>,
        existingSupNama: Map<String, SupplierModel>,
        jenisMap: Map<String, String>,
        supMap: Map<String, SupplierPreviewItem>,
        now: Long,
        autoTambahCustomerType: Boolean
    ) {
        var kode = row.kode
        // A row whose kode is already held gets a newly generated code, so it adds a new barang
        // rather than updating the existing one.
        if (kode.isBlank() || existingBarang.containsKey(kode)) {
            val today = java.time.LocalDate.now()
            val yy = today.year.toString().takeLast(2)
            val mm = today.monthValue.toString().padStart(2, '0')
            val jenisKode = jenisMap[row.jenis.uppercase()]
                ?: row.jenis.uppercase().take(3).padEnd(3, 'X')
            val prefix = jenisKode + yy + mm
            // This follows the same rule as the merged path. For prefix "ESX" plus year and month,
            // with no matching codes, maxSeq is 0 and the sequence is "001".
            val maxSeq = existingBarang.keys.filter { it.startsWith(prefix) }
                .mapNotNull { code -> code.substring(prefix.length).toIntOrNull() }
                .maxOrNull() ?: 0
            kode = prefix + (maxSeq + 1).toString().padStart(3, '0')
        }

        // Supplier kode: preview item first, then existing supplier by kode, then by nama
        val supplierKode = row.supplier?.takeIf { it.isNotBlank() }?.let { sup ->
            supMap[sup.uppercase()]?.kode
                ?: existingSupKode[sup.uppercase()]?.kode
                ?: existingSupNama[sup.uppercase()]?.kode
        }

        // Insert barang
        if (!existingBarang.containsKey(kode)) {
            // A blank supplier, or one not found in any of the three maps, leaves supplierKode
            // null.
            val jenisKode = jenisMap[row.jenis.uppercase()]
                ?: row.jenis.uppercase().take(3)
            val barangE = BarangEntity(
                java.util.UUID.randomUUID().toString(), kode, row.nama, jenis = jenisKode.take(3),
                satuan = row.satuan, hpp = row.hpp, harga = row.harga, supplier = supplierKode,
                rowVersion = now, tipeProduk = "PERSEDIAAN"
            )
            upsertBarangAman(barangE)
            // This is recorded immediately so another row in the same summary with this kode is
            // given a generated code.
            existingBarang[kode] = v_BarangModel(kode, kode)
        }

        // Stock
        try {
            val jk = jenisMap[row.jenis.uppercase()]
                ?: row.jenis.uppercase().take(3)
            // Because stock is keyed by kode_lokasi, two rows that resolve to the same kode and
            // lokasi leave only the later stok.
            val stockE = StockEntity(
                kode + "_" + row.lokasi, kode, row.lokasi, awal = row.stok, stok = row.stok,
                rowVersion = now
            )
            stockDao.upsert(stockE)
        } catch (e: Exception) { }

        // Batch
        if (!row.noBatch.isNullOrBlank()) {
            try {
                // Each batch goes through the keyed upsert on kodeBarang, noBatch and lokasi, so a
                // repeated batch takes over the stored row's id.
                val batchE = BatchStockEntity(
                    java.util.UUID.randomUUID().toString(), kode,
                    row.noBatch, row.lokasi, row.tglExpired,
                    row.stok, 0, row.hpp, now, 0
                )
                upsertBatchAman(batchE)
            } catch (e: Exception) { }
        }

        // Harga per customer type
        upsertHargaCustomer(kode, row.hargaPerType, hargaCustDao, now, autoTambahCustomerType)
    }

    /**
     * Writes one price row per customer type named in hargaPerType, creating missing types only
     * when allowed. The customer types are loaded once per call, so every barang reads the table
     * again.
     */
    private suspend fun upsertHargaCustomer(
        kodeBarang: String,
        hargaPerType: Map<String, Double>,
        hargaCustDao: snr.keikopos.db.dao.BarangHargaCustomerDao,
        now: Long,
        autoTambahCustomerType: Boolean
    ) {
        // With no prices there is nothing to write, so the return also skips loading customer
        // types.
        if (hargaPerType.isEmpty()) return
        val db = DatabaseHelper.getDatabase()
        val custTypeDao = db.customerTypeDao()
        val allTypes = custTypeDao.selectAllList()
        val typeByNama = allTypes.associateBy { it.nama.uppercase() }.toMutableMap()

        for ((typeNama, harga) in hargaPerType) {
            // Zero or negative prices are skipped, so they never clear a stored price.
            if (harga <= 0) continue
            val typeUpper = typeNama.uppercase().trim()
            // An unknown type is created (only when that option is on) with sort order = current type
            // count. It is added to the map so later entries reuse it instead of creating a duplicate.
            val customerType = typeByNama[typeUpper] ?: if (!autoTambahCustomerType) continue else try {
                val newType = CustomerTypeEntity(
                    java.util.UUID.randomUUID().toString(), typeNama.trim(), 0,
                    typeByNama.size, 1, now, 0, 0
                )
                custTypeDao.upsert(newType)
                typeByNama[typeUpper] = newType
                newType
            } catch (e: Exception) { continue }

            try {
                // The price row id is kodeBarang_typeId, so there is one row per barang and type.
                // Only the diterima part of the result is written.
                val hasil = siapkanHargaCustomerMasuk(
                    DatabaseHelper.getDatabase(),
                    listOf(
                        BarangHargaCustomerEntity(
                            kodeBarang + "_" + customerType.id,
                            kodeBarang, customerType.id, harga,
                            now, 0, 0
                        )
                    ),
                    0,
                    false
                )
                hargaCustDao.upsert(hasil.diterima)
            } catch (e: Exception) { }
        }
    }

    // === Relational-safe entity upserts ===

    private suspend fun upsertBarangAman(entity: BarangEntity) {
        val db = DatabaseHelper.getDatabase()
        // The stored row is matched on kode. When one is found, the new entity takes its id, and
        // its rowVersion is recomputed by versiSetelahTombstone. A null result means nothing is
        // written.
        val siap = db.siapkanUpsertBerkunci(
            tabel = "Barang",
            kunciLogik = listOf("kode" to entity.kode),
            entity = entity,
            ambilIdLokal = { it.id },
            rebaseId = { e, t -> e.copy(id = t.id, rowVersion = versiSetelahTombstone(e.rowVersion, t)) }
        ) ?: return
        db.barangDao().upsert(siap)
    }

    /**
     * This works like upsertBarangAman, keyed on supplier kode in the Supplier table.
     */
    private suspend fun upsertSupplierAman(entity: SupplierModel) {
        val db = DatabaseHelper.getDatabase()
        val siap = db.siapkanUpsertBerkunci(
            tabel = "Supplier",
            kunciLogik = listOf("kode" to entity.kode),
            entity = entity,
            ambilIdLokal = { it.id },
            rebaseId = { e, t -> e.copy(id = t.id, rowVersion = versiSetelahTombstone(e.rowVersion, t)) }
        ) ?: return
        db.supplierDao().upsert(siap)
    }

    /**
     * The jenis rebase copies only the id, because no rowVersion is adjusted for this table.
     */
    private suspend fun upsertJenisAman(entity: JenisModel) {
        val db = DatabaseHelper.getDatabase()
        val siap = db.siapkanUpsertBerkunci(
            tabel = "jenis",
            kunciLogik = listOf("kode" to entity.kode),
            entity = entity,
            ambilIdLokal = { it.id },
            rebaseId = { e, t -> e.copy(id = t.id) }
        ) ?: return
        db.jenisDao().upsert(siap)
    }

    /**
     * Batches are matched on the three-part key kodeBarang, noBatch and lokasi, so the same batch
     * number at another lokasi becomes its own row.
     */
    private suspend fun upsertBatchAman(entity: BatchStockEntity) {
        val db = DatabaseHelper.getDatabase()
        val siap = db.siapkanUpsertBerkunci(
            tabel = "BatchStock",
            kunciLogik = listOf(
                "kodeBarang" to entity.kodeBarang,
                "noBatch" to entity.noBatch,
                "lokasi" to entity.lokasi
            ),
            entity = entity,
            ambilIdLokal = { it.id },
            rebaseId = { e, t -> e.copy(id = t.id, rowVersion = versiSetelahTombstone(e.rowVersion, t)) }
        ) ?: return
        db.batchStockDao().upsert(siap)
    }
}

package snr.keikopos.global.desktop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

enum class DataGridAlign { TENGAH, AKHIR }

enum class DataGridTipe { TEKS, TANGGAL, ANGKA, BADGE }

/**
 * A column of [DesktopDataGrid]: its share of the width, alignment, and whether it sorts, may be
 * hidden (bisaDiatur) and shows at first (tampil).
 */
class DataGridColumn(
    val key: String,
    val judul: String,
    val lebarFleksibel: Float = 1f,
    val align: DataGridAlign? = null,
    val tipe: DataGridTipe = DataGridTipe.TEKS,
    val bisaDiUrutkan: Boolean = true,
    val bisaDiatur: Boolean = true,
    val tampil: Boolean = true,
)

/** A cell's text, with its number when the column sums or sorts by number. */
data class DataGridNilai(val teks: String, val angka: Double? = null)

/**
 * Columns, sort and paging of one grid. [nilai] gives a row's value of a column, plain or as
 * [DataGridNilai], for sorting and totals. The layout (hidden columns and sort) is kept as text.
 */
class DataGridState<T>(
    val kolom: List<DataGridColumn>,
    val idBaris: (T) -> String,
    val nilai: (T, String) -> Any?,
) {
    val tersembunyi = mutableStateListOf<String>().apply { addAll(kolom.filter { !it.tampil }.map { it.key }) }
    var urutKolom by mutableStateOf<String?>(null)
    var urutNaik by mutableStateOf(true)
    var halaman by mutableIntStateOf(1)
        private set
    var perHalaman by mutableIntStateOf(100)
        private set

    val kolomTampil: List<DataGridColumn> get() = kolom.filter { it.key !in tersembunyi }

    /** Sorts by the column, or turns the order around when it is sorted by it already. */
    fun urutkan(key: String) {
        if (urutKolom == key) urutNaik = !urutNaik else { urutKolom = key; urutNaik = true }
    }

    fun ubahTampil(key: String) {
        if (!tersembunyi.remove(key)) tersembunyi.add(key)
    }

    fun setBarisPerHalaman(baris: Int) {
        perHalaman = baris
        halaman = 1
    }

    fun pindahKeHalaman(ke: Int, jumlahHalaman: Int) {
        halaman = ke.coerceIn(1, jumlahHalaman.coerceAtLeast(1))
    }

    fun susun(data: List<T>): List<T> {
        val key = urutKolom ?: return data
        val urutan = compareBy<T>({ kunciUrut(nilai(it, key)) !is Double }, { kunciUrut(nilai(it, key)) })
        return data.sortedWith(if (urutNaik) urutan else urutan.reversed())
    }

    /** The number a value adds to its column's total, if any. */
    fun angka(baris: T, key: String): Double? = when (val v = nilai(baris, key)) {
        is DataGridNilai -> v.angka
        is Number -> v.toDouble()
        else -> null
    }

    private fun kunciUrut(v: Any?): Comparable<*>? = when (v) {
        is DataGridNilai -> v.angka ?: v.teks
        is Number -> v.toDouble()
        is Comparable<*> -> v
        else -> v?.toString()
    }

    /** "hidden,keys;sort key;ascending", as [applyTataLetak] reads it back. */
    fun encodeTataLetak(): String = "${tersembunyi.joinToString(",")};${urutKolom.orEmpty()};$urutNaik"

    fun applyTataLetak(teks: String?) {
        val bagian = teks?.split(';')?.takeIf { it.size == 3 } ?: return
        tersembunyi.clear()
        tersembunyi.addAll(bagian[0].split(',').filter { k -> kolom.any { it.key == k && it.bisaDiatur } })
        urutKolom = bagian[1].takeIf { k -> kolom.any { it.key == k } }
        urutNaik = bagian[2] != "false"
    }
}

package snr.keikopos.util

private fun kata(query: String) = query.lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }

/** True when every word of [query] appears, ignoring case, somewhere in [sumber]. */
fun cocokKata(sumber: Array<out String?>, query: String): Boolean {
    val teks = sumber.filterNotNull().joinToString(" ").lowercase()
    return kata(query).all { it in teks }
}

@JvmName("cocokKataVararg")
fun cocokKata(vararg sumber: String?, query: String): Boolean = cocokKata(sumber, query)

/** The SQL LIKE pattern of a search: its words in order, lower-cased, as "%kata1%kata2%". */
fun polaLikeKata(term: String): String = kata(term).joinToString("%", prefix = "%", postfix = "%")

package snr.keikopos.feature.help

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/** A screen's request to open the help sheet on a topic; the main screen listens to [mintaState]. */
object HelpRequest {
    private val topik = mutableStateOf("")
    private val diminta = mutableStateOf(false)
    val mintaState: State<Boolean> = diminta

    fun minta(topik: String) {
        this.topik.value = topik
        diminta.value = true
    }

    fun ambil(): String = topik.value

    fun tutup() {
        topik.value = ""
        diminta.value = false
    }
}

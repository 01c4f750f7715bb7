package snr.keikopos

import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.Settings
import java.io.File
import java.util.Properties

/**
 * Folder of this program's data (settings store and database). The system property keiko.data
 * chooses it; tests point it at a temporary folder.
 */
fun folderData(): File =
    File(System.getProperty("keiko.data") ?: File(System.getProperty("user.home"), ".sollero").path)
        .also { it.mkdirs() }

private var store: Pair<File, Settings>? = null

/**
 * The one settings store of this machine, kept as a properties file in [folderData] and shared by
 * every caller. Each change is written through at once.
 */
@Synchronized
fun getSettings(): Settings {
    val file = File(folderData(), "settings.properties")
    store?.let { (f, settings) -> if (f == file) return settings }
    val properties = Properties()
    if (file.exists()) file.inputStream().use { properties.load(it) }
    val settings = PropertiesSettings(properties) { p -> file.outputStream().use { p.store(it, null) } }
    store = file to settings
    return settings
}

class Platform(val name: String)

/** This program runs on the JVM; its name says so ("Java …"). */
fun getPlatform(): Platform = Platform("Java " + System.getProperty("java.version"))

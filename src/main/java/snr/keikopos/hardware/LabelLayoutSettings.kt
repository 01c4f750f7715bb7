package snr.keikopos.hardware

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Layout of a barcode or price label, kept in the settings store as JSON.
 */
@Serializable
class LabelLayoutSettings {
    companion object {
        fun decode(text: String): LabelLayoutSettings? = runCatching { Json.decodeFromString(serializer(), text) }.getOrNull()
        fun encode(layout: LabelLayoutSettings): String = Json.encodeToString(serializer(), layout)
    }
}

package snr.keikopos.hardware

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Layout of the price label, kept in the settings store as JSON.
 */
@Serializable
class PriceLabelLayoutSettings {
    companion object {
        fun decode(text: String): PriceLabelLayoutSettings? = runCatching { Json.decodeFromString(serializer(), text) }.getOrNull()
        fun encode(layout: PriceLabelLayoutSettings): String = Json.encodeToString(serializer(), layout)
    }
}

/*
 * Each extension function on Res returns the name-to-resource map for one kind of compose
 * resource: drawables, strings, string arrays, plurals or fonts. Each map is built lazily on first
 * access and the same instance is returned afterwards. Every builder here creates an empty mutable
 * map and returns it unchanged, so all five maps are empty, and callers see them only as read-only
 * Map.
 */
package sollero.feature.ppob.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal fun Res.getAllDrawableResources(): Map<String, DrawableResource> = allDrawableResources

internal fun Res.getAllStringResources(): Map<String, StringResource> = allStringResources

internal fun Res.getAllStringArrayResources(): Map<String, StringArrayResource> =
    allStringArrayResources

internal fun Res.getAllPluralStringResources(): Map<String, PluralStringResource> =
    allPluralStringResources

internal fun Res.getAllFontResources(): Map<String, FontResource> = allFontResources

/**
 * Kotlin's default lazy is synchronized, so concurrent first calls still run the builder only
 * once.
 */
private val allDrawableResources: Map<String, DrawableResource> by lazy {
    val map = mutableMapOf<String, DrawableResource>()
    map
}

private val allStringResources: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    map
}

private val allStringArrayResources: Map<String, StringArrayResource> by lazy {
    val map = mutableMapOf<String, StringArrayResource>()
    map
}

private val allPluralStringResources: Map<String, PluralStringResource> by lazy {
    val map = mutableMapOf<String, PluralStringResource>()
    map
}

private val allFontResources: Map<String, FontResource> by lazy {
    val map = mutableMapOf<String, FontResource>()
    map
}

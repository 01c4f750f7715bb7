/*
 * Exposes this module's Compose resources as five read-only, per-kind maps keyed by string and
 * reached through extension functions on Res. Each map is created lazily on first access and
 * starts empty. No code here adds entries, so every getter returns an empty map.
 */
package sollero.feature.akuntansi.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The lazy delegate builds the map once and synchronizes that first initialization by default, so
 * every call returns the same instance.
 */
@OptIn(InternalResourceApi::class) private val allDrawableResources: Map<String, DrawableResource> by lazy { mutableMapOf<String, DrawableResource>() }
/**
 * The opt-in is needed because these resource types sit behind Compose's InternalResourceApi
 * marker.
 */
@OptIn(InternalResourceApi::class)
public fun Res.getAllDrawableResources(): Map<String, DrawableResource> = allDrawableResources

/**
 * The declared type is Map, so callers get a read-only view even though a mutable map backs it.
 */
@OptIn(InternalResourceApi::class) private val allStringResources: Map<String, StringResource> by lazy { mutableMapOf<String, StringResource>() }
@OptIn(InternalResourceApi::class)
public fun Res.getAllStringResources(): Map<String, StringResource> = allStringResources

@OptIn(InternalResourceApi::class) private val allStringArrayResources: Map<String, StringArrayResource> by lazy { mutableMapOf<String, StringArrayResource>() }
@OptIn(InternalResourceApi::class)
public fun Res.getAllStringArrayResources(): Map<String, StringArrayResource> = allStringArrayResources

/**
 * Plural string resources get their own map, separate from plain strings.
 */
@OptIn(InternalResourceApi::class) private val allPluralStringResources: Map<String, PluralStringResource> by lazy { mutableMapOf<String, PluralStringResource>() }
@OptIn(InternalResourceApi::class)
public fun Res.getAllPluralStringResources(): Map<String, PluralStringResource> = allPluralStringResources

/**
 * Fonts follow the same lazy, empty pattern as the other four kinds.
 */
@OptIn(InternalResourceApi::class) private val allFontResources: Map<String, FontResource> by lazy { mutableMapOf<String, FontResource>() }
@OptIn(InternalResourceApi::class)
public fun Res.getAllFontResources(): Map<String, FontResource> = allFontResources

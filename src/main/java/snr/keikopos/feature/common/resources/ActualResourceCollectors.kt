/*
 * Builds name-keyed lookup maps over the module's resources, each created lazily on first read and
 * exposed through an extension property on Res.
 */
@file:OptIn(InternalResourceApi::class)

package snr.keikopos.feature.common.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Filled on first access by the collector, which also forces every drawable's own lazy
 * initializer; keys are bare names such as "ic_home", so an unknown name gives null.
 */
private val drawableResourcesMap: Map<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>().apply { _collectCommonMainDrawable0Resources(this) }
}

val Res.allDrawableResources: Map<String, DrawableResource> get() = drawableResourcesMap

/**
 * Created empty and nothing in this code adds entries, so this map and the array, plural and font
 * maps below return null for every key.
 */
private val stringResourcesMap: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>()
}

val Res.allStringResources: Map<String, StringResource> get() = stringResourcesMap

private val stringArrayResourcesMap: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

val Res.allStringArrayResources: Map<String, StringArrayResource> get() = stringArrayResourcesMap

private val pluralStringResourcesMap: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}

val Res.allPluralStringResources: Map<String, PluralStringResource> get() = pluralStringResourcesMap

private val fontResourcesMap: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}

val Res.allFontResources: Map<String, FontResource> get() = fontResourcesMap

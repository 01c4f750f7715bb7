/*
 * Exposes, as extension properties on Res, one name-keyed map per resource kind, each built lazily
 * on first read and reused afterward.
 */
package sollero.feature.master.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

// This module declares no resources, so every collection starts out empty.
val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
  // Nothing is added before returning, so a lookup by any name yields null; callers see it only
  // through the read-only Map type.
  val map = mutableMapOf<String, DrawableResource>()
  map
}

val Res.allStringResources: Map<String, StringResource> by lazy {
  val map = mutableMapOf<String, StringResource>()
  map
}

val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
  val map = mutableMapOf<String, StringArrayResource>()
  map
}

val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
  val map = mutableMapOf<String, PluralStringResource>()
  map
}

val Res.allFontResources: Map<String, FontResource> by lazy {
  val map = mutableMapOf<String, FontResource>()
  map
}

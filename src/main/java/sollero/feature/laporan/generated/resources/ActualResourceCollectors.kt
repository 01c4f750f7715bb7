/*
 * Gives Res a set of lookup tables from name to drawable, string, string array, plural and font
 * resources.
 */
package sollero.feature.laporan.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Each map is built by lazy on first access and then reused. It starts empty and is typed as
 * read-only Map, so callers cannot add entries through it.
 */
public val Res.allDrawableResources: Map<String, DrawableResource>
  by lazy { mutableMapOf<String, DrawableResource>() }

public val Res.allStringResources: Map<String, StringResource>
  by lazy { mutableMapOf<String, StringResource>() }

public val Res.allStringArrayResources: Map<String, StringArrayResource>
  by lazy { mutableMapOf<String, StringArrayResource>() }

public val Res.allPluralStringResources: Map<String, PluralStringResource>
  by lazy { mutableMapOf<String, PluralStringResource>() }

public val Res.allFontResources: Map<String, FontResource>
  by lazy { mutableMapOf<String, FontResource>() }

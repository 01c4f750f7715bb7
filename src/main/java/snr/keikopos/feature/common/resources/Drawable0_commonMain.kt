/*
 * Defines the module's drawable resources as lazily built DrawableResource values and registers
 * them by name in a map. Each property resolves its XML file under the MD prefix. The collector
 * reads every property, so the drawable map in ActualResourceCollectors holds all seven entries
 * once it is first used.
 */
@file:OptIn(InternalResourceApi::class)

package snr.keikopos.feature.common.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Root folder for every item path below; Res.readBytes and Res.getUri prepend the same string, so
 * "drawable/ic_home.xml" names the same file both ways.
 */
private const val MD: String = "composeResources/snr.keikopos.feature.common.resources/"

/**
 * Keys are names without the "drawable:" prefix used in resource ids; put replaces any earlier
 * entry with the same key.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("ic_dashboard", Res.drawable.ic_dashboard)
  map.put("ic_folder", Res.drawable.ic_folder)
  map.put("ic_folders", Res.drawable.ic_folders)
  map.put("ic_home", Res.drawable.ic_home)
  map.put("ic_love", Res.drawable.ic_love)
  map.put("ic_mail", Res.drawable.ic_mail)
  map.put("ic_setup", Res.drawable.ic_setup)
}

/**
 * The id is "drawable:" plus the name, with one item and no qualifiers, so the same file serves
 * every configuration; ic_dashboard, for instance, resolves to
 * composeResources/snr.keikopos.feature.common.resources/drawable/ic_dashboard.xml.
 */
@delegate:ResourceContentHash(120086361)
internal val Res.drawable.ic_dashboard: DrawableResource by lazy {
    DrawableResource(
      "drawable:ic_dashboard",
      setOf(
        ResourceItem(
          emptySet(), "${MD}drawable/ic_dashboard.xml", -1, -1,
        ),
      )
    )
  }

@delegate:ResourceContentHash(644193068)
internal val Res.drawable.ic_folder: DrawableResource by lazy {
    DrawableResource(
      "drawable:ic_folder",
      setOf(
        ResourceItem(
          emptySet(), "${MD}drawable/ic_folder.xml", -1, -1,
        ),
      )
    )
  }

@delegate:ResourceContentHash(-732440909)
internal val Res.drawable.ic_folders: DrawableResource by lazy {
    DrawableResource(
      "drawable:ic_folders",
      setOf(
        ResourceItem(
          emptySet(), "${MD}drawable/ic_folders.xml", -1, -1,
        ),
      )
    )
  }

@delegate:ResourceContentHash(147697701)
internal val Res.drawable.ic_home: DrawableResource by lazy {
    DrawableResource(
      "drawable:ic_home",
      setOf(
        ResourceItem(
          emptySet(), "${MD}drawable/ic_home.xml", -1, -1,
        ),
      )
    )
  }

@delegate:ResourceContentHash(-1094194246)
internal val Res.drawable.ic_love: DrawableResource by lazy {
    DrawableResource(
      "drawable:ic_love",
      setOf(
        ResourceItem(
          emptySet(), "${MD}drawable/ic_love.xml", -1, -1,
        ),
      )
    )
  }

@delegate:ResourceContentHash(808825728)
internal val Res.drawable.ic_mail: DrawableResource by lazy {
    DrawableResource(
      "drawable:ic_mail",
      setOf(
        ResourceItem(
          emptySet(), "${MD}drawable/ic_mail.xml", -1, -1,
        ),
      )
    )
  }

@delegate:ResourceContentHash(-1463060271)
internal val Res.drawable.ic_setup: DrawableResource by lazy {
    DrawableResource(
      "drawable:ic_setup",
      setOf(
        ResourceItem(
          emptySet(), "${MD}drawable/ic_setup.xml", -1, -1,
        ),
      )
    )
  }

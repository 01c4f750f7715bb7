@file:OptIn(InternalResourceApi::class)

package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * The program's own resources, read from composeResources/sollero.composeapp.generated.resources/.
 */
object Res {
    object drawable
}

/** The QRIS code shown for a licence renewal; a plain placeholder image. */
val Res.drawable.QRIS: DrawableResource by lazy {
    DrawableResource(
        "drawable:QRIS",
        setOf(ResourceItem(emptySet(), "composeResources/sollero.composeapp.generated.resources/drawable/QRIS.png", -1, -1)),
    )
}

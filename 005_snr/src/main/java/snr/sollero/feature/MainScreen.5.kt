package snr.sollero.feature

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.sollero.feature.tabs.DocTabs
import snr.sollero.global.AppState

class MainScreen(private val initialHome: String = "0") : Screen {
    @Composable
    private fun ColumnScope.NavRailItems(
        isWideScreen: Boolean,
        visibleNavigationItems: List<NavigationItem>,
        selectedItem: State<NavigationItem>,
    ) {
        // Scrolling keeps every item reachable when the rail is shorter than the list.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(if (isWideScreen) 8.dp else 2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the items passed in are shown, in list order.
            visibleNavigationItems.forEach { item ->
                val itemModifier = if (isWideScreen) {
                    // This padding adds to the 8 dp spacing between items on wide screens.
                    Modifier.padding(horizontal = 0.dp, vertical = 8.dp)
                } else {
                    Modifier
                }
                NavigationRailItem(
                    // The report item also stays highlighted while the dashboard is shown
                    selected = item == selectedItem.value
                            || (item == NavigationItem.Laporan && (selectedItem.value == NavigationItem.Dashboard)),
                    onClick = {
                        AppState.setSelectedNavigationItem(item)
                        if (DocTabs.isEnabled()) DocTabs.browseSection()
                    },
                    icon = { navRailIcon(item) },
                    modifier = itemModifier,
                    label = { navRailLabel(item) },
                    colors = NavigationRailItemDefaults.colors(
                        selectedIconColor = MaterialTheme.colorScheme.onPrimary,
                        selectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        indicatorColor = MaterialTheme.colorScheme.primary,
                        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                )
            }
        }
    }

    /**
     * Offsets are a quarter of the content's own size. With an 800 px height, new content starts
     * 200 px below and old content ends 200 px above. Integer division truncates, so 801 also
     * gives 200.
     */
    private val quarterHeight: (Int) -> Int = { it / 4 }
    private val negativeQuarterHeight: (Int) -> Int = { -it / 4 }
    private val quarterWidth: (Int) -> Int = { it / 4 }
    private val negativeQuarterWidth: (Int) -> Int = { -it / 4 }

    /**
     * The new and old content animate at the same time, both over 400 ms. Each one both slides and
     * fades.
     */
    private fun AnimatedContentTransitionScope<NavigationItem>.contentTransform(
        responsiveState: State<ResponsiveProfile>,
    ): ContentTransform {
        // The profile is read each time a transition is built, so a resize changes the direction
        // only for later transitions.
        val profile = responsiveState.value
        // Wide profiles slide vertically and narrow ones horizontally. The enter and exit offsets
        // have opposite signs, so content moves in one direction.
        return if (profile.isWide) {
            slideInVertically(
                initialOffsetY = quarterHeight,
                animationSpec = tween(400)
            ) + fadeIn(tween(400)) togetherWith
                    slideOutVertically(
                        targetOffsetY = negativeQuarterHeight,
                        animationSpec = tween(400)
                    ) + fadeOut(tween(400))
        } else {
            slideInHorizontally(
                initialOffsetX = quarterWidth,
                animationSpec = tween(400)
            ) + fadeIn(tween(400)) togetherWith
                    slideOutHorizontally(
                        targetOffsetX = negativeQuarterWidth,
                        animationSpec = tween(400)
                    ) + fadeOut(tween(400))
        }
    }
}

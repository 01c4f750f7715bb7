package snr.keikopos.feature.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.getPlatform
import snr.keikopos.feature.NavigationItem
import snr.keikopos.global.AppState
import snr.keikopos.global.style.AppLayoutState
import snr.keikopos.global.style.LayoutMode

/**
 * Pusat state untuk doc-tabs (browser-style). Ctrl+W/T/Tab/\ hanya aktif di desktop.
 *
 * Klik layar baru = dokumen baru (tab baru), bukan menu samping.
 * Tombol kembali = kembali ke bagian asal (mis. Laporan) atau tutup layar ikut.
 */
object DocTabs {
    class DocTab(
        val id: String,
        val key: String,
        val title: String,
        val icon: ImageVector?,
        val pinned: Boolean = false,
        val bagianAsal: NavigationItem = NavigationItem.Home,
        val content: @Composable (tabId: String) -> Unit
    ) {
        /** True ketika ada perubahan belum tersimpan. */
        var dirty by mutableStateOf(false)

        /** True ketika layar disembunyikan (tetap hidup). */
        var minimized by mutableStateOf(false)

        /**
         * Intercept penutupan tab. Default null.
         *  - Panggil `proceed()` untuk lanjut tutup.
         *  - Set lewat setCloseInterceptor(id, handler).
         */
        var closeInterceptor: ((proceed: () -> Unit) -> Unit)? = null
    }

    val openTabs = mutableStateListOf<DocTab>()
    var activeTabId: String? by mutableStateOf(null)
        internal set

    /** Tab opsional yang ditampilkan berdampingan ke kanan (split view). */
    var splitTabId: String? by mutableStateOf(null)
        internal set
    private var counter = 0

    /** True = tab-bar ditampilkan di atas konten. */
    var showingTabs: Boolean by mutableStateOf(false)
        internal set

    /**
     * Evaluated once, by substring match on the lowercased platform name.
     */
    val isEnabled: Boolean by lazy {
        val name = getPlatform().name.lowercase()
        name.contains("desktop") || name.contains("java") ||
            name.contains("windows") || name.contains("mac") || name.contains("linux")
    }

    val pakaiTab: Boolean get() = isEnabled

    /**
     * Buka (atau aktifkan) tab. Klik berulang dgn key sama = fokus tab yg sama.
     * Selalu munculkan tab-bar.
     */
    fun open(key: String, title: String, icon: ImageVector? = null, pinned: Boolean = false, content: @Composable (tabId: String) -> Unit): String {
        // A matching key reuses the existing tab; its title, icon, pinned flag and content are
        // kept, not replaced.
        val existing = openTabs.find { it.key == key }
        if (existing != null) {
            existing.minimized = false
            activeTabId = existing.id
            showingTabs = true
            return existing.id
        }
        // The counter makes ids unique even when a key is reopened after closing. reset() leaves
        // the counter alone, so ids stay unique across resets.
        val id = "${key}_${counter++}"
        openTabs += DocTab(id, key, title, icon, pinned, AppState.selectedNavigationItem, content)
        activeTabId = id
        showingTabs = true
        return id
    }

    /** Buka tab yg di-pin — tidak bisa ditutup. */
    fun openPinned(key: String, title: String, icon: ImageVector? = null, content: @Composable (tabId: String) -> Unit): String =
        open(key, title, icon, pinned = true, content)

    /**
     * Buka layar baru sebagai tab (tidak pinned). Bagian asal = NavigationItem saat dibuka;
     * tombol ← di layar tsb kembali ke bagian [DocTab.bagianAsal] lewat [closeScreen].
     */
    fun openScreen(key: String, title: String, icon: ImageVector? = null, content: @Composable (tabId: String) -> Unit): String =
        open(key, title, icon, pinned = false, content = content)

    /**
     * Tombol ← di layar openScreen (bukan bilah atas):
     *  - Kalau [backMenutupLayar] → tutup layar.
     *  - Layar pinned → tetap hidup dan diaktifkan.
     *  - Selain itu → kembali ke bagian asal, tutup layar, tampilkan section.
     */
    fun closeScreen(tabId: String) {
        val tab = openTabs.find { it.id == tabId } ?: return
        // When backMenutupLayar is true, close runs directly without the interceptor; pinned tabs
        // still survive it.
        if (backMenutupLayar(openTabs.size, tab.pinned)) {
            // Tab pinned tidak dihapus oleh close
            close(tabId)
            return
        }
        // Layar pinned ⇒ ← biarin hidup. Tutup lewat bilah atas.
        // Layar normal pakai alur bagian-asal sbgm biasa.
        if (tab.pinned) {
            activeTabId = tabId
            showingTabs = true
            return
        }
        // The navigation item is set before close and browseSection so the section is already
        // chosen when the tab bar hides.
        AppState.selectedNavigationItem = bagianKembali(
            tab.bagianAsal,
            AppLayoutState.current == LayoutMode.Desktop
        )
        close(tabId)
        browseSection()
    }

    /** Tandai tab kotor/bersih. */
    fun setDirty(tabId: String, dirty: Boolean) {
        openTabs.find { it.id == tabId }?.let { it.dirty = dirty }
    }

    /** Pasang/lepas intercept penutupan tab. Handler dipanggil sebelum close — panggil proceed() untuk lanjut. */
    fun setCloseInterceptor(tabId: String, interceptor: ((proceed: () -> Unit) -> Unit)?) {
        openTabs.find { it.id == tabId }?.closeInterceptor = interceptor
    }

    /** Tutup tab via jalur ter-proteksi (interceptor). */
    fun requestClose(id: String) {
        val tab = openTabs.find { it.id == id } ?: return
        val intercept = tab.closeInterceptor
        // If the interceptor never calls proceed, the tab stays open. close(id) itself skips the
        // interceptor.
        if (intercept != null) intercept { close(id) } else close(id)
    }

    /** Tutup tab aktif via jalur ter-proteksi. */
    fun requestCloseActive() { activeTabId?.let { requestClose(it) } }

    /** Aktifkan sebuah tab. */
    fun activate(id: String) {
        openTabs.find { it.id == id }?.let { it.minimized = false; activeTabId = id; showingTabs = true }
    }

    fun close(id: String) {
        val idx = openTabs.indexOfFirst { it.id == id }
        if (idx < 0) return
        // A pinned tab is never removed here; closing it just activates it and shows the tab bar.
        if (openTabs[idx].pinned) { activeTabId = id; showingTabs = true; return }
        openTabs.removeAt(idx)
        if (activeTabId == id) {
            // After removeAt, the tab that slid into idx (the right neighbour) becomes active, or
            // the new last tab if the closed one was last. Example: closing c in [a, b, c] gives
            // idx 2 coerced to 1, so b. On an empty list, getOrNull(-1) is null and so is
            // lastOrNull.
            activeTabId = openTabs.getOrNull(idx.coerceAtMost(openTabs.size - 1))?.id
                ?: openTabs.lastOrNull()?.id
        }
        if (splitTabId == id) splitTabId = null
        // Split is dropped when one panel would be left empty or both panels would show the same
        // tab.
        if (openTabs.size < 2 || activeTabId == splitTabId) splitTabId = null
        if (openTabs.isEmpty()) { activeTabId = null; showingTabs = false }
    }

    /**
     * Split view: tampilkan tab lain BERDAMPINGAN ke kanan tab aktif.
     *  - Via tab LAIN  → split = tab itu, tab aktif tetap (keduanya tampil berdampingan).
     *  - Via tab AKTIF → split = tab itu, tab aktif = tab lain (paling belakang).
     */
    fun toggleSplit(tabId: String) {
        if (splitTabId == tabId) { splitTabId = null; return }
        val target = openTabs.find { it.id == tabId } ?: return
        if (openTabs.size < 2) return // perlu ≥2 dokumen
        // The clicked active tab moves to the right panel, and the last other tab in list order
        // becomes active.
        if (tabId == activeTabId) {
            // split via tab AKTIF: pilih yg lain secara otomatis sbgm tab aktif
            val other = openTabs.lastOrNull { it.id != tabId } ?: return
            other.minimized = false
            target.minimized = false
            activeTabId = other.id
            splitTabId = tabId
            showingTabs = true
        } else {
            // split via tab LAIN: si klik diangkat ke panel kanan (berdampingan dgn aktif)
            target.minimized = false
            splitTabId = tabId
            // Keeps the left panel filled when no tab was active.
            if (activeTabId == null) {
                openTabs.firstOrNull { it.id != tabId }?.let { it.minimized = false; activeTabId = it.id }
            }
            showingTabs = true
        }
    }

    /** Tukar posisi panel kiri/kanan dalam split. */
    fun swapSplit() {
        // Swapping needs both panels set; otherwise nothing changes.
        val a = activeTabId ?: return
        val b = splitTabId ?: return
        activeTabId = b
        splitTabId = a
    }

    /** Lepas split view, kembali ke satu tab layar (tab-nya tetap hidup). */
    fun closeSplit() { splitTabId = null }

    /**
     * Unlike Ctrl+W, this calls close directly, so any close interceptor is bypassed.
     */
    fun closeActive() { activeTabId?.let(::close) }

    /**
     * Hide layar (minimize): layar TIDAK di-destroy, cuma disembunyikan dari area konten.
     * Kalau layar itu aktif, tab-bar ikut disembunyikan.
     */
    fun minimize(id: String) {
        openTabs.find { it.id == id }?.minimized = true
        // Minimizing a non-active tab leaves the tab bar as it is.
        if (activeTabId == id) showingTabs = false
    }

    fun minimizeActive() { activeTabId?.let(::minimize) }

    fun browseSection() {
        showingTabs = false
        // activeTabId tetap — konten fokus layar aktif, bilah bawah/section berubah.
    }

    fun cycle(next: Boolean) {
        if (openTabs.isEmpty()) return
        val idx = openTabs.indexOfFirst { it.id == activeTabId }
        // With no active tab, indexOfFirst gives -1 and nothing changes.
        if (idx < 0) return
        // Wraps both ways. Example: with 3 tabs and idx 0, previous is (0 - 1 + 3) % 3 = 2.
        val newIdx = if (next) (idx + 1) % openTabs.size
        else (idx - 1 + openTabs.size) % openTabs.size
        openTabs[newIdx].let { it.minimized = false; activeTabId = it.id }
        showingTabs = true
    }

    /** Handler shortcut keyboard. Return true kalau kejadian event dimakan. */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (!isEnabled) return false
        if (event.type != KeyEventType.KeyDown) return false
        if (!event.isCtrlPressed) return false

        val consumed = when (event.key) {
            // Shift reverses the direction.
            Key.Tab -> { cycle(!event.isShiftPressed); true }
            Key.W   -> { requestCloseActive(); true }
            Key.T   -> {
                // Ctrl+T = sembunyikan tab-bar, kembali ke section bottom bar.
                if (showingTabs) browseSection()
                // Ctrl+T is consumed even when the tab bar is already hidden.
                true
            }
            // With fewer than 2 tabs the event is not consumed, so it passes on.
            Key.Backslash -> {
                // Ctrl+\ = toggle split view (tab1 | tab2 berdampingan).
                if (openTabs.size >= 2) {
                    if (splitTabId == null) {
                        // buka split dgn tab terakhir non-aktif
                        openTabs.lastOrNull { it.id != activeTabId }?.let { toggleSplit(it.id) }
                    } else closeSplit()
                    true
                } else false
            }
            else    -> false
        }
        return consumed
    }

    /** Index of the active tab in [openTabs]; -1 when none is active. */
    val activeIndex: Int get() = openTabs.indexOfFirst { it.id == activeTabId }

    /** Title each key was last shown under, kept before a shortcut opens or replaces a tab. */
    private val judulPerKey = mutableMapOf<String, String>()

    fun updateState(key: String, title: String) { judulPerKey[key] = title }

    /** Opens the screen of the tab with [key] once more, in a new tab titled [title]. */
    fun openNew(key: String, title: String) {
        val asal = openTabs.find { it.key == key } ?: return
        open("$key#${counter}", title, asal.icon, content = asal.content)
    }

    /** Replaces the active tab with a fresh copy of the screen of the tab with [key]. */
    fun navigateFresh(key: String, title: String) {
        val asal = openTabs.find { it.key == key } ?: return
        activeTabId?.let { if (it != asal.id) close(it) }
        close(asal.id)
        open(key, title, asal.icon, asal.pinned, asal.content)
    }

    /** Reset semua state tab. */

    fun reset() {
        // The counter is not reset here.
        openTabs.clear()
        activeTabId = null
        splitTabId = null
        showingTabs = false
    }
}

/**
 * Tombol kembali menutup layar aktif hanya jika layar tidak di-pin dan
 * masih ada lebih dari satu layar terbuka.
 */
fun backMenutupLayar(jumlahLayarTerbuka: Int, pinned: Boolean): Boolean =
    !pinned && jumlahLayarTerbuka > 1

/**
 * Bagian navigasi tujuan saat kembali: di mode desktop selalu ke [NavigationItem.Home],
 * selain itu ke bagian asal.
 */
fun bagianKembali(bagianAsal: NavigationItem, modeDesktop: Boolean): NavigationItem =
    if (modeDesktop) NavigationItem.Home else bagianAsal

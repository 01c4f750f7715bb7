/*
 * Checks the settings store: values kept per tenant that fall back to the global value, a switch
 * that turns that fallback off, per-machine keys with no tenant scope, typed getters that parse
 * stored strings, and clearAll.
 */
package snr.keikopos.data

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import snr.keikopos.siapkanFolderUji

class AppSettingServiceTest {
    init {
        siapkanFolderUji()
    }

    /**
     * Both switches are static, so resetting them after each test keeps one test's tenant out of
     * the next.
     */
    @After
    fun lepasTenant() {
        AppSettingService.tenantPaksa = null
        AppSettingService.tanpaWarisanGlobal = false
    }

    @Test
    fun tenantValuesStayApartAndFallBackToTheGlobalValue() {
        AppSettingService().setItem("store_name", "Global")
        AppSettingService.tenantPaksa = "A@Toko.id"
        AppSettingService().setItem("store_name", "Toko A")
        // per-machine keys are never scoped
        AppSettingService().setItem("operation_mode", "LOCAL_LAN")

        // Tenant b has no store_name of its own, so it reads the global value.
        AppSettingService.tenantPaksa = "b@toko.id"
        // a fresh instance reads the same store
        assertEquals("Global", AppSettingService().getItem("store_name"))
        assertEquals("LOCAL_LAN", AppSettingService().operationMode)
        AppSettingService.tanpaWarisanGlobal = true
        assertNull(AppSettingService().getItem("store_name"))

        AppSettingService.tenantPaksa = "a@toko.id"
        assertEquals("Toko A", AppSettingService().storeName)
        assertEquals("Toko A", AppSettingService().getItemTenant("a@toko.id", "store_name"))
    }

    @Test
    fun typedValuesParseAndClearAllRemovesTheListedKeys() {
        val s = AppSettingService()
        // The stored string uses a decimal comma, and the rate getter reads it as 2.5.
        s.setItem("pph23_rate", "2,5")
        s.setBooleanItem("AutoQty", true)
        s.setItem("muEmail", "a@toko.id")
        s.setItem("muPassword", "x")
        assertEquals(2.5, s.pph23Rate, 0.0)
        assertEquals(true, s.isAutoQty)
        assertEquals(true, s.hasMasterLogin())
        // After clearAll, a cleared boolean reads false and a cleared string reads null.
        s.clearAll()
        assertEquals(false, s.isAutoQty)
        assertNull(s.getMuEmail())
    }
}

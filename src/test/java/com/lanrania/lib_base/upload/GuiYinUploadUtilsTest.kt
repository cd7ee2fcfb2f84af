/*
 * Checks that the attribution uploader sends activation, register, retention and pay events only
 * when the app channel and the phone brand both match a supported platform. Each test sets the
 * static channel by reflection and the Robolectric build brand, calls an action, then polls the
 * shared test server's upload log with awaitMain. Every entry in that log starts with the platform
 * name and holds the JSON body. Because the server and the MMKV store outlive a single test, setUp
 * empties the log and tearDown puts the channel back to one that uploads nothing.
 */
package com.lanrania.lib_base.upload

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import appserver.TestAppServer
import appserver.awaitMain
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class GuiYinUploadUtilsTest {
    /**
     * One server instance serves every test class in the run, so its uploads list keeps entries
     * from earlier tests until setUp clears it.
     */
    private val server = TestAppServer.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setUp places this value in the device.oaid system property, and the tests expect it back as
     * userId and from getOAidSync.
     */
    private val oaid = "1f2e3d4c-0000-4000-8000-00000000abcd"
    /**
     * The registry is moved straight to RESUMED and never moved again, so the owner handed to
     * every action is never destroyed during a test.
     */
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        System.setProperty("device.oaid", oaid)
        server.uploads.clear()
    }

    @After
    fun tearDown() {
        System.clearProperty("device.oaid")
        // Huawei is a channel that sends nothing, as the brand-mismatch test shows, so a later
        // test cannot pick up this test's vivo or oppo channel.
        channel("huawei")
    }

    /**
     * The field is static, so set takes null for the instance; this skips the manifest lookup that
     * ChannelUtils.init would do.
     */
    private fun channel(name: String) =
        ChannelUtils::class.java.getDeclaredField("channel").run { isAccessible = true; set(null, name) }

    @Test
    fun vivoChannelOnAVivoPhoneUploadsActivationRegisterAndPay() {
        channel("vivo")
        ShadowBuild.setBrand("vivo")
        GuiYinUploadUtils.openAction(owner, app)
        assertTrue(awaitMain { server.uploads.size == 1 })
        GuiYinUploadUtils.registerAction(owner, app)
        assertTrue(awaitMain { server.uploads.size == 2 })
        GuiYinUploadUtils.payAction(owner, app, 12, "token")
        assertTrue(awaitMain { server.uploads.size == 3 })
        assertTrue(server.uploads.all { it.startsWith("vivo ") && it.contains("\"userId\":\"$oaid\"") })
        assertTrue(server.uploads[0].contains("\"cvType\":\"ACTIVATION\""))
        assertTrue(server.uploads[1].contains("\"cvType\":\"REGISTER\""))
        // The pay amount is scaled by 100 into cvParam: 12 becomes 1200.
        assertTrue(server.uploads[2].contains("\"cvParam\":1200"))
    }

    @Test
    fun openActionReportsTheNextDayOnlyBetween24And48HoursAfterTheFirstLaunch() {
        channel("vivo")
        ShadowBuild.setBrand("vivo")
        MMKVUtils.save("FIRST_LAUNCH", false)
        // 50 hours after the first launch is past the 24–48 hour window, so no retention event may
        // be sent; awaitMain(1000) gives up after one second and returns false.
        MMKVUtils.save("FIRST_LAUNCH_TIME", System.currentTimeMillis() - 50 * 3600_000L)
        GuiYinUploadUtils.openAction(owner, app)
        assertFalse(awaitMain(1000) { server.uploads.isNotEmpty() })
        // 30 hours falls inside the window, so RETENTION_1 is sent once.
        MMKVUtils.save("FIRST_LAUNCH_TIME", System.currentTimeMillis() - 30 * 3600_000L)
        GuiYinUploadUtils.openAction(owner, app)
        assertTrue(awaitMain { server.uploads.isNotEmpty() })
        assertTrue(server.uploads[0].contains("\"cvType\":\"RETENTION_1\""))
        // a later launch in the same window sends it no more
        GuiYinUploadUtils.openAction(owner, app)
        assertFalse(awaitMain(1000) { server.uploads.size > 1 })
    }

    @Test
    fun oppoAndHonorChannelsUploadToTheirOwnServers() {
        channel("oppo")
        ShadowBuild.setBrand("oppo")
        GuiYinUploadUtils.registerAction(owner, app)
        assertTrue(awaitMain { server.uploads.size == 1 })
        channel("rongyao")
        GuiYinUploadUtils.payAction(owner, app, 12, "token")
        assertTrue(awaitMain { server.uploads.size == 2 })
        assertTrue(server.uploads[0].startsWith("oppo ") && server.uploads[0].contains("\"data_type\":3"))
        assertTrue(server.uploads[1].startsWith("honor ") && server.uploads[1].contains("\"pay_amount\":1200"))
    }

    @Test
    fun nothingIsUploadedFromAnotherBrandOrOnOtherChannels() {
        channel("vivo")
        ShadowBuild.setBrand("oppo")
        GuiYinUploadUtils.registerAction(owner, app)
        channel("huawei")
        GuiYinUploadUtils.registerAction(owner, app)
        assertFalse(awaitMain(1500) { server.uploads.isNotEmpty() })
    }

    @Test
    fun deviceIdIsTheOaidsHashOrOneGeneratedIdThatIsKept() {
        assertEquals(oaid, GuiYinUploadUtils.getOAidSync(app, 3))
        val hashed = GuiYinUploadUtils.getOrGenerateDeviceId(oaid)
        // The OAID is hashed to a 32-character id, and the same input gives the same id each time.
        assertEquals(32, hashed.length)
        assertEquals(hashed, GuiYinUploadUtils.getOrGenerateDeviceId(oaid))
        // With an empty OAID an id is generated once and stored, so the second call returns the
        // same value, and it differs from the hashed one.
        val generated = GuiYinUploadUtils.getOrGenerateDeviceId("")
        assertEquals(generated, GuiYinUploadUtils.getOrGenerateDeviceId(""))
        assertNotEquals(hashed, generated)
    }
}

/*
 * Checks that MMKVUtils stores booleans, longs, ints and strings under their keys and returns them
 * with the same type. It also checks that a second MMKV.initialize, as on a new app start, reads
 * back what the first one stored.
 */
package com.lanrania.lib_base.mmkv

import org.robolectric.RuntimeEnvironment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MMKVUtilsTest {

    @Test
    fun valuesKeepTheirTypeAcrossARestart() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        assertEquals(false, MMKVUtils.get("FIRST_SHOW_PRIVACY", false))
        MMKVUtils.save("FIRST_SHOW_PRIVACY", true)
        MMKVUtils.save("FIRST_OPEN_TIME", 1709253000000L)
        // Reading with an Int default of 0 and putting back the value plus one counts a use from 0
        // to 1.
        MMKVUtils.put("function1", MMKVUtils.get("function1", 0) + 1)
        MMKVUtils.save("name", "u")

        // a new start initializes again and reads what the last one stored
        MMKV.initialize(RuntimeEnvironment.getApplication())
        assertEquals(true, MMKVUtils.get("FIRST_SHOW_PRIVACY", false))
        assertEquals(1709253000000L, MMKVUtils.get("FIRST_OPEN_TIME", 0L))
        // The declared Int type makes the check fail if the value comes back as another number
        // type.
        val uses: Int = MMKVUtils.get("function1", 0)
        assertEquals(1, uses)
        assertEquals("u", MMKVUtils.get("name", ""))
    }
}

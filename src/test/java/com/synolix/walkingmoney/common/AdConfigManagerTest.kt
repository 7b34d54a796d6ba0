/*
 * Tests how AdConfigManager picks an ad placement, using per-adid last-use times and daily counts
 * kept in MMKV. `placement`, `config` and `newConfig` build the JSON that `initDataWithJson` and
 * `initNewDataWithJson` load, and `used` seeds MMKV before a load. Each getter call records a use,
 * so the order and number of calls in a test decide the expected picks. The last test checks when
 * the config files are rewritten on disk, and which file `init` reads back for each plan type.
 */
package com.synolix.walkingmoney.common

import com.synolix.walkingmoney.WPApplication
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdConfigManagerTest {
    private val context = WPApplication.getContext()
    private val mmkv = MMKV.defaultMMKV()
    /**
     * Milliseconds, captured once, so every `used` offset is measured from the same instant.
     */
    private val now = System.currentTimeMillis()

    /**
     * Each placement has a cap of `maxtimes` (2 by default) and a 30-second interval. An adid used
     * 10 seconds ago is therefore not ready yet, and one with count 2 has reached its cap.
     */
    private fun placement(adid: String, maxtimes: Int = 2) =
        """{"platformidentity":"csj","maxtimes":$maxtimes,"intervaltime":30,"adid":"$adid"}"""

    private fun config(version: String, kind: String, vararg placements: String) = JSONObject(
        """{"versionid":"$version","platformadidlist":[{"typeidentity":"$kind","adidlist":[${placements.joinToString(",")}]}]}""")

    /**
     * Each tier name t yields two placements, t_a and t_b, under the jlsp type. The tiers are
     * listed in order in `usergradelist`.
     */
    private fun newConfig(version: String, vararg tiers: String) = JSONObject(
        """{"versionid":"$version","platformadidlist":[{"typeidentity":"jlsp","usergradelist":[""" +
                tiers.joinToString(",") { """{"platformadidlist":[${placement(it + "_a")},${placement(it + "_b")}]}""" } + "]}]}")

    private fun used(adid: String, secondsAgo: Long, count: Int) {
        // Writes the last-use time and today's count under per-adid keys, the same keys the
        // manager reads and updates.
        mmkv.putLong("MMKV_ADCODE_TIMEPRE_$adid", now - secondsAgo * 1000).putInt("MMKV_ADCODE_COUNTPRE_$adid", count)
    }

    @Test
    fun choosesTheFirstNeverLoadedThenAnElapsedOneUnderItsCapElseTheLongestIdle() {
        // `recent` is still inside its 30-second interval; `capped` is past its interval but at
        // count 2, which equals its cap.
        used("recent", 10, 1)
        used("capped", 60, 2)
        AdConfigManager.initDataWithJson(config("9.1", "kp", placement("recent"), placement("capped"), placement("fresh")), context)
        // `fresh` has no stored time, so it wins over both seeded placements.
        assertEquals("fresh", AdConfigManager.getSplashAdInfo().adid)
        // `fresh` was just used, `recent` is within its interval and `capped` is at its cap, so
        // the fallback picks the longest idle: `capped`, idle 60 seconds against 10 and 0.
        assertEquals("nothing is ready: the longest idle", "capped", AdConfigManager.getSplashAdInfo().adid)
        // 60 seconds is past the 30-second interval, and count 1 is under the cap of 2, so
        // `recent` becomes eligible.
        used("recent", 60, 1)
        AdConfigManager.initDataWithJson(config("9.1", "kp", placement("recent"), placement("capped"), placement("fresh")), context)
        val chosen = AdConfigManager.getSplashAdInfo()
        assertEquals("recent", chosen.adid)
        // Picking raises the count from 1 to 2, both in the returned info and in MMKV.
        assertEquals(2, chosen.todayUsedCount)
        assertEquals(2, mmkv.getInt("MMKV_ADCODE_COUNTPRE_recent", 0))
    }

    @Test
    fun aNewDayStartsTheUseCountAgain() {
        // The last use is more than a day ago, with a count of 2.
        used("yesterday", 24 * 3600 + 60, 2)
        AdConfigManager.initDataWithJson(config("9.2", "jlsp", placement("yesterday")), context)
        // The default of -1 proves the key was rewritten to 0 by the load itself, before any pick.
        assertEquals(0, mmkv.getInt("MMKV_ADCODE_COUNTPRE_yesterday", -1))
        assertEquals(1, AdConfigManager.getRewardAdInfo().todayUsedCount)
    }

    @Test
    fun newUsersRotateThroughTheTierOfTheirDays() {
        mmkv.putInt("MMKV_USER_PLAN_TYPE", 2)
        // Expected tier for each day count: days 0 to 7 use t0, 8 to 14 use t1, and 15 uses t2.
        for ((days, tier) in listOf(0 to "t0", 7 to "t0", 8 to "t1", 14 to "t1", 15 to "t2")) {
            mmkv.putInt("MMKV_USER_DAYS_REWARDVIDEO", days)
            // The total play count is reset each round, so every round starts its rotation at _a.
            mmkv.putInt("MMKV_USER_TOTAL_REWARDVIDEO_PLAY_COUNT", 0)
            AdConfigManager.initNewDataWithJson(newConfig("9.3", "t0", "t1", "t2"), context)
            val picks = List(3) { AdConfigManager.getNewRewardAdInfo().adid }
            assertEquals("day $days", listOf("${tier}_a", "${tier}_b", "${tier}_a"), picks)
        }
        // The days change without a new load, so the pick still comes from t2, the tier loaded for
        // day 15. After three picks the rotation continues with _b.
        mmkv.putInt("MMKV_USER_DAYS_REWARDVIDEO", 3)
        assertEquals("plan 2 within 7 days rotates", "t2_b", AdConfigManager.getAdplacementInfo("AD_PLACEMENT_REWARD_VIDEO").adid)
    }

    @Test
    fun aNewVersionRewritesTheSavedFileAndThePlanTypeChoosesWhichFileStartsTheApp() {
        val file = File(context.filesDir, "walkingmoney/config.json")
        AdConfigManager.initDataWithJson(config("9.4", "jlsp", placement("saved")), context)
        assertTrue(file.readText().contains("saved"))
        // Same versionid, so the saved file keeps its earlier content.
        AdConfigManager.initDataWithJson(config("9.4", "jlsp", placement("same_version")), context)
        assertTrue("same version: kept", file.readText().contains("saved"))
        AdConfigManager.initDataWithJson(config("9.5", "jlsp", placement("newer")), context)
        assertTrue(file.readText().contains("newer"))
        // Writes config_new.json, the file read back below.
        AdConfigManager.initNewDataWithJson(newConfig("9.6", "n0", "n1", "n2"), context)

        // Same version 9.5, so only memory holds `in_memory`. `init` then reloads from config.json
        // and restores `newer`.
        AdConfigManager.initDataWithJson(config("9.5", "jlsp", placement("in_memory")), context)
        AdConfigManager.init(context)
        assertEquals("plan 1 reads config.json", "newer", AdConfigManager.getRewardAdInfo().adid)
        mmkv.putInt("MMKV_USER_PLAN_TYPE", 2)
        // Same version 9.6, so config_new.json still holds the n tiers while memory holds the m
        // tiers.
        AdConfigManager.initNewDataWithJson(newConfig("9.6", "m0", "m1", "m2"), context)
        AdConfigManager.initDataWithJson(config("9.5", "jlsp", placement("in_memory")), context)
        AdConfigManager.init(context)
        assertEquals("other plans read config_new.json", "n0_a", AdConfigManager.getNewRewardAdInfo().adid)
        assertEquals("and config.json, for the splash and later days", "newer", AdConfigManager.getRewardAdInfo().adid)
    }
}

/*
 * Chooses which ad unit to serve for each ad placement, using lists parsed from two JSON configs:
 * a per-ad config and a grade-based rotation config. At startup, init fills the lists from copies
 * saved earlier under the app's files directory or, failing that, from the bundled assets.
 * checkAdConfigUpdate later fetches both configs over the network and passes them through the same
 * parsers, which save a fresh copy whenever the versionid differs from the one stored in a
 * multi-process MMKV instance. getAdplacementInfo sends each request either to a rotation picker,
 * which cycles through a list by a persisted play counter, or to a time-and-quota picker. That
 * picker keeps each ad's load time and daily count both on the AdPlatformInfo objects and in
 * default MMKV. The lists are empty until a parser has run, so calling a picker before init, or on
 * a list the config left empty, throws on indexing.
 */
package com.synolix.walkingmoney.common

import android.content.Context
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.modules.login.NextAdEvent
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import com.tencent.mmkv.MMKV
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Single process-wide instance whose only in-memory state is the eight lists below; the parsers
 * clear and refill those lists in place rather than replacing them.
 */
object AdConfigManager {
    /**
     * Serves as the log tag for placement lookups and the grade-day log line.
     */
    const val EVENT_ID = "AdManager"
    private const val CONFIG_NAME = "config.json"
    private const val CONFIG_NAME_NEW = "config_new.json"
    /**
     * Starts with a slash because it is appended straight onto filesDir.path; both downloaded
     * configs are saved in this one subdirectory.
     */
    private const val CONFIG_DOWNLOAD_DIRECTORY = "/walkingmoney"
    const val AD_TT = "csj"
    const val AD_QQ = "gdt"
    const val AD_HW = "hw"
    const val AD_BJX = "bjx"

    /**
     * Keys for the last saved versionid of each config; they live in the multi-process MMKV
     * instance, not the default one, and read as 1.0.0 until first written.
     */
    private const val MMKV_INTER_PROCESS_CONFIG_VERSION = "MMKV_INTER_PROCESS_CONFIG_VERSION"
    private const val MMKV_INTER_PROCESS_CONFIG_VERSION_NEW = "MMKV_INTER_PROCESS_CONFIG_VERSION_NEW"

    /**
     * Created once, the first time the object is touched, so NetworkManager.retrofit must be
     * usable by then.
     */
    private val request = NetworkManager.retrofit.create(UserRequest::class.java)

    /**
     * Regular lists, filled from config.json. Each entry carries a last load time and a daily
     * count restored from MMKV; the time-and-quota pickers read them and refreshAdData updates
     * them.
     */
    private var rewardAdConfigList = mutableListOf<AdPlatformInfo>()

    private var splashAdConfigList = mutableListOf<AdPlatformInfo>()

    private var expressAdConfigList = mutableListOf<AdPlatformInfo>()

    private var fullscreenAdConfigList = mutableListOf<AdPlatformInfo>()

    /**
     * Rotation lists, filled from one grade of config_new.json. Their entries start with zero time
     * and count, since the rotation pickers index them only by a play counter.
     */
    private var rewardNewAdConfigList = mutableListOf<AdPlatformInfo>()

    private var splashNewAdConfigList = mutableListOf<AdPlatformInfo>()

    private var expressNewAdConfigList = mutableListOf<AdPlatformInfo>()

    private var fullscreenNewAdConfigList = mutableListOf<AdPlatformInfo>()

    /**
     * Only one source is loaded: if the downloaded files for the current plan type parse, the
     * bundled assets are skipped entirely.
     */
    fun init(context: Context) {
        // 先加载下载下来的配置
        if (loadDownloadedAdConfig(context)) {
            return
        }

        // 否则加载assets的配置
        loadAssetAdConfig(context)
    }

    /**
     * Plan type 1, the default when unset, always uses the regular lists. For any other plan,
     * reward, fullscreen and express requests use the rotation list while that placement's day
     * counter is 7 or less; for example, plan 2 with 8 reward days goes to getRewardAdInfo. Splash
     * ignores plan and days. Reward and fullscreen lookups post a NextAdEvent with the chosen
     * adid, tagged 1 for reward and 0 for fullscreen; express posts nothing.
     */
    fun getAdplacementInfo(adplacement: String): AdPlatformInfo {
        DebugLog.d(EVENT_ID, adplacement)
        val plantype = MMKV.defaultMMKV().getInt("MMKV_USER_PLAN_TYPE", 1)
        when (adplacement) {
            WPAdConfig.AD_PLACEMENT_REWARD_VIDEO -> {
                val rewardVideoDays = MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_REWARDVIDEO",0)
                if (plantype != 1 && rewardVideoDays <= 7) { //新用户置量
                    val adInfo = getNewRewardAdInfo()
                    EventBus.getDefault().post(NextAdEvent(1, adInfo.adid))
                    return adInfo
                } else {
                    val adInfo =  getRewardAdInfo()
                    EventBus.getDefault().post(NextAdEvent(1, adInfo.adid))
                    return adInfo
                }
            }
            WPAdConfig.AD_PLACEMENT_SPLASH ->
            {
                return getSplashAdInfo()
            }
            WPAdConfig.AD_PLACEMENT_FULLSCREEN_VIDEO -> {
                val fullScreenVideoDays = MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_FULLSCREENVIDEO",0)
                if (plantype != 1 && fullScreenVideoDays <= 7) { //新用户置量
                    val adInfo =  getNewFullScreenAdInfo()
                    EventBus.getDefault().post(NextAdEvent(0, adInfo.adid))
                    return adInfo
                } else {
                    val adInfo =  getFullScreenAdInfo()
                    EventBus.getDefault().post(NextAdEvent(0, adInfo.adid))
                    return adInfo
                }
            }
            else -> {
                // Any placement string not matched above lands here, not only an express one.
                val expressDays = MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_EXPRESS",0)
                if (plantype != 1 && expressDays <= 7) { //新用户置量
                    return getNewExpressAdInfo()
                } else {
                    return getExpressAdInfo()
                }
            }
        }
    }

    /**
     * Walks the list in order and takes the first entry never loaded (time 0 or less). Failing
     * that, it takes the first entry whose gap since its last load exceeds intervaltime seconds
     * while today's count is under maxtimes. If none qualifies, it returns the entry idle longest,
     * ignoring both limits. Example: A was loaded 10 s ago with interval 30; B was loaded 120 s
     * ago with count 5 of max 5. A fails the gap and B fails the quota, so B wins on its 120 s gap
     * and its count becomes 6.
     */
    fun getSplashAdInfo(): AdPlatformInfo {
        // Starting from index 0 means an empty list throws here, and index 0 is the answer when no
        // entry has a gap above zero.
        var maxIntervalAdPlatformInfo = splashAdConfigList[0]
        var maxInterval = 0L
        for (i in 0..splashAdConfigList.size - 1)
        {
            val adPlatformInfo = splashAdConfigList[i]
            DebugLog.d("Splash", "adPlatformInfo--" + adPlatformInfo.adid)
            if (adPlatformInfo.lastLoadTime <= 0)
            {
                refreshAdData(adPlatformInfo)
                DebugLog.d("AdManager", "Splash_" + adPlatformInfo.adid)
                return adPlatformInfo
            }
            // intervaltime is in seconds, so it is scaled to milliseconds before comparing with
            // the clock difference.
            if (System.currentTimeMillis() - adPlatformInfo.lastLoadTime > adPlatformInfo.intervaltime * 1000 && adPlatformInfo.todayUsedCount < adPlatformInfo.maxtimes)
            {
                refreshAdData(adPlatformInfo)
                DebugLog.d("AdManager", "Splash_" + adPlatformInfo.adid)
                return adPlatformInfo
            }
            // The strict comparison keeps the earliest entry when gaps are equal.
            if(System.currentTimeMillis() - adPlatformInfo.lastLoadTime > maxInterval)
            {
                maxInterval = System.currentTimeMillis() - adPlatformInfo.lastLoadTime
                maxIntervalAdPlatformInfo = adPlatformInfo
            }
        }
        // Stamping the chosen entry here is what pushes it behind the others on the next call.
        refreshAdData(maxIntervalAdPlatformInfo)
        DebugLog.d("AdManager", "Splash_" + maxIntervalAdPlatformInfo.adid)
        return maxIntervalAdPlatformInfo
    }

    /**
     * Same three-step choice as getSplashAdInfo (first unused, then gap and quota, then longest
     * idle), applied to the regular fullscreen list.
     */
    fun getFullScreenAdInfo(): AdPlatformInfo {
        var maxIntervalAdPlatformInfo = fullscreenAdConfigList[0]
        var maxInterval = 0L
        for (i in 0..fullscreenAdConfigList.size - 1)
        {
            val adPlatformInfo = fullscreenAdConfigList[i]
            if (adPlatformInfo.lastLoadTime <= 0)
            {
                refreshAdData(adPlatformInfo)
                DebugLog.d("AdManager", "FullScreen_" + adPlatformInfo.adid)
                return adPlatformInfo
            }
            if (System.currentTimeMillis() - adPlatformInfo.lastLoadTime > adPlatformInfo.intervaltime * 1000 && adPlatformInfo.todayUsedCount < adPlatformInfo.maxtimes)
            {
                refreshAdData(adPlatformInfo)
                DebugLog.d("AdManager", "FullScreen_" + adPlatformInfo.adid)
                return adPlatformInfo
            }
            if(System.currentTimeMillis() - adPlatformInfo.lastLoadTime > maxInterval)
            {
                maxInterval = System.currentTimeMillis() - adPlatformInfo.lastLoadTime
                maxIntervalAdPlatformInfo = adPlatformInfo
            }
        }
        refreshAdData(maxIntervalAdPlatformInfo)
        DebugLog.d("AdManager", "FullScreen_" + maxIntervalAdPlatformInfo.adid)
        return maxIntervalAdPlatformInfo
    }

    /**
     * Cycles through the rotation list by a persisted total play count, ignoring interval and
     * quota, and never calls refreshAdData. With 3 entries and a stored count of 7, index 7 % 3 =
     * 1 is returned and 8 is saved. An empty list makes the modulo divide by zero.
     */
    fun getNewFullScreenAdInfo(): AdPlatformInfo {
        val playCount = MMKV.defaultMMKV().getInt("MMKV_USER_TOTAL_FULLSCREENVIDEO_PLAY_COUNT",0)
        val i = playCount % fullscreenNewAdConfigList.size
        val adPlatformInfo = fullscreenNewAdConfigList[i]
        DebugLog.d("AdManager", "Fullscreen_new" + adPlatformInfo.adid + " platformidentity=" + adPlatformInfo.platformidentity +  " playTotalCount=" + playCount + " fullscreenNewAdConfigList.size=" + fullscreenNewAdConfigList.size)
        // The counter rises on every lookup, so two lookups in a row return neighbouring entries,
        // wrapping at the end.
        MMKV.defaultMMKV().putInt("MMKV_USER_TOTAL_FULLSCREENVIDEO_PLAY_COUNT", playCount + 1)
        return adPlatformInfo
    }

    /**
     * Same selection as getSplashAdInfo over the regular express list; in the logs, tag2 marks the
     * never-loaded exit, tag1 the gap-and-quota exit and tag3 the longest-idle fallback.
     */
    fun getExpressAdInfo(): AdPlatformInfo {
        DebugLog.d("AdManager", "Express" + "_getExpressAdInfo")
        var maxIntervalAdPlatformInfo = expressAdConfigList[0]
        var maxInterval = 0L
        for (i in 0..expressAdConfigList.size - 1)
        {
            val adPlatformInfo = expressAdConfigList[i]
            if (adPlatformInfo.lastLoadTime <= 0)
            {
                refreshAdData(adPlatformInfo)
                DebugLog.d("AdManager", "Express_tag2" + adPlatformInfo.adid + " " + adPlatformInfo.lastLoadTime + " " + adPlatformInfo.todayUsedCount)
                return adPlatformInfo
            }
            if (System.currentTimeMillis() - adPlatformInfo.lastLoadTime > adPlatformInfo.intervaltime * 1000 && adPlatformInfo.todayUsedCount < adPlatformInfo.maxtimes)
            {
                refreshAdData(adPlatformInfo)
                DebugLog.d("AdManager", "Express_tag1" + adPlatformInfo.adid + " " + adPlatformInfo.lastLoadTime + " " + adPlatformInfo.todayUsedCount)
                return adPlatformInfo
            }
            if(System.currentTimeMillis() - adPlatformInfo.lastLoadTime > maxInterval)
            {
                maxInterval = System.currentTimeMillis() - adPlatformInfo.lastLoadTime
                maxIntervalAdPlatformInfo = adPlatformInfo
            }
        }
        refreshAdData(maxIntervalAdPlatformInfo)
        DebugLog.d("AdManager", "Express_tag3" + maxIntervalAdPlatformInfo.adid + " " + maxIntervalAdPlatformInfo.lastLoadTime + " " + maxIntervalAdPlatformInfo.todayUsedCount)
        return maxIntervalAdPlatformInfo
    }

    /**
     * Rotation picker for express, with its own counter key and the same modulo rule as
     * getNewFullScreenAdInfo.
     */
    fun getNewExpressAdInfo(): AdPlatformInfo {
        val playCount = MMKV.defaultMMKV().getInt("MMKV_USER_TOTAL_EXPRESS_PLAY_COUNT",0)
        val i = playCount % expressNewAdConfigList.size
        val adPlatformInfo = expressNewAdConfigList[i]
        MMKV.defaultMMKV().putInt("MMKV_USER_TOTAL_EXPRESS_PLAY_COUNT", playCount + 1)
        DebugLog.d("AdManager", "Express_new" + adPlatformInfo.adid)
        return adPlatformInfo
    }

    /**
     * Returns the stored reward value, or 16 when the key has never been written; the splash and
     * fullscreen readers below work the same way with their own keys.
     */
    fun getRewardClc(): Int {
        return MMKV.defaultMMKV().getInt("MMKV_CLC_REWARDVIDEO", 16)
    }

    fun getSplashClc(): Int {
        return MMKV.defaultMMKV().getInt("MMKV_CLC_SPLASH", 16)
    }

    fun getFullScreenClc(): Int {
        return MMKV.defaultMMKV().getInt("MMKV_CLC_FULLSCREEN", 16)
    }

    /**
     * Same selection as getSplashAdInfo over the regular reward list.
     */
    fun getRewardAdInfo(): AdPlatformInfo {
        var maxIntervalAdPlatformInfo = rewardAdConfigList[0]
        var maxInterval = 0L
        for (i in 0..rewardAdConfigList.size - 1)
        {
            val adPlatformInfo = rewardAdConfigList[i]
            if (adPlatformInfo.lastLoadTime <= 0)
            {
                refreshAdData(adPlatformInfo)
                DebugLog.d("AdManager", "Reward_" + adPlatformInfo.adid + " " + adPlatformInfo.lastLoadTime + " " + adPlatformInfo.todayUsedCount)
                return adPlatformInfo
            }
            if (System.currentTimeMillis() - adPlatformInfo.lastLoadTime > adPlatformInfo.intervaltime * 1000 && adPlatformInfo.todayUsedCount < adPlatformInfo.maxtimes)
            {
                refreshAdData(adPlatformInfo)
                DebugLog.d("AdManager", "Reward_" + adPlatformInfo.adid + " " + adPlatformInfo.lastLoadTime + " " + adPlatformInfo.todayUsedCount)
                return adPlatformInfo
            }
            if(System.currentTimeMillis() - adPlatformInfo.lastLoadTime > maxInterval)
            {
                maxInterval = System.currentTimeMillis() - adPlatformInfo.lastLoadTime
                maxIntervalAdPlatformInfo = adPlatformInfo
            }
        }
        refreshAdData(maxIntervalAdPlatformInfo)
        DebugLog.d("AdManager", "Reward_" + maxIntervalAdPlatformInfo.adid + " " + maxIntervalAdPlatformInfo.lastLoadTime + " " + maxIntervalAdPlatformInfo.todayUsedCount)
        return maxIntervalAdPlatformInfo
    }

    /**
     * Rotation picker for reward video, with the same modulo rule as getNewFullScreenAdInfo and
     * its own counter key.
     */
    fun getNewRewardAdInfo(): AdPlatformInfo {
        val playCount = MMKV.defaultMMKV().getInt("MMKV_USER_TOTAL_REWARDVIDEO_PLAY_COUNT",0)
        val i = playCount % rewardNewAdConfigList.size
        val adPlatformInfo = rewardNewAdConfigList[i]
        DebugLog.d("AdManager", "Reward_new" + adPlatformInfo.adid + " platformidentity=" + adPlatformInfo.platformidentity + " playTotalCount=" + playCount + " rewardNewAdConfigList.size=" + rewardNewAdConfigList.size)
        MMKV.defaultMMKV().putInt("MMKV_USER_TOTAL_REWARDVIDEO_PLAY_COUNT",playCount + 1)
        return adPlatformInfo
    }

    /**
     * Records one use both on the object and in default MMKV, under keys built from the adid, so
     * initDataWithJson can restore the time and count after a restart. Ads that share an adid
     * share these keys. Example: an entry with count 2 leaves with count 3 and its time set to
     * now.
     */
    fun refreshAdData(adPlatformInfo: AdPlatformInfo) {
        adPlatformInfo.lastLoadTime = System.currentTimeMillis()
        MMKV.defaultMMKV().putLong("MMKV_ADCODE_TIMEPRE_" + adPlatformInfo.adid, System.currentTimeMillis())
        val count = adPlatformInfo.todayUsedCount + 1
        MMKV.defaultMMKV().putInt("MMKV_ADCODE_COUNTPRE_" + adPlatformInfo.adid, count)
        adPlatformInfo.todayUsedCount = count
    }

    /**
     * Starts both downloads at once. Each callback runs on its own when its response arrives, in
     * either order, and rebuilds only its own set of lists.
     */
    fun checkAdConfigUpdate(context: Context) {
        downloadAdConfig(context)
        downloadNewAdConfig(context)
    }

    private fun downloadAdConfig(context: Context) {
        request.getAdConfig().enqueue(object : CustomCallback("getAdConfig") {
            // A payload that is not a JSONObject is ignored, leaving the current lists and the
            // saved file unchanged.
            override fun onResponseSucceed(data: Any) {
                (data as? JSONObject)?.let {
                    initDataWithJson(it, context)
                }
            }
        })
    }

    private fun downloadNewAdConfig(context: Context) {
        request.getNewAdConfig().enqueue(object : CustomCallback("getNewAdConfig") {
            override fun onResponseSucceed(data: Any) {
                (data as? JSONObject)?.let {
                    initNewDataWithJson(it, context)
                }
            }
        })
    }

    // 是否加载下载的配置
    private fun loadDownloadedAdConfig(context: Context): Boolean {
        // Every plan reads config.json into the regular lists, which the splash and the days past
        // the seventh use; a plan type other than 1 also reads config_new.json into the rotation
        // lists.
        val plantype = MMKV.defaultMMKV().getInt("MMKV_USER_PLAN_TYPE", 1)
        // Returns false when config.json is missing or fails to read or parse, and init then
        // parses the assets instead. If config.json parses but config_new.json is missing or
        // fails, false is still returned. In that case init reparses both asset files, replacing
        // the regular lists just built, and writes the asset copy over the saved config.json if
        // its versionid differs from the stored one.
        val filePath = context.filesDir.path + "$CONFIG_DOWNLOAD_DIRECTORY/$CONFIG_NAME"
        val configFile = File(filePath)
        if (!configFile.exists()) {
            return false
        }
        try {
            val fis = FileInputStream(configFile)
            val outputStream = StringBuilder()
            val buffer = ByteArray(1024)
            // Reads in 1024-byte chunks until read returns -1 at end of file.
            var length = fis.read(buffer)
            while (length != -1) {
                outputStream.append(String(buffer, 0, length))
                // Read more bytes
                length = fis.read(buffer)
            }
            fis.close()
            Logger.i("AdConfigLog", "load downloaded config:$outputStream")
            // init data
            val json = JSONObject(outputStream.toString())
            // The stored versionid was written together with this file, so it normally matches,
            // and this call rebuilds the lists without rewriting the file.
            initDataWithJson(json, context)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        if (plantype != 1) {
            val filePath = context.filesDir.path + "$CONFIG_DOWNLOAD_DIRECTORY/$CONFIG_NAME_NEW"
            val configFile = File(filePath)
            // A plan that needs rotation lists but has no saved copy of them falls back to the
            // assets.
            if (!configFile.exists()) {
                return false
            }
            try {
                val fis = FileInputStream(configFile)
                val outputStream = StringBuilder()
                val buffer = ByteArray(1024)
                var length = fis.read(buffer)
                while (length != -1) {
                    outputStream.append(String(buffer, 0, length))
                    // Read more bytes
                    length = fis.read(buffer)
                }
                fis.close()
                Logger.i("AdConfigLog", "load downloaded config:$outputStream")
                // init data
                val json = JSONObject(outputStream.toString())
                initNewDataWithJson(json, context)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    /**
     * Unlike the downloaded path, this parses both asset files whatever the plan type. Exceptions
     * from opening or parsing are not caught here and propagate out of init.
     */
    private fun loadAssetAdConfig(context: Context) {
        val inputStream: InputStream = context.resources.assets.open(CONFIG_NAME)
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        val line = StringBuilder()
        // Lines are joined without their line breaks, which valid JSON does not need between
        // tokens.
        var text: String? = bufferedReader.readLine()
        while (text != null) {
            line.append(text)
            text = bufferedReader.readLine()
        }
        bufferedReader.close()
        Logger.i("AdConfigLog", "load assets config:$line")
        val json = JSONObject(line.toString())
        // On a first run this also saves the asset copy to files storage, unless the asset
        // versionid equals the 1.0.0 default, so later init calls can take the downloaded path.
        initDataWithJson(json, context)

        val inputStreamNew: InputStream = context.resources.assets.open(CONFIG_NAME_NEW)
        val inputStreamReaderNew = InputStreamReader(inputStreamNew)
        val bufferedReaderNew = BufferedReader(inputStreamReaderNew)
        val lineNew = StringBuilder()
        var textNew: String? = bufferedReaderNew.readLine()
        while (textNew != null) {
            lineNew.append(textNew)
            textNew = bufferedReaderNew.readLine()
        }
        bufferedReaderNew.close()
        val jsonNew = JSONObject(lineNew.toString())
        initNewDataWithJson(jsonNew, context)
    }

    // 解析json
    fun initDataWithJson(jsonObject: JSONObject?, context: Context) {
        // Versions live in an MMKV instance opened in MULTI_PROCESS_MODE, so the app's processes
        // share them. When the incoming versionid differs, the saved file is replaced with this
        // JSON; when it matches, the file is left alone and only the lists are rebuilt. A missing
        // versionid makes getString throw before anything changes.
        val mkvEngine = MMKV.mmkvWithID("WalkerMoneyInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        val localVersion = mkvEngine.getString(MMKV_INTER_PROCESS_CONFIG_VERSION, "1.0.0")
        val jsonVersion = jsonObject?.getString("versionid")
        if (jsonVersion != localVersion) { // 配置不同
            mkvEngine.putString(MMKV_INTER_PROCESS_CONFIG_VERSION, jsonVersion)
            // 本地删除旧配置
            val filePath = context.filesDir.path + "$CONFIG_DOWNLOAD_DIRECTORY/$CONFIG_NAME"
            val configFile = File(filePath)
            if (configFile.exists()) {
                configFile.delete()
            }
            // 创建新配置文件
            val dirPath = context.filesDir.path + CONFIG_DOWNLOAD_DIRECTORY
            val configDir = File(dirPath)
            if (!configDir.exists()) {
                // mkdir creates only the last directory level, which is enough because it sits
                // directly under filesDir.
                configDir.mkdir()
            }
            configFile.createNewFile()
            // 写入新配置
            configFile.writeBytes(jsonObject.toString().toByteArray(Charset.defaultCharset()))
        }
        // getJSONArray throws when platformadidlist is absent, so this null check only lets a null
        // jsonObject through.
        val jsonArray = jsonObject?.getJSONArray("platformadidlist")
        if (null != jsonArray) {
            for (i in 0 until jsonArray.length()) {
                // Blocks with a blank typeidentity are skipped entirely.
                val adTagName = jsonArray.getJSONObject(i).optString("typeidentity")
                if (adTagName.isNullOrBlank()) {
                    continue
                }
                val detailArray = jsonArray.getJSONObject(i).optJSONArray("adidlist")
                // Unknown tags map to null, so their entries are read but added nowhere. Lists
                // whose tag is absent from the JSON keep their previous contents, and a tag listed
                // twice ends up holding only its last block.
                val adList = when (adTagName) {
                    "jlsp" -> rewardAdConfigList
                    "kp" -> splashAdConfigList
                    "qpsp" -> fullscreenAdConfigList
                    "xxl" -> expressAdConfigList
                    else -> null
                }
                adList?.clear()
                for (j in 0 until detailArray.length()) {
                    val platformIdentity = detailArray.getJSONObject(j).optString("platformidentity")
                    val maxTimes = detailArray.getJSONObject(j).optInt("maxtimes")
                    val intervalTime = detailArray.getJSONObject(j).optInt("intervaltime")
                    val adId = detailArray.getJSONObject(j).optString("adid")
                    // Restores the per-ad load time and today's count that refreshAdData saved, so
                    // pacing carries over restarts and re-downloads. A never-used adid gets time
                    // 0, which makes the pickers choose it first.
                    val lastTime = MMKV.defaultMMKV().getLong("MMKV_ADCODE_TIMEPRE_" + adId, 0)
                    var useTimes = MMKV.defaultMMKV().getInt("MMKV_ADCODE_COUNTPRE_" + adId, 0)
                    // When CommonUtils.isSameDay reports false for the saved time and now, the
                    // saved count is zeroed both here and in MMKV. The saved time is kept for
                    // interval checks.
                    val isToday = CommonUtils.isSameDay(lastTime, System.currentTimeMillis())
                    if (!isToday) {
                        MMKV.defaultMMKV().putInt("MMKV_ADCODE_COUNTPRE_" + adId, 0)
                        useTimes = 0
                    }
                    adList?.add(AdPlatformInfo(platformIdentity, maxTimes, intervalTime, adId, lastTime, useTimes))
                }
            }
        }
    }

    /**
     * Mirrors initDataWithJson with its own version key and config_new.json, except that each tag
     * holds a usergradelist of grades instead of a flat ad list.
     */
    fun initNewDataWithJson(jsonObject: JSONObject?, context: Context) {
        val mkvEngine = MMKV.mmkvWithID("WalkerMoneyInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        val localVersion = mkvEngine.getString(MMKV_INTER_PROCESS_CONFIG_VERSION_NEW, "1.0.0")
        val jsonVersion = jsonObject?.getString("versionid")
        if (jsonVersion != localVersion) { // 配置不同
            mkvEngine.putString(MMKV_INTER_PROCESS_CONFIG_VERSION_NEW, jsonVersion)
            // 本地删除旧配置
            val filePath = context.filesDir.path + "$CONFIG_DOWNLOAD_DIRECTORY/$CONFIG_NAME_NEW"
            val configFile = File(filePath)
            if (configFile.exists()) {
                configFile.delete()
            }
            // 创建新配置文件
            val dirPath = context.filesDir.path + CONFIG_DOWNLOAD_DIRECTORY
            val configDir = File(dirPath)
            if (!configDir.exists()) {
                configDir.mkdir()
            }
            configFile.createNewFile()
            // 写入新配置
            configFile.writeBytes(jsonObject.toString().toByteArray(Charset.defaultCharset()))
        }
        val jsonArray = jsonObject?.getJSONArray("platformadidlist")
        if (null != jsonArray) {
            for (i in 0 until jsonArray.length()) {
                val adTagName = jsonArray.getJSONObject(i).optString("typeidentity")
                if (adTagName.isNullOrBlank()) {
                    continue
                }
                val detailArray = jsonArray.getJSONObject(i).optJSONArray("usergradelist")
                val adList = when (adTagName) {
                    "jlsp" -> rewardNewAdConfigList
                    "kp" -> splashNewAdConfigList
                    "qpsp" -> fullscreenNewAdConfigList
                    "xxl" -> expressNewAdConfigList
                    else -> null
                }
                adList?.clear()
                // 按用户天数选择对应等级的广告列表
                val days = when (adTagName) {
                    "jlsp" -> MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_REWARDVIDEO",0)
                    "qpsp" -> MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_FULLSCREENVIDEO",0)
                    else -> MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_EXPRESS",0)
                }
                DebugLog.d(EVENT_ID, "rewardVideoDays_$days")
                // Grade 0 covers days up to 7, grade 1 days 8 to 14, and grade 2 anything later;
                // for example, 10 fullscreen days picks usergradelist[1]. kp and any tag other
                // than jlsp and qpsp use the express day count. The grade is fixed when this runs,
                // so a later change in days takes effect only on the next parse.
                val platformadidlist = if (days <= 7) {
                    detailArray.getJSONObject(0).getJSONArray("platformadidlist")
                }else if (days <= 14) {
                    detailArray.getJSONObject(1).getJSONArray("platformadidlist")
                }else {
                    detailArray.getJSONObject(2).getJSONArray("platformadidlist")
                }
                for (j in 0 until platformadidlist.length()) {
                    val platformIdentity = platformadidlist.getJSONObject(j).optString("platformidentity")
                    val maxTimes = platformadidlist.getJSONObject(j).optInt("maxtimes")
                    val intervalTime = platformadidlist.getJSONObject(j).optInt("intervaltime")
                    val adId = platformadidlist.getJSONObject(j).optString("adid")
                    // Time and count stay at 0 and are not restored from MMKV, since the rotation
                    // pickers never read them.
                    adList?.add(AdPlatformInfo(platformIdentity, maxTimes, intervalTime, adId,0,0))
                }
            }
        }
    }

}

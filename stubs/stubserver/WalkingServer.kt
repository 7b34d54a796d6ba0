// Stand-in for the app's server: a small working HTTP server on loopback that keeps its state
// in memory, per user, and answers in the envelope the app reads:
// {"code": 0, "msg": "success", "data": ...}, or a non-zero code with its message.
// The admin/ endpoints, which the app never calls, are the operator's side: admin/withdraw and
// admin/review take a user's withdrawals and pass them, for the withdraw history to list, and
// admin/nextDay moves the server's day on, so that a match signed up for starts.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.UUID
import kotlin.random.Random
import org.xxtea.XXTEA

class WalkingServer {
    companion object {
        /** The key of the app's XXTEA-signed requests. */
        const val SIGN_KEY = "YOUR_XXTEA_KEY"
        const val TIGER_LOTTERY_ID = 3
        const val TIGER_DAY_CHANCES = 5
        const val TIGER_DAY_VIDEOS = 5
        const val TIGER_VIDEO_CHANCES = 2
        /** A box opens after this many draws in a day, and holds as many coins. */
        val TIGER_BOX_STAGES = listOf(5, 10, 15)
    }

    class User(val authorization: String, var phone: String, val inviteCode: String) {
        var coins = 0
        var phoneBound = false
        var wxBound = false
        var inviteEntered = false
        /** Per task code, the claims of each day (of ever, for the new-user tasks). */
        val claims = mutableMapOf<Pair<String, LocalDate?>, Claim>()
        val videoTimes = mutableMapOf<LocalDate, MutableList<Long>>()
        val checkIn = mutableMapOf<LocalDate, Claim>()
        val redCheckDone = mutableSetOf<LocalDate>()
        /** Steps the user reported for each day. */
        val steps = mutableMapOf<LocalDate, Int>()
        val withdrawals = mutableListOf<Withdrawal>()
    }

    class Withdrawal(val cash: String, val createdatetime: String) {
        var status = "init"
    }

    /** A user's slot machine on one day. */
    class TigerDay {
        var draws = 0
        var videoChances = 0
        val prizes = mutableMapOf<Int, TigerPrize>()
        val openedBoxes = mutableSetOf<Int>()
    }

    /** A reward claimed once, and doubled at most once after that. */
    class Claim {
        var coins = 0
        var doubled = false
    }

    /** A home task; needs: the user's state that makes it claimable, or null when it never waits. */
    class TaskDef(val code: String, val title: String, val typecode: String, val coins: Int, val needlogin: Int = 0, val claimable: Boolean = true, val needs: ((User) -> Boolean)? = null)

    class TigerPrize(val coins: Int) {
        var claimed = false
        var doubled = false
    }

    class ApiError(val code: Int, message: String) : Exception(message)

    class Request(val params: Map<String, String>, val user: User?) {
        fun param(name: String): String = params[name] ?: throw ApiError(400, "缺少参数$name")
        fun requireUser(): User = user ?: throw ApiError(401, "请先登录")
        /** A signed-in user, not the guest. */
        fun requireLogin(): User = requireUser().takeIf { it.authorization.isNotEmpty() } ?: throw ApiError(401, "请先登录")
    }

    private val users = mutableListOf<User>()
    /** Whoever calls without an authorization: the device's guest account. */
    private val guest = User("", "", "000000")
    private var nextInviteCode = 100001

    /** Every task code the app knows; steps tasks ask their steps, the others open a screen. */
    private val tasks = listOf(
        TaskDef("XRHB", "新人红包", "XSRW", 88, needs = { true }),
        TaskDef("BDSJH", "绑定手机号", "XSRW", 200, needlogin = 1, needs = { it.phoneBound }),
        TaskDef("BDWXH", "绑定微信", "XSRW", 200, needlogin = 1, needs = { it.wxBound }),
        TaskDef("SRHYYQM", "填写邀请码", "XSRW", 300, needlogin = 1, needs = { it.inviteEntered }),
        TaskDef("KSPZJB", "看视频", "RCRW", 50),
        TaskDef("FXHYZJB", "分享好友", "RCRW", 30),
        TaskDef("ZLDD2000B", "走满2000步", "RCRW", 20),
        TaskDef("ZLDD6000B", "走满6000步", "RCRW", 40),
        TaskDef("ZLDD10000B", "走满10000步", "RCRW", 60),
        TaskDef("ZLDD20000B", "走满20000步", "RCRW", 100),
        TaskDef("XZZLLQ", "下载浏览器", "RCRW", 100),
        TaskDef("YQHY", "邀请好友", "RCRW", 500, claimable = false),
        TaskDef("KXSZJB", "看小说", "RCRW", 0, claimable = false),
        TaskDef("WYXZJB", "玩游戏", "RCRW", 0, claimable = false),
        TaskDef("LHJ", "老虎机", "HDRW", 0, claimable = false),
        TaskDef("XYDCJ", "幸运大抽奖", "HDRW", 0, claimable = false),
        TaskDef("BYDJS", "百人竞赛", "HDRW", 0, claimable = false),
        TaskDef("DBSJL", "达标赛", "HDRW", 0, claimable = false),
    )
    /** Days the server's clock has been moved on by admin/nextDay. */
    private var dayOffset = 0L
    private val tigerDays = mutableMapOf<Pair<User, LocalDate>, TigerDay>()
    private val tigerPlayers = mutableSetOf<User>()
    private var nextPrizeId = 1
    /** The sign-ups of each day's match of each goal type. */
    private val goalSignUps = mutableMapOf<Pair<LocalDate, Int>, MutableSet<User>>()
    private val gson = Gson()
    private lateinit var http: HttpServer

    private val routes: Map<String, (Request) -> Any> = mapOf(
        "/user/login" to ::login,
        "/user/bindPhone" to ::bindPhone,
        "/withdraw/history" to ::withdrawHistory,
        "/ad/config" to { _ -> adConfig() },
        "/ad/configNew" to { _ -> newAdConfig() },
        "/goal/info" to ::goalInfo,
        "/goal/signUp" to ::goalSignUp,
        "/admin/nextDay" to { _ ->
            dayOffset++
            mapOf("day" to today().toString())
        },
        "/tiger/info" to { listOf(tigerInfo(it.requireUser())) },
        "/tiger/draw" to ::tigerDraw,
        "/tiger/fetchcoins" to ::tigerFetchCoins,
        "/tiger/boxExchange" to ::tigerBoxExchange,
        "/tiger/videoChance" to ::tigerVideoChance,
        "/task/list" to { r -> r.requireUser().let { user -> tasks.map { taskJson(user, it) } } },
        "/task/coins" to ::taskCoins,
        "/task/redPacket" to ::redPacket,
        "/task/checkIn" to ::checkIn,
        "/step/coins" to ::stepCoins,
        "/redcheck/info" to { r -> redCheckInfo(r.requireUser()) },
        "/redcheck/upload" to ::redCheckUpload,
        "/user/inviteCode" to ::enterInviteCode,
        "/user/bindWx" to { r -> r.requireLogin().also { r.param("code"); it.wxBound = true }.let(::userJson) },
        "/admin/withdraw" to ::requestWithdraw,
        "/admin/review" to ::reviewWithdraw,
    )

    val url: String
        get() = "http://" + http.address.hostString + ":" + http.address.port + "/"

    /** Starts on the given loopback port; 0 takes a free one. */
    fun start(port: Int = 0): WalkingServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val envelope = try {
            val params = parse(exchange.requestURI.rawQuery) +
                    parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val token = exchange.requestHeaders.getFirst("Authorization")
            val route = routes[exchange.requestURI.path] ?: throw ApiError(404, "没有这个接口")
            val user = if (token.isNullOrEmpty()) guest else users.find { it.authorization == token }
            mapOf("code" to 0, "msg" to "success", "data" to route(Request(params, user)))
        } catch (e: ApiError) {
            mapOf("code" to e.code, "msg" to e.message)
        }
        val bytes = gson.toJson(envelope).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parse(form: String?): Map<String, String> =
        form.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun userJson(user: User) = mapOf(
        "authorization" to user.authorization, "phone" to user.phone, "coins" to user.coins, "invitecode" to user.inviteCode,
        "dailycheckstatus" to if (today() in user.checkIn) 1 else 0,
        "doubledailycheckstatus" to if (user.checkIn[today()]?.doubled == true) 1 else 0,
    )

    private fun userByPhone(phone: String) = users.find { it.phone == phone }

    private fun login(request: Request): Any {
        val phone = request.param("phone")
        val user = userByPhone(phone) ?: User(UUID.randomUUID().toString(), phone, (nextInviteCode++).toString()).also { users.add(it) }
        return userJson(user)
    }

    private fun bindPhone(request: Request): Any {
        val user = request.requireLogin()
        val phone = request.param("phone")
        if (userByPhone(phone).let { it != null && it !== user }) {
            throw ApiError(1001, "该手机号已绑定其他账号")
        }
        user.phone = phone
        user.phoneBound = true
        return userJson(user)
    }

    /** Each ad kind's platforms: the app's bundled configuration names only csj and gdt. */
    private val adPlatforms = mapOf(
        "jlsp" to listOf("csj", "gdt", "hw", "bjx"),
        "kp" to listOf("csj", "gdt", "bjx"),
        "qpsp" to listOf("csj", "gdt", "hw"),
        "xxl" to listOf("csj", "gdt", "bjx", "hw"),
    )

    private fun placements(kind: String, n: Int) = adPlatforms.getValue(kind).map {
        mapOf("platformidentity" to it, "maxtimes" to 20, "intervaltime" to 30, "adid" to "${it}_${kind}_$n")
    }

    private fun adConfig() = mapOf("versionid" to "1.0.1", "platformadidlist" to adPlatforms.keys.map {
        mapOf("typeidentity" to it, "adidlist" to placements(it, 2))
    })

    /** Three tiers by the user's days with ads: 0-7, 8-14, 15 and more. */
    private fun newAdConfig() = mapOf("versionid" to "1.0.1", "platformadidlist" to adPlatforms.keys.map { kind ->
        mapOf("typeidentity" to kind, "usergradelist" to (0..2).map { mapOf("platformadidlist" to placements(kind, 20 + it)) })
    })

    private fun today(): LocalDate = LocalDate.now().plusDays(dayOffset)

    private fun goalPlayers(day: LocalDate, type: Int) = goalSignUps.getOrPut(day to type) { mutableSetOf() }

    /** A match: type 1 asks 3000 steps, type 2 8000; each sign-up adds to its prize. */
    private fun goalMatch(day: LocalDate, type: Int, user: User): Map<String, Any> {
        val players = goalPlayers(day, type)
        val reachSteps = if (type == 1) 3000 else 8000
        val reached = players.count { (it.steps[day] ?: 0) >= reachSteps }
        val prize = players.size * (if (type == 1) 1000 else 5000)
        val zone = ZoneId.systemDefault()
        return mapOf(
            "day" to day.format(DateTimeFormatter.ofPattern("MM月dd日")), "type" to type,
            "starttime" to day.atStartOfDay(zone).toEpochSecond(),
            "endtime" to day.plusDays(1).atStartOfDay(zone).toEpochSecond(),
            "totalprize" to prize, "reachnum" to reached, "reachsteps" to reachSteps,
            "signupnum" to players.size, "expectcoin" to prize / maxOf(1, reached),
            "issignup" to if (user in players) 1 else 0,
        )
    }

    /** Tomorrow's match, and today's when the user signed up for it. */
    private fun goalInfo(request: Request): Any {
        val user = request.requireUser()
        val type = request.param("type").toInt()
        val info = mutableMapOf<String, Any>("tomorrow" to goalMatch(today().plusDays(1), type, user))
        if (user in goalPlayers(today(), type)) info["today"] = goalMatch(today(), type, user)
        return info
    }

    private fun goalSignUp(request: Request): Any {
        val user = request.requireUser()
        val type = request.param("type").toInt()
        if (!goalPlayers(today().plusDays(1), type).add(user)) throw ApiError(1002, "已经报名了")
        return goalMatch(today().plusDays(1), type, user)
    }

    private fun tigerDay(user: User) = tigerDays.getOrPut(user to today()) { TigerDay() }

    private fun chancesLeft(day: TigerDay) = TIGER_DAY_CHANCES + day.videoChances * TIGER_VIDEO_CHANCES - day.draws

    /** A signed request's parameters: its "sign" decrypted, "a=1&b=2" read. */
    private fun signed(request: Request): Map<String, String> =
        parse(XXTEA.decryptBase64StringToString(request.param("sign"), SIGN_KEY) ?: throw ApiError(403, "签名错误"))

    private fun tigerInfo(user: User): Map<String, Any> {
        val day = tigerDay(user)
        return mapOf(
            "id" to TIGER_LOTTERY_ID, "residuetimes" to chancesLeft(day), "redeemtimes" to TIGER_DAY_VIDEOS,
            "dayredeemtimes" to day.videoChances, "video_chance_rate" to TIGER_VIDEO_CHANCES,
            "daytimes" to day.draws, "first" to if (user in tigerPlayers) 0 else 1,
            "stagepagelist" to TIGER_BOX_STAGES.map {
                val receive = if (it in day.openedBoxes) 2 else if (day.draws >= it) 1 else 3
                mapOf("lotteryid" to TIGER_LOTTERY_ID, "stage" to it, "receive" to receive)
            },
        )
    }

    /** Uses a chance and draws 10 coins, 30 (one time in ten) or 45 (one in ten). */
    private fun tigerDraw(request: Request): Any {
        val user = request.requireUser()
        val day = tigerDay(user)
        if (chancesLeft(day) <= 0) throw ApiError(1101, "今天的抽奖机会用完了")
        day.draws++
        tigerPlayers.add(user)
        val roll = Random.nextInt(10)
        val id = nextPrizeId++
        day.prizes[id] = TigerPrize(if (roll == 0) 45 else if (roll == 1) 30 else 10)
        return mapOf("lotteryitemid" to id, "coins" to day.prizes.getValue(id).coins, "endouble" to 1)
    }

    private fun tigerFetchCoins(request: Request): Any {
        val user = request.requireUser()
        val sign = signed(request)
        val prize = tigerDay(user).prizes[sign["lotteryitemid"]?.toIntOrNull()] ?: throw ApiError(404, "没有这个奖品")
        if (sign["isdouble"] == "1") {
            if (!prize.claimed || prize.doubled) throw ApiError(1102, "不能翻倍")
            prize.doubled = true
        } else {
            if (prize.claimed) throw ApiError(1103, "已经领过了")
            prize.claimed = true
        }
        user.coins += prize.coins
        return mapOf("coins" to prize.coins)
    }

    private fun tigerBoxExchange(request: Request): Any {
        val user = request.requireUser()
        val day = tigerDay(user)
        val stage = signed(request)["stage"]?.toIntOrNull()
        if (stage !in TIGER_BOX_STAGES || day.draws < stage!!) throw ApiError(1104, "宝箱还没打开")
        if (!day.openedBoxes.add(stage)) throw ApiError(1105, "宝箱已经开过啦")
        user.coins += stage
        return mapOf("coins" to stage)
    }

    private fun tigerVideoChance(request: Request): Any {
        val day = tigerDay(request.requireUser())
        if (day.videoChances >= TIGER_DAY_VIDEOS) throw ApiError(1106, "今天看视频的机会用完了")
        day.videoChances++
        return mapOf("residuetimes" to chancesLeft(day))
    }

    /** The claim of a task: for the new-user tasks one ever, for the others one a day. */
    private fun claimOf(user: User, task: TaskDef, create: Boolean): Claim? {
        val key = task.code to if (task.typecode == "XSRW") null else today()
        return if (create) user.claims.getOrPut(key) { Claim() } else user.claims[key]
    }

    private val videoCooldownSeconds = 30
    private val videosADay = 10

    private fun taskJson(user: User, task: TaskDef): Map<String, Any> {
        val videos = user.videoTimes[today()].orEmpty()
        val cooldown = if (task.code == "KSPZJB" && videos.isNotEmpty())
            maxOf(0, (videos.last() + videoCooldownSeconds * 1000 - System.currentTimeMillis()) / 1000) else 0L
        val done = if (task.code == "KSPZJB") videos.size >= videosADay else claimOf(user, task, false) != null
        val status = if (done) 2 else if (task.needs?.invoke(user) == true) 1 else 0
        return mapOf(
            "title" to task.title, "desc" to if (task.code == "XZZLLQ") "下载并打开浏览器，领取金币" else "", "coins" to task.coins, "code" to task.code, "typecode" to task.typecode,
            "status" to status, "intervaltime" to cooldown, "imageUrl" to "", "needlogin" to task.needlogin,
            "buttonText" to listOf("去完成", "立即领取", "已完成")[status],
        )
    }

    /** Pays [claim] its coins, or with isdouble 1 the same coins again, once. */
    private fun pay(user: User, claim: Claim, coins: Int, isDouble: Boolean): Map<String, Any> {
        if (isDouble) {
            if (claim.coins == 0 || claim.doubled) throw ApiError(1202, "不能翻倍")
            claim.doubled = true
        } else {
            claim.coins = coins
        }
        user.coins += coins
        return mapOf("coins" to coins, "isdouble" to if (isDouble) 0 else 1)
    }

    private fun taskCoins(request: Request): Any {
        val user = request.requireUser()
        val sign = signed(request)
        val isDouble = sign["isdouble"] == "1"
        // The new-user red packet is claimed at task/redPacket and doubled here, as the other tasks.
        val task = tasks.find { it.code == sign["code"] }?.takeIf { it.claimable && (it.code != "XRHB" || isDouble) } ?: throw ApiError(1201, "这个任务不能领取金币")
        if (task.needlogin == 1) request.requireLogin()
        val status = taskJson(user, task)
        if (!isDouble) {
            if (status["status"] == 2) throw ApiError(1203, "任务已完成")
            if (task.needs != null && status["status"] != 1) throw ApiError(1204, "请先完成任务")
            val steps = task.code.removePrefix("ZLDD").removeSuffix("B").toIntOrNull()
            if (steps != null && (sign["steps"]?.toIntOrNull() ?: 0) < steps) throw ApiError(1205, "步数不够")
            if (status["intervaltime"] != 0L) throw ApiError(1206, "请稍后再看")
        }
        if (task.code == "KSPZJB") {
            val videos = user.videoTimes.getOrPut(today()) { mutableListOf() }
            if (!isDouble) videos.add(System.currentTimeMillis())
            return pay(user, claimOf(user, task, true)!!.also { if (!isDouble) it.doubled = false }, task.coins, isDouble)
        }
        return pay(user, claimOf(user, task, !isDouble) ?: throw ApiError(1202, "不能翻倍"), task.coins, isDouble)
    }

    /** Claims the new-user red packet; its double goes through task/coins. */
    private fun redPacket(request: Request): Any {
        val user = request.requireUser()
        signed(request) // the claim is signed, as the other claims
        val task = tasks.first { it.code == "XRHB" }
        if (claimOf(user, task, false) != null) throw ApiError(1207, "红包已领取")
        return pay(user, claimOf(user, task, true)!!, task.coins, false)
    }

    private fun checkIn(request: Request): Any {
        val user = request.requireUser()
        val isDouble = request.param("isdouble") == "1"
        if (!isDouble && today() in user.checkIn) throw ApiError(1208, "今天已经签到过啦")
        val claim = if (isDouble) user.checkIn[today()] ?: throw ApiError(1202, "不能翻倍") else Claim().also { user.checkIn[today()] = it }
        return pay(user, claim, 20, isDouble) + ("userinfo" to userJson(user))
    }

    /** One coin for every 100 steps sent. */
    private fun stepCoins(request: Request): Any {
        val user = request.requireUser()
        val steps = signed(request)["steps"]?.toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "步数不对")
        user.steps[today()] = (user.steps[today()] ?: 0) + steps
        user.coins += steps / 100
        return mapOf("coins" to steps / 100, "isdouble" to 0)
    }

    private fun redCheckInfo(user: User) = mapOf(
        "showstatus" to 1, "todayfinishstatus" to if (today() in user.redCheckDone) 1 else 0, "checkdays" to user.redCheckDone.size,
    )

    private fun redCheckUpload(request: Request): Any {
        val user = request.requireUser()
        if ((request.param("count").toIntOrNull() ?: 0) < videosADay) throw ApiError(1209, "今天的视频还没看完")
        user.redCheckDone.add(today())
        return redCheckInfo(user)
    }

    private fun enterInviteCode(request: Request): Any {
        val user = request.requireLogin()
        val code = request.param("code")
        if (!code.matches(Regex("\\d{6}")) || code == user.inviteCode) throw ApiError(1210, "邀请码不对")
        if (user.inviteEntered) throw ApiError(1211, "已经填过邀请码了")
        user.inviteEntered = true
        return userJson(user)
    }

    private fun withdrawHistory(request: Request): Any =
        request.requireUser().withdrawals.reversed().map {
            mapOf("createdatetime" to it.createdatetime, "cash" to it.cash, "status" to it.status)
        }

    private fun requestWithdraw(request: Request): Any {
        val user = userByPhone(request.param("phone")) ?: throw ApiError(404, "没有这个用户")
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        user.withdrawals.add(Withdrawal(request.param("cash"), time))
        return mapOf("count" to user.withdrawals.size)
    }

    /** Passes the user's oldest withdrawal under review. */
    private fun reviewWithdraw(request: Request): Any {
        val user = userByPhone(request.param("phone")) ?: throw ApiError(404, "没有这个用户")
        val withdrawal = user.withdrawals.firstOrNull { it.status == "init" } ?: throw ApiError(404, "没有待审核的提现")
        withdrawal.status = "pass"
        return mapOf("cash" to withdrawal.cash, "status" to withdrawal.status)
    }
}

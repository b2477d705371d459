/*
 * Stand-in for the learning platform's backend server, which cannot be had here: a loopback HTTP
 * server answering the app's API calls from its own state, seeded from seed.json (a corp, users,
 * classes, courses with their check rules, the latest app version). Every answer has the
 * BaseResponse shape; 1001 is success. Calls other than login, corp check, captcha refresh, corp
 * config, version check and the password resets need the session that login gave, signed as the
 * app signs it, or get HTTP 403. Uploads are checked against the StubOss it is given. Started by
 * the tests and the start command, which point the app at baseUrl through its current_env setting.
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.galmetra.tes.utils.tesDecode
import com.galmetra.tes.utils.tesEncode
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.random.Random

class StubServer(private val oss: StubOss) {

    /** A corp on the environment's shared host (sharedHost) has no domain name of its own. */
    class Corp(val corpCode: String, val pwdContainContent: String, val pwdMinLength: Int, var sharedHost: Boolean)

    class User(
        val corpCode: String, val loginName: String, var password: String, val userId: String,
        val userName: String, val organizeName: String, val idCard: String, var ercunPhotoUrl: String?,
        var firstLogin: Boolean, val resetCode: String,
    )

    class TrainClass(
        val classCode: String, val trainClassName: String, val workName: String, val classStartDayStr: String,
        val classEndDayStr: String, val needCardAuth: Boolean, val members: MutableList<String>,
        val courses: List<String>, val checkRule: JsonObject,
    )

    class Course(val courseId: String, val courseCode: String, val courseName: String, val coverUrl: String, val sections: List<Section>)

    class Section(val sectionCode: String, val sectionName: String, val resources: List<Res>)

    class Res(
        val resCode: String, val resName: String, val videoId: String, val duration: Long,
        val checkRule: JsonObject, val specificRule: List<Long>, val videoRecord: Long?,
    )

    class Seed(
        val corps: List<Corp>, val users: List<User>, val classes: List<TrainClass>, val courses: List<Course>,
        val checkValidMinutes: Long, val latestVersion: JsonObject,
    )

    class Session(val user: User, val secretKey: String)

    class Record(
        var position: Long = 0, var finishStatus: Int = 1, var verifyCodePosition: Long = 0,
        var faceComparePosition: Long = 0, var recordVideoPosition: Long = 0,
    )

    class Heartbeat(val status: String, val resCode: String, val playTime: Long)

    private class Refused(val code: Int, message: String, val verifyCode: String? = null) : Exception(message)

    private class Call(val body: JsonObject, val session: Session?) {
        val user get() = session!!.user
        fun str(name: String): String = body.get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""
        fun long(name: String): Long = body.get(name)?.takeUnless { it.isJsonNull }?.asLong ?: 0
    }

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val seed: Seed = StubServer::class.java.getResourceAsStream("seed.json")!!.reader(Charsets.UTF_8)
        .use { gson.fromJson(it, Seed::class.java) }
    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    val sessions = HashMap<String, Session>()
    private val failures = HashMap<String, Int>()
    /** The captcha code asked of each login mark. */
    val captchas = HashMap<String, String>()
    /** The code drawn for each verification check, by bizCode. */
    val verifyCodes = HashMap<String, String>()
    private val faceBizCodes = HashSet<String>()
    private val records = HashMap<String, Record>()
    private val cardAuthed = HashSet<String>()
    val heartbeats = CopyOnWriteArrayList<Heartbeat>()
    /** The path of every API call received, in order. */
    val requests = CopyOnWriteArrayList<String>()

    private val open: Map<String, (Call) -> Any?> = mapOf(
        "biz-oim/mobile/checkCustomCorp.do" to { c -> corp(c.str("corpCode")).let { mapOf("corpcode" to it.corpCode, "domainName" to if (it.sharedHost) null else baseUrl) } },
        "biz-oim/user/loginV4.do" to ::login,
        "biz-oim/user/refreshValidateCodeNew.do" to { c -> newCaptcha(c.str("accessLoginId")) },
        "biz-oim/mobile/loadCorpConfig.do" to { c -> corp(c.str("corpCodeOrDomainName")).let { mapOf("pwdContainContent" to it.pwdContainContent, "pwdMinLength" to it.pwdMinLength) } },
        "biz-oim/mobile/getLatestAppVersion.do" to { _ -> seed.latestVersion },
        "biz-oim/user/modifyPasswordByLoginNameWhenFirstLogin.do" to { c ->
            val user = user(c.str("corpCode"), c.str("loginName"))
            if (tesDecode(c.str("oldPassword")) != user.password) throw Refused(1002, "原密码错误")
            setPassword(user, c.str("newPassword"))
        },
        "biz-oim/user/resetPasswordByCode.do" to { c ->
            val user = user(c.str("corpCodeOrDomainName"), c.str("loginName"))
            if (c.str("validateCode") != user.resetCode) throw Refused(1002, "验证码错误")
            if (c.str("pwd") != c.str("rePwd")) throw Refused(1002, "两次输入的密码不一致")
            setPassword(user, c.str("pwd"))
        },
    )

    private val secured: Map<String, (Call) -> Any?> = mapOf(
        "biz-oim/user/get.do" to { c -> userInfo(c.user) },
        "biz-oim/user/logoutV2.do" to { c -> sessions.values.remove(c.session) },
        "biz-oim/user/modifyUserPasswordWithCipher.do" to { c ->
            if (tesDecode(c.str("oldPsw")) != c.user.password) throw Refused(1002, "原密码错误")
            setPassword(c.user, c.str("psw"))
            "修改成功"
        },
        "ubr/userLogin/login/updateErcunPhotosUrl" to { c -> c.user.ercunPhotoUrl = c.str("ercunPhotoUrl"); true },
        "ubr/gz/class/pageMyClass" to { c -> page(c.body, seed.classes.filter { c.user.loginName in it.members }).map { classBean(it) } },
        "ubr/gz/course/pageCourseByClass" to ::pageCourses,
        "ubr/gz/class/checkClassNeedCardAuth" to { c -> trainClass(c, c.str("classCode")).needCardAuth && c.user.userId !in cardAuthed },
        "ubr/userLogin/login/isAuthentication" to { c ->
            (c.str("name") == c.user.userName && c.str("cardNo") == c.user.idCard).also { if (it) cardAuthed.add(c.user.userId) }
        },
        "ubr/gz/course/listCourseSection" to ::listSections,
        "biz-oim/tbcrmsV2/getVideoPlayAuth" to { c ->
            val res = seed.courses.flatMap { it.sections }.flatMap { it.resources }.find { it.videoId == c.str("resourceRelId") }
                ?: throw Refused(1002, "视频不存在")
            mapOf("playAuth" to null, "playUrl" to "${baseUrl}media/${res.videoId}.mp4?duration=${res.duration}")
        },
        "ubr/userWatch/submit/study" to { c ->
            val record = record(c)
            record.position = maxOf(record.position, c.long("playTime"))
            if (c.str("status") == "finish") record.finishStatus = 2
            heartbeats.add(Heartbeat(c.str("status"), c.str("resCode"), c.long("playTime")))
            null
        },
        "ubr/userWatch/getVerificationCode" to { c ->
            record(c)
            val bizCode = UUID.randomUUID().toString()
            verifyCodes[bizCode] = (1..4).map { Random.nextInt(10) }.joinToString("")
            mapOf("bizCode" to bizCode, "expiresTime" to seed.checkValidMinutes, "verificationImagePath" to "${baseUrl}verify/$bizCode.png")
        },
        "ubr/userWatch/submitVerificationCode" to { c ->
            val record = record(c)
            if (verifyCodes[c.str("bizCode")] != c.str("verificationCode")) throw Refused(1002, "验证码错误")
            record.verifyCodePosition = c.long("videoStudyTime")
            null
        },
        "ubr/userWatch/submit/getFaceCompareConfig" to { c ->
            record(c)
            val bizCode = UUID.randomUUID().toString().also { faceBizCodes.add(it) }
            mapOf("bizCode" to bizCode, "expiresTime" to seed.checkValidMinutes)
        },
        "ubr/userWatch/submit/faceCompare" to { c ->
            val record = record(c)
            if (c.str("bizCode") !in faceBizCodes || !oss.holds(c.str("target"))) throw Refused(1002, "人脸比对未通过")
            if (!c.body.get("isFirst").asBoolean) record.faceComparePosition = c.long("videoStudyTime")
            null
        },
        "ubr/userWatch/submitRecordVideoUrl" to { c ->
            val record = record(c)
            if (!oss.holds(c.str("recordVideoUrl"))) throw Refused(1002, "录像未上传")
            record.recordVideoPosition = c.long("videoStudyTime")
            null
        },
    )

    init {
        // A registered photo of the seed is an image in the object storage.
        seed.users.forEach { user ->
            user.ercunPhotoUrl?.let { path ->
                oss.objects["/$path"] = drawCode(user.userId.filter { it.isDigit() })
                user.ercunPhotoUrl = "${oss.endpoint}/$path"
            }
        }
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        if (exchange.requestMethod == "GET" && path.startsWith("verify/")) {
            val code = verifyCodes[path.removePrefix("verify/").removeSuffix(".png")]
            return if (code == null) exchange.sendResponseHeaders(404, -1) else send(exchange, 200, drawCode(code), "image/png")
        }
        requests.add(path)
        val handler = open[path] ?: secured[path] ?: return exchange.sendResponseHeaders(404, -1)
        val session = if (path in secured) signedSession(exchange, path) ?: return exchange.sendResponseHeaders(403, -1) else null
        val body = exchange.requestBody.reader().readText().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        val response = try {
            mapOf("code" to 1001, "msg" to "success", "bizResult" to handler(Call(body, session)))
        } catch (refused: Refused) {
            mapOf("code" to refused.code, "msg" to refused.message, "verifyCode" to refused.verifyCode)
        }
        send(exchange, 200, gson.toJson(response).toByteArray(), "application/json;charset=UTF-8")
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The session of -SID, when -SIGN is the HMAC-SHA1 of module, method and -TIME under its secret key. */
    private fun signedSession(exchange: HttpExchange, path: String): Session? {
        val session = sessions[exchange.requestHeaders.getFirst("-SID")] ?: return null
        val segments = path.split('/')
        val text = "module=${segments[segments.size - 2]}&method=${segments.last()}&time=${exchange.requestHeaders.getFirst("-TIME")}"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(session.secretKey.toByteArray(), "HmacSHA1")) }
        val sign = Base64.getEncoder().encodeToString(mac.doFinal(text.toByteArray()))
        return session.takeIf { sign == exchange.requestHeaders.getFirst("-SIGN") }
    }

    private fun corp(code: String) = seed.corps.find { it.corpCode == code } ?: throw Refused(1002, "企业码不存在")

    private fun user(corpCode: String, loginName: String) =
        seed.users.find { it.corpCode == corp(corpCode).corpCode && it.loginName == loginName } ?: throw Refused(1002, "账号不存在")

    private fun login(c: Call): Any {
        val corp = corp(c.str("corpCode"))
        val account = "${corp.corpCode}/${c.str("loginName")}"
        val mark = c.body.getAsJsonObject("clientInfo")?.get("accessLoginId")?.asString ?: ""
        val failed = failures[account] ?: 0
        if (failed >= 3 && !c.str("validateCode").equals(captchas[mark], ignoreCase = true)) {
            throw Refused(1002, "验证码错误", newCaptcha(mark))
        }
        val user = seed.users.find { it.corpCode == corp.corpCode && it.loginName == c.str("loginName") }
        if (user == null || tesDecode(c.str("password")) != user.password) {
            failures[account] = failed + 1
            throw Refused(1002, "账号或密码错误", if (failed + 1 >= 3) newCaptcha(mark) else null)
        }
        failures.remove(account)
        captchas.remove(mark)
        if (user.firstLogin) throw Refused(20001, "首次登录，请修改密码")
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = Session(user, UUID.randomUUID().toString())
        return mapOf("sessionId" to sessionId, "secretKey" to sessions[sessionId]!!.secretKey, "mode" to "password")
    }

    private fun newCaptcha(mark: String): String {
        val code = (1..4).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
        captchas[mark] = code
        return tesEncode(code)
    }

    private fun setPassword(user: User, encoded: String): Boolean {
        val password = tesDecode(encoded)
        val corp = corp(user.corpCode)
        val rules = mapOf("LOWERCASE" to "[a-z]", "UPPERCASE" to "[A-Z]", "NUMERIC" to "[0-9]", "CHARACTER" to "[\\x21-\\x2f\\x3a-\\x40\\x5b-\\x60\\x7b-\\x7e]")
        val passes = corp.pwdContainContent.split(",").mapNotNull { rules[it.trim()] }.all { Regex(it).containsMatchIn(password) }
        if (!passes || password.length !in corp.pwdMinLength..20) throw Refused(1002, "新密码不符合密码规则")
        user.password = password
        user.firstLogin = false
        return true
    }

    private fun userInfo(user: User) = mapOf(
        "userId" to user.userId, "loginName" to user.loginName, "userName" to user.userName, "corpCode" to user.corpCode,
        "organizeName" to user.organizeName, "idCard" to user.idCard, "ercunPhotoUrl" to user.ercunPhotoUrl,
    )

    private fun <T> page(body: JsonObject, items: List<T>): List<T> {
        val page = body.getAsJsonObject("page")
        val size = page.get("pageSize").asInt
        return items.drop((page.get("pageNo").asInt - 1) * size).take(size)
    }

    private fun classBean(it: TrainClass) = mapOf(
        "classCode" to it.classCode, "trainClassName" to it.trainClassName, "workName" to it.workName,
        "userCount" to it.members.size, "courseCount" to it.courses.size, "classStartDayStr" to it.classStartDayStr,
        "classEndDayStr" to it.classEndDayStr, "checkRule" to it.checkRule,
    )

    private fun trainClass(c: Call, classCode: String) =
        seed.classes.find { it.classCode == classCode && c.user.loginName in it.members } ?: throw Refused(1002, "您不在该班级中")

    private fun course(c: Call, classCode: String, courseId: String): Course {
        val trainClass = trainClass(c, classCode)
        return seed.courses.find { it.courseId == courseId && it.courseCode in trainClass.courses } ?: throw Refused(1002, "班级中没有该课程")
    }

    fun recordOf(user: User, classCode: String, resCode: String) = records.getOrPut("${user.userId}|$classCode|$resCode") { Record() }

    /** The record of the resource the call names, when the session's user may watch it. */
    private fun record(c: Call): Record {
        val classCode = c.str("classCode")
        val trainClass = trainClass(c, classCode)
        val res = seed.courses.filter { it.courseCode in trainClass.courses }.flatMap { it.sections }.flatMap { it.resources }
            .find { it.resCode == c.str("resCode") } ?: throw Refused(1002, "您无权学习该资源")
        return recordOf(c.user, classCode, res.resCode)
    }

    private fun pageCourses(c: Call): Any {
        val classCode = c.str("classCode")
        val trainClass = trainClass(c, classCode)
        val courses = seed.courses.filter { it.courseCode in trainClass.courses }.map { course ->
            val resources = course.sections.flatMap { it.resources }
            val finished = resources.all { recordOf(c.user, classCode, it.resCode).finishStatus == 2 }
            mapOf(
                "courseId" to course.courseId, "courseName" to course.courseName, "courseCode" to course.courseCode,
                "finishStatus" to if (finished) 2 else 1, "classCode" to classCode, "coverUrl" to course.coverUrl,
                "resCodeList" to resources.map { it.resCode }, "checkRule" to trainClass.checkRule,
            )
        }
        val status = c.long("finishStatus").toInt()
        return page(c.body, courses.filter { status == 0 || it["finishStatus"] == status })
    }

    private fun listSections(c: Call): Any {
        val classCode = c.str("classCode")
        return course(c, classCode, c.str("courseId")).sections.map { section ->
            mapOf("sectionCode" to section.sectionCode, "sectionName" to section.sectionName, "resList" to section.resources.map { res ->
                val record = recordOf(c.user, classCode, res.resCode)
                val studyRecord = mapOf(
                    "reStudy" to 0, "finishStatus" to record.finishStatus, "position" to record.position,
                    "needFirstFaceCheck" to res.checkRule.get("videoStartFace").asBoolean,
                    "verifyCodePosition" to record.verifyCodePosition, "faceComparePosition" to record.faceComparePosition,
                    "recordVideoPosition" to record.recordVideoPosition,
                )
                mapOf(
                    "sectionCode" to section.sectionCode, "sectionName" to section.sectionName, "resCode" to res.resCode,
                    "resName" to res.resName, "videoId" to res.videoId, "duration" to res.duration, "studyRecord" to studyRecord,
                    "checkRule" to res.checkRule, "specificRule" to res.specificRule, "videoRecord" to res.videoRecord,
                )
            })
        }
    }

    companion object {
        /** A PNG of the code's digits, drawn as seven-segment figures, dark on white. */
        fun drawCode(code: String): ByteArray {
            val segments = listOf(0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B)
            fun lit(x: Int, y: Int): Boolean {
                val cell = (x - 4) / 24
                if (x < 4 || cell >= code.length) return false
                val (cx, cy) = (x - 4) % 24 to y
                val mask = segments[code[cell] - '0']
                val bars = listOf(
                    0x40 to (cx in 4..17 && cy in 6..9), 0x20 to (cx in 16..19 && cy in 6..24),
                    0x10 to (cx in 16..19 && cy in 22..41), 0x08 to (cx in 4..17 && cy in 38..41),
                    0x04 to (cx in 2..5 && cy in 22..41), 0x02 to (cx in 2..5 && cy in 6..24),
                    0x01 to (cx in 4..17 && cy in 22..25),
                )
                return bars.any { (bit, on) -> mask and bit != 0 && on }
            }
            val image = BufferedImage(24 * code.length + 8, 48, BufferedImage.TYPE_BYTE_GRAY)
            for (y in 0 until image.height) for (x in 0 until image.width) image.raster.setSample(x, y, 0, if (lit(x, y)) 0x20 else 0xFF)
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}

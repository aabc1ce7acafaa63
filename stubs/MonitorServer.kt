// Stand-in for the monitor server, which commands the student PCs and is not rebuilt: the app's
// API on 127.0.0.1 and a free port, state in memory. The student PC's agent is played by plain
// calls: bindDevice, setActivity and putFrame.
package com.wellanex.monitor.mobile

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import kotlin.random.Random

class MonitorServer(var androidApp: ClientReleaseView, var windowsAgent: ClientReleaseView) {
    private class Refusal(val status: Int, message: String) : Exception(message)
    private class Account(val profile: RegisterRequest, val token: String = UUID.randomUUID().toString())
    private class PairCode(val owner: String, val alias: String, val expiresAt: Instant)
    private class Device(val owner: String, var card: DeviceCardView, var frame: ByteArray? = null)

    private val gson = Gson()
    private val accounts = mutableMapOf<String, Account>()
    private val pairCodes = mutableMapOf<String, PairCode>()
    private val devices = mutableMapOf<String, Device>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun bindDevice(code: String): String {
        val pairCode = pairCodes.remove(code)?.takeIf { it.expiresAt > Instant.now() }
            ?: throw IllegalArgumentException("绑定码无效或已过期")
        val id = UUID.randomUUID().toString()
        devices[id] = Device(pairCode.owner, DeviceCardView(id, pairCode.alias, listOf(), listOf()))
        return id
    }

    @Synchronized
    fun setActivity(deviceId: String, runningApps: List<RunningAppView>, usageStats: List<UsageStatView>) {
        devices.getValue(deviceId).apply { card = card.copy(runningApps = runningApps, usageStats = usageStats) }
    }

    @Synchronized
    fun putFrame(deviceId: String, jpeg: ByteArray) {
        devices.getValue(deviceId).frame = jpeg
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            200 to route(exchange)
        } catch (refusal: Refusal) {
            refusal.status to mapOf("message" to refusal.message)
        }
        val bytes = body as? ByteArray ?: gson.toJson(body).toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path
        if (path == "/api/client/versions") return VersionManifestResponse(androidApp, windowsAgent)
        if (path == "/api/auth/register") {
            val request = read<RegisterRequest>(exchange)
            requireFilled(request.username, request.password, request.displayName, request.phoneNumber, request.accountType)
            if (request.username in accounts) throw Refusal(409, "用户名已被注册")
            return signedIn(Account(request).also { accounts[request.username] = it })
        }
        if (path == "/api/auth/login") {
            val request = read<Map<String, String>>(exchange)
            requireFilled(request["username"], request["password"])
            val account = accounts[request["username"]] ?: throw Refusal(404, "用户不存在")
            if (account.profile.password != request["password"]) throw Refusal(401, "密码错误")
            return signedIn(account)
        }
        val account = accounts.values.find { "Bearer ${it.token}" == exchange.requestHeaders.getFirst("Authorization") }
            ?: throw Refusal(401, "登录已失效，请重新登录")
        val owner = account.profile.username
        if (path == "/api/guardian/dashboard") {
            val cards = devices.values.filter { it.owner == owner }.map { it.card }
            return GuardianDashboardResponse(account.profile.displayName, owner, account.profile.accountType, cards)
        }
        if (path == "/api/guardian/pair-codes") {
            val request = read<PairCodeCreateRequest>(exchange)
            requireFilled(request.deviceAlias, request.exitPassword)
            val code = Random.nextInt(100000, 1000000).toString()
            val expiresAt = Instant.now().plusSeconds(600)
            pairCodes[code] = PairCode(owner, request.deviceAlias, expiresAt)
            return PairCodeResponse(code, expiresAt.toString(), request.deviceAlias)
        }
        val (deviceId, action) = Regex("/api/guardian/devices/([^/]+)/(terminate|screen)").matchEntire(path)?.destructured
            ?: throw Refusal(404, "没有这个接口")
        val device = devices[deviceId]?.takeIf { it.owner == owner } ?: throw Refusal(404, "设备不存在")
        if (action == "screen") return device.frame ?: throw Refusal(404, "学生电脑还没有上传屏幕画面")
        val request = read<TerminateProcessRequest>(exchange)
        device.card = device.card.copy(runningApps = device.card.runningApps.filter { it.appKey != request.appKey })
        return mapOf("message" to "已结束 ${request.appName}")
    }

    private fun signedIn(account: Account) =
        account.profile.run { LoginResponse(account.token, username, displayName, "GUARDIAN", accountType) }

    private fun requireFilled(vararg values: String?) {
        if (values.any { it.isNullOrBlank() }) throw Refusal(400, "请填写所有字段")
    }

    private inline fun <reified T> read(exchange: HttpExchange): T =
        exchange.requestBody.reader().use { gson.fromJson(it, T::class.java) }
}

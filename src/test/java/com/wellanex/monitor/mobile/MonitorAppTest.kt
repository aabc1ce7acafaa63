package com.wellanex.monitor.mobile

import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonitorAppTest {
    @get:Rule val rule = createComposeRule()
    private val installed = ClientReleaseView(1, "1.0", "http://apk", "http://page")
    private val server = MonitorServer(installed, installed)
    private val context = RuntimeEnvironment.getApplication()

    @After fun stopServer() = server.stop()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity ->
        rule.setContent { CompositionLocalProvider(LocalContext provides activity) { activity.content!!() } }
    }

    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(5000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun type(label: String, value: String) = rule.onNodeWithText(label).performTextReplacement(value)

    private fun logIn(password: String, button: String = "登录") {
        type("服务器地址", server.url)
        type("用户名", "mom")
        type("密码", password)
        click(button)
    }

    private fun signUp(accountType: String = "家长账号") {
        launch()
        click("没有账号？去注册")
        type("显示名称", "王老师")
        type("手机号", "13800000000")
        click(accountType)
        logIn("secret", "注册")
        waitFor { shown("还没有绑定的学生电脑") }
    }

    private fun pairDevice(): String {
        signUp()
        click("生成绑定码")
        type("设备名称", "客厅电脑")
        type("退出密码", "1234")
        click("生成")
        waitFor { shown("绑定码 ") }
        return server.bindDevice(rule.onNodeWithText("绑定码 ", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text][0].text.substring(4, 10))
    }

    private fun app(name: String) = RunningAppView(name, name, null, null, "$name 窗口", "chat", "聊天", false, true, true)

    private fun deviceWithApps() = pairDevice().also {
        server.setActivity(it, listOf(app("微信"), app("QQ")), listOf(UsageStatView(1, "微信", "微信", null, 5400, "chat", "聊天", false, true, true)))
        click("刷新")
        waitFor { shown("微信 窗口") }
    }

    private fun jpeg(width: Int, height: Int) =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    private fun frameHeight() = rule.onAllNodesWithContentDescription("学生电脑当前屏幕").fetchSemanticsNodes().firstOrNull()?.size?.height

    @Test
    fun start() {
        launch()
        type("服务器地址", server.url)
        rule.onNodeWithText("登录或注册家长/教师账号").assertExists()
        val png = Image.makeFromBitmap(rule.onAllNodes(isRoot())[0].captureToImage().asSkiaBitmap()).encodeToData(EncodedImageFormat.PNG)!!
        File("target/screen.png").writeBytes(png.bytes)
    }

    @Test
    fun savedSessionOpensDashboardAtMigratedAddress() {
        SessionStore(context).save(SavedSession("https://www.monitor.example/", "token", "mom", "王妈妈", "PARENT"))
        launch()
        rule.onNodeWithText("王妈妈").assertExists()
        assertEquals(SessionStore.DEFAULT_SERVER_URL, SessionStore(context).load()!!.serverUrl)
    }

    @Test
    fun registerSignsInAndSavesSession() {
        signUp("教师账号")
        rule.onNodeWithText("mom · 教师账号").assertExists()
        assertEquals("TEACHER", SessionStore(context).load()!!.accountType)
    }

    @Test
    fun logInShowsRefusalUntilDismissedThenSignsIn() {
        signUp()
        click("退出登录")
        logIn("wrong")
        rule.onNodeWithText("•••••").assertExists()
        waitFor { shown("密码错误") }
        click("知道了")
        rule.onNodeWithText("密码错误").assertDoesNotExist()
        logIn("secret")
        waitFor { shown("还没有绑定的学生电脑") }
    }

    @Test
    fun modeSwitchShowsRegisterFieldsAndAddressChoosesServer() {
        launch()
        click("没有账号？去注册")
        click("已有账号？去登录")
        rule.onNodeWithText("显示名称").assertDoesNotExist()
        logIn("secret")
        waitFor { shown("用户不存在") }
        server.stop()
        logIn("secret")
        waitFor { !shown("用户不存在") && shown("知道了") }
    }

    @Test
    fun logOutClearsSession() {
        signUp()
        click("退出登录")
        rule.onNodeWithText("登录或注册家长/教师账号").assertExists()
        assertNull(SessionStore(context).load())
    }

    @Test
    fun updateBannerForNewerReleaseOpensDownloads() {
        signUp()
        repeat(2) { Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle() }
        assertFalse(shown("发现新版本"))
        server.androidApp = installed.copy(versionCode = 2, versionName = "1.1")
        click("退出登录")
        logIn("secret")
        waitFor { shown("发现新版本 1.1") }
        click("下载更新")
        assertEquals(Uri.parse("http://apk"), shadowOf(context).nextStartedActivity.data)
        click("下载页面")
        assertEquals(Uri.parse("http://page"), shadowOf(context).nextStartedActivity.data)
    }

    @Test
    fun pairCodeDialogMakesCodeForAlias() {
        pairDevice()
        rule.onNodeWithText("（客厅电脑）", substring = true).assertExists()
    }

    @Test
    fun deviceCardShowsRunningAppsAndUsage() {
        deviceWithApps()
        rule.onNodeWithText("QQ（聊天）QQ 窗口").assertExists()
        rule.onNodeWithText("微信：90 分钟").assertExists()
    }

    @Test
    fun endingAnAppDropsItFromTheCard() {
        deviceWithApps()
        rule.onAllNodesWithText("结束")[0].performClick()
        waitFor { shown("已结束 微信") && !shown("微信 窗口") }
        assertTrue(shown("QQ 窗口"))
    }

    @Test
    fun liveScreenShowsSpinnerThenNewerFramesUntilClosed() {
        val deviceId = deviceWithApps()
        click("实时屏幕")
        waitFor { shown("还没有上传屏幕画面") }
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        server.putFrame(deviceId, jpeg(40, 20))
        waitFor { frameHeight() != null }
        val wideHeight = frameHeight()!!
        server.putFrame(deviceId, jpeg(20, 40))
        waitFor { frameHeight()!! > wideHeight }
        click("关闭")
        assertFalse(shown("实时屏幕："))
    }

    @Test
    fun savingTheShownFrameWritesItToTheGallery() {
        val frame = jpeg(40, 20)
        server.putFrame(deviceWithApps(), frame)
        click("实时屏幕")
        waitFor { frameHeight() != null }
        val written = ByteArrayOutputStream()
        val resolver = shadowOf(context.contentResolver)
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), written)
        click("保存截图")
        val name = resolver.insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME)
        assertTrue(shown("截图已保存到相册：$name"))
        assertArrayEquals(frame, written.toByteArray())
    }
}

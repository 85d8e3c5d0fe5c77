package hu.calreno.dkp

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.FirebaseApp
import hu.calreno.dkp.communication.BackendService
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.AuthInputFieldView
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity
import hu.calreno.dkp.repository.base.DkpDatabase
import hu.calreno.dkp.presentation.splash.SplashActivity
import hu.calreno.dkp.stubs.backend.BackendStubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app in Robolectric as Android would: the Application from the manifest, the activities
 * that the app starts, the main looper and the app's executor left to settle, and the backend
 * stand-in running with the app pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val backend = BackendStubServer("YOUR_API_KEY")
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<out Activity>>()

    /** Implicit intents the app sent out (browser, share, dial ...). */
    protected val sentOut = ArrayList<Intent>()

    /** The activity in front. */
    protected val current: Activity get() = controllers.last().get()

    /** The app's screens, the one in front last. */
    protected val screens: List<Activity> get() = controllers.map { it.get() }

    @Before
    fun startBackend() {
        BackendService.baseUrl = backend.start()
    }

    @After
    fun stopApp() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        backend.stop()
        stopKoin()
        // The process-wide state a new process would start without.
        FirebaseApp.clearInstancesForTest()
        ClientSession.user = null
        ClientSession.isUserGuest = false
        // Room's instance is a static too, bound to the last test's files.
        DkpDatabase::class.java.getDeclaredField("instance").run { isAccessible = true; (get(null) as? DkpDatabase)?.close(); set(null, null) }
    }

    /** Closes every activity, as when the user leaves the app; the process (Application, Koin, session) and the stored data stay. */
    protected fun closeActivities() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
        settle()
    }

    /** Lets the app's executor and the main looper run until both are idle (delayed tasks up to [upTo]). */
    protected fun settle(upTo: Duration = Duration.ofSeconds(3)) {
        val executor = KoinContextHandler.get().get<ExecutorService>() as ThreadPoolExecutor
        val looper = shadowOf(Looper.getMainLooper())
        val start = Duration.ofMillis(android.os.SystemClock.uptimeMillis())
        var quiet = 0
        repeat(200) {
            while (executor.activeCount > 0 || executor.queue.isNotEmpty()) Thread.sleep(5)
            looper.idle()
            Thread.sleep(20)
            // twice in a row: a task just taken from the queue is not counted as active yet
            if (executor.activeCount == 0 && executor.queue.isEmpty() && looper.isIdle && ++quiet > 1) {
                val next = looper.nextScheduledTaskTime
                if (next == Duration.ZERO || next.minus(start) > upTo) return
                looper.runToNextTask()
            } else if (!looper.isIdle || executor.activeCount > 0) quiet = 0
        }
    }

    /** Starts the app from its launcher (or the given) intent and follows it to the screen it reaches. */
    protected fun startApp(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity {
        intent.setClass(app, SplashActivity::class.java)
        return launch(intent)
    }

    protected fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val previous = controllers.lastOrNull()
        previous?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        previous?.let { if (it.get().isFinishing) { it.stop().destroy(); controllers.remove(it) } else it.stop() }
        settle()
        return follow()
    }

    /** Opens the activities that the app started since the last call, as Android would. */
    protected fun follow(): Activity {
        settle()
        controllers.filter { it.get().isFinishing && it !== controllers.last() }.forEach { it.destroy(); controllers.remove(it) }
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component == null || !next.component!!.packageName.startsWith("hu.calreno.dkp")) {
                sentOut.add(next)
                continue
            }
            return launch(next)
        }
        if (current.isFinishing && controllers.size > 1) {
            val finished = controllers.removeAt(controllers.size - 1)
            // Android's order: the revealed activity starts before the finished one stops.
            finished.pause()
            controllers.last().restart().resume()
            finished.stop().destroy()
            settle()
        }
        return current
    }

    protected fun click(id: Int): Activity {
        current.findViewById<View>(id).performClick()
        return follow()
    }

    protected fun pressBack(): Activity {
        current.onBackPressed()
        return follow()
    }

    /** The texts shown on the screen in front and in its latest dialog. */
    protected fun shownTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(current.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return texts
    }

    /**
     * Registers a user at the stand-in (consent accepted there), then starts the app and logs in
     * through its onboarding and login screens; returns the screen the app reaches.
     */
    protected fun loginAsNewUser(email: String = "user${System.nanoTime()}@example.org", password: String = "Jelszo#123"): Activity {
        fun post(call: String, body: String, cookie: String? = null): String? =
            (URL(backend.baseUrl + call).openConnection() as HttpURLConnection).run {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("x-api-key", "YOUR_API_KEY")
                cookie?.let { setRequestProperty("Cookie", it) }
                outputStream.use { it.write(body.toByteArray()) }
                check(responseCode == 200) { "$call: $responseCode" }
                getHeaderField("Set-Cookie")?.substringBefore(';')
            }
        val cookie = post("register", """{"${'$'}type":"RegisterRequest","email":"$email","password":"$password","newsletterAllowed":false}""")
        post("acceptConsent", """{"${'$'}type":"AcceptConsentRequest"}""", cookie)
        startApp()
        click(R.id.btnLogin)
        current.findViewById<AuthInputFieldView>(R.id.ifvEmail).text = email
        current.findViewById<AuthInputFieldView>(R.id.ifvPassword).text = password
        return click(R.id.btnLogin)
    }

    /** Clicks the view that shows [text] on the screen in front (or the nearest clickable view around it). */
    protected fun clickText(text: String): Activity {
        fun find(view: View): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        var view = find(current.window.decorView) ?: throw AssertionError("\"$text\" not shown: ${shownTexts()}")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        return follow()
    }

    /** Taps the menu group titled [group] and then, if given, its item titled [item]. */
    protected fun openFromMenu(group: String, item: String? = null): Activity {
        val list = current.findViewById<ExpandableListView>(R.id.elvMenuItems)
        val adapter = list.expandableListAdapter
        val g = (0 until adapter.groupCount).first { (adapter.getGroup(it) as Pair<*, *>).second == group }
        if (item == null || !list.isGroupExpanded(g)) list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0)
        if (item != null) {
            val c = (0 until adapter.getChildrenCount(g)).first { (adapter.getChild(g, it) as Triple<*, *, *>).third == item }
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0)
        }
        return follow()
    }

    /** Picks the item with this text in the latest list dialog, or presses its button with this text. */
    protected fun choose(text: String): Activity {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list: ListView? = dialog.listView
        val i = (0 until (list?.adapter?.count ?: 0)).firstOrNull { list!!.adapter.getItem(it).toString() == text }
        if (i != null) list!!.performItemClick(null, i, i.toLong())
        else listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).map { dialog.getButton(it) }.first { it.text == text }.performClick()
        return follow()
    }

    /** The Android process state behind "the app is in front". */
    protected fun setAppInFront(inFront: Boolean) {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, 1, null).apply {
            importance = if (inFront) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
    }

    /** Registers a user at the backend stand-in (the call the app's register screen makes) and returns it. */
    protected fun registerAtBackend(email: String = "user@example.org", password: String = "Jelszo-123"): BackendStubServer.User {
        val c = URL(backend.baseUrl + "register").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("x-api-key", "YOUR_API_KEY")
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("{\"email\":\"$email\",\"password\":\"$password\"}".toByteArray()) }
        check(c.responseCode == 200) { "register: ${c.responseCode}" }
        return backend.user(email)!!
    }

    /** Starts the app and logs in through onboarding, the login screen and the consent; returns the screen reached. */
    protected fun loginAs(email: String, password: String = "Jelszo-123"): Activity {
        startApp()
        click(R.id.btnLogin)
        current.findViewById<AuthInputFieldView>(R.id.ifvEmail).text = email
        current.findViewById<AuthInputFieldView>(R.id.ifvPassword).text = password
        click(R.id.btnLogin)
        if (current is DataHandlingActivity) {
            current.findViewById<ScrollView>(R.id.scrollView).run { scrollTo(0, getChildAt(0).height) }
            settle()
            click(R.id.btnAccept)
        }
        return current
    }

    /** The dialog in front, if one is showing. */
    protected fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL) of the alert dialog in front. */
    protected fun answer(which: Int = DialogInterface.BUTTON_POSITIVE): Activity {
        when (val d = dialog()) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
            is android.app.AlertDialog -> d.getButton(which).performClick()
            else -> error("no alert dialog in front")
        }
        return follow()
    }

    /** Resumes the screen in front after an outside activity (share sheet, file picker, sign-in) returns to it. */
    protected fun returnToApp(): Activity {
        controllers.last().pause().stop().restart().resume()
        return follow()
    }

    /** Fails unless all these texts are shown (messages included: shown before their time runs out). */
    protected fun assertShown(vararg texts: String) {
        settle(Duration.ofMillis(1000))
        shownTexts().let { org.junit.Assert.assertTrue("${current.javaClass.simpleName} $it", it.containsAll(texts.toList())) }
    }
}

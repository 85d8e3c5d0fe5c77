package hu.calreno.dkp.presentation

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import hu.calreno.dkp.R
import hu.calreno.dkp.interactor.IMeasurementInteractor
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.measurement.avaragebloodsugar.AverageBloodSugarMeasurementActivity
import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphActivity
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.settings.SettingsActivity
import hu.calreno.dkp.stub.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Screen jobs whose parts were joined in issue 8, driven through the app's own activities.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensJobsTest {

    @Before
    fun signIn() {
        // AppCenter's handler ends the JVM; executor work still running after stopKoin is only printed.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        ClientSession.isUserGuest = false
        ClientSession.user = User().apply {
            userid = "u1"
            firstName = "Anna"
            lastName = "Kiss"
        }
    }

    @After
    fun tearDown() {
        ClientSession.user = null
        stopKoin()
    }

    @Test
    fun welcomeDialogOpensAverageBloodSugar() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(
            AverageBloodSugarMeasurementActivity::class.java.name,
            shadowOf(menu).nextStartedActivity.component!!.className
        )
    }

    @Test
    fun settingsShowsBluetoothBanner() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

        assertNotNull(settings.findViewById<View>(R.id.tvBleNotificationTitle))
    }

    @Test
    fun graphHeaderShowsUserName() {
        // The menu selects the signed-in user before it opens the graph.
        KoinContextHandler.get().get<IMeasurementInteractor>().selectedCurrentUser()
        val graph = Robolectric.buildActivity(MeasurementGraphActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        assertEquals(ClientSession.userName, graph.findViewById<HeaderView>(R.id.headerView)!!.userName)
    }
}

/*
 * Runs a multi-step tutorial inside one activity by swapping whole layouts instead of opening new
 * screens. The intent's tutorialType picks the entry step: the sync step leads to the video step,
 * then to the manual-measurement step, whose confirm button reopens the activity recorded at
 * creation. Each step method logs a screen view, stores the step in selectedState, inflates its
 * layout and only then binds texts and listeners, since the synthetic views exist only after
 * setContentView. Back presses read selectedState to walk that chain backwards and leave the
 * screen from either entry step.
 */
package hu.calreno.dkp.presentation.tutorial

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.TutorialType
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.util.AnalyticsHelper
import kotlinx.android.synthetic.main.activity_tutorial_accu_check_sync.*
import kotlinx.android.synthetic.main.activity_tutorial_manual_measurement.*
import kotlinx.android.synthetic.main.activity_tutorial_video.*
import kotlinx.android.synthetic.main.activity_tutoril_get_to_know_accu_chek.*
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions
import org.koin.android.ext.android.inject

/**
 * Shows the Accu-Chek tutorial screens, stepping through them one layout at a time
 */
@ContainerOptions(CacheImplementation.NO_CACHE) // each step inflates a new layout: views are looked up afresh
class TutorialActivity : BaseActivity(), IBaseScreen {

    /**
     * Resolved from Koin on first access; this class only hands it to the base class through
     * getPresenter.
     */
    private val presenter: ITutorialPresenter by inject()

    /**
     * The current step, written by each step method before its layout is set; onBackPressed reads
     * it, so it must hold a value before the first back press.
     */
    private lateinit var selectedState: TutorialType

    /**
     * The screen that opened the tutorial, taken when it is created: the tutorial itself is the last
     * paused activity once the user has left the app (for example, for the video).
     */
    private var opener: Class<out Activity>? = null

    override fun initContent() {
        super.initContent()
        opener = lifecycleObserver.lastOpenedActivity?.javaClass

        // The extra must hold the exact name of a TutorialType constant, or valueOf throws; any
        // type other than the two listed only inflates the get-to-know layout.
        when (TutorialType.valueOf(intent.getStringExtra("tutorialType")!!)) {
            TutorialType.GET_TO_KNOW_ACCU_CHEK -> setGetToKnowAccuChekTutorial()
            TutorialType.ACCU_CHEK_SYNC -> setAccuChekSyncTutorialSync()
            else -> setContentView(R.layout.activity_tutoril_get_to_know_accu_chek)
        }
    }

    /**
     * Entry step of the sync chain; its next button moves on to the video step.
     */
    private fun setAccuChekSyncTutorialSync() {
        AnalyticsHelper.trackScreen(getLanguageString(R.string.analytics_screen_tutorial_sync_view), this)
        selectedState = TutorialType.ACCU_CHEK_SYNC
        setContentView(R.layout.activity_tutorial_accu_check_sync)
        // The included components reuse the ids tvText and tvTitle, so each text view is looked up
        // inside its own component.
        compSyncTitle.findViewById<TextView>(R.id.tvText).text = getString(R.string.accuchek_check_instant_sync)
        compNextSync.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.next)
        compNextSync.setOnClickListener { setVideoTutorialState() }
    }

    /**
     * Standalone step with no next button: its only action opens a product page in an external
     * viewer, and back leaves the screen.
     */
    private fun setGetToKnowAccuChekTutorial() {
        AnalyticsHelper.trackScreen(getLanguageString(R.string.analytics_screen_tutorial_let_know_accu_chek_view), this)
        selectedState = TutorialType.GET_TO_KNOW_ACCU_CHEK
        setContentView(R.layout.activity_tutoril_get_to_know_accu_chek)
        compWhyGoodInstant.findViewById<TextView>(R.id.tvText).text = getString(R.string.why_good_accu_check_instant)
        compDiary.findViewById<TextView>(R.id.tvText).text = getString(R.string.diary_during_moments)
        compInterest.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://products.example/termekek/accu-chek-instant/")
                )
            )
        }
    }

    private fun setVideoTutorialState() {
        AnalyticsHelper.trackScreen(getLanguageString(R.string.analytics_screen_tutorial_video), this)
        selectedState = TutorialType.VIDEO_TUTORIAL
        setContentView(R.layout.activity_tutorial_video)
        compPairVideoTitle.findViewById<TextView>(R.id.tvText).text = getString(R.string.accuchek_check_instant_pair_video)
        compNextVideo.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.next)
        compNextVideo.setOnClickListener { setManualMeasurementTutorialState() }
        ivVideo.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=NMZzYt1FNcc")
                )
            )
        }
    }

    /**
     * Last step of the sync chain; confirming it ends the tutorial.
     */
    private fun setManualMeasurementTutorialState() {
        AnalyticsHelper.trackScreen(getLanguageString(R.string.analytics_screen_tutorial_measurement_manual_view), this)
        selectedState = TutorialType.MANUAL_MEASUREMENT
        setContentView(R.layout.activity_tutorial_manual_measurement)
        compOkManual.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.right)
        compRequiredDataManual.findViewById<TextView>(R.id.tvText).text = getString(R.string.required_measure_data)
        compOkManual.setOnClickListener {
            // Throws if no activity was recorded when the tutorial was created. Otherwise it reopens
            // that activity's class with FORCE_TO_STAY set to true and finishes this screen.
            navigateWithFinish(opener!!, extras = *arrayOf(Pair("FORCE_TO_STAY", true)))
        }
    }

    /**
     * Screen tracking is done per step through AnalyticsHelper rather than through a single screen
     * name.
     */
    override fun getScreenName(): String? = null

    override fun getPresenter(): ICvPresenter = presenter

    override fun onBackPressed() {
        // Walks one step back: manual measurement goes to video and video goes to sync, while
        // either entry step defers to the inherited back handling.
        when (selectedState) {
            TutorialType.GET_TO_KNOW_ACCU_CHEK -> super.onBackPressed()
            TutorialType.ACCU_CHEK_SYNC -> super.onBackPressed()
            TutorialType.VIDEO_TUTORIAL -> setAccuChekSyncTutorialSync()
            TutorialType.MANUAL_MEASUREMENT -> setVideoTutorialState()
        }
    }
}

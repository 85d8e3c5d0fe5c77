/*
 * Builds an eight-section questionnaire in which each FindriskDataSheetElementView holds label and
 * point pairs. The calculate button adds up the chosen points and hands the total to the
 * presenter. Seven sections are filled in initContent, but the waist-size section is filled only
 * when the presenter calls configureWaistSizeSection with the user's gender. showResult hides the
 * form and shows the result panel, and the back button restores the form before the screen is
 * allowed to close. Guests see a registration-required view instead of the form.
 */
package hu.calreno.dkp.presentation.calculator.findrisk

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.FindriskDataSheetElementView
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.RegistrationRequiredContent
import hu.calreno.dkp.presentation.base.uicomponents.SideButton
import kotlinx.android.synthetic.main.activity_find_risk.*
import org.koin.android.ext.android.inject

class FindriskActivity : BaseActivity(), IFindriskActivity {

    /**
     * Injected lazily through Koin; getPresenter returns this same instance.
     */
    private val findriskPresenter by inject<IFindriskPresenter>()

    override fun initContent() {
        // Guests get a RegistrationRequiredContent with an empty title, and the HeaderView with id
        // header is then given the screen name.
        if (findriskPresenter.isGuestMode()) {
            RegistrationRequiredContent(this).apply {
                this.title = ""
                this@FindriskActivity.setContentView(this)
            }

            findViewById<HeaderView>(R.id.header).title = getLanguageString(R.string.find_risk)
            // Returning here skips super.initContent and the questionnaire layout, so no section
            // views exist in guest mode.
            return
        }

        super.initContent()

        setContentView(R.layout.activity_find_risk)

        // The waist-size section is left out here because it needs the user's gender from the
        // presenter.
        configureAgeSection()
        configureBMISection()
        configureExerciseSection()
        configureNutritionSection()
        configureBloodPressurePillSection()
        configureBloodSugarSection()
        configureBloodSugarRelationSection()

        // The total ranges from 0 to 26, the sum of each section's highest score
        // (4+3+2+4+1+2+5+5).
        btnCalculate.setOnClickListener {
            findriskPresenter.calculateFindriskResult(
                fdsAge.getSelectedItemScore() +
                        fdsBMI.getSelectedItemScore() +
                        fdsExercise.getSelectedItemScore() +
                        fdsWaistSize.getSelectedItemScore() +
                        fdsNutrition.getSelectedItemScore() +
                        fdsBloodPressurePill.getSelectedItemScore() +
                        fdsBloodSugar.getSelectedItemScore() +
                        fdsDiabeticRelation.getSelectedItemScore()
            )
        }
    }

    /**
     * The result panel replaces both the form and the button until back is pressed.
     */
    override fun showResult(score: Int, description: String) {
        clDataSheet.visibility = View.GONE
        btnCalculate.visibility = View.GONE
        clResult.visibility = View.VISIBLE

        // The "[0]" placeholder in the localized text is replaced by the total.
        val resultPointsText =
            getLanguageString(R.string.find_risk_result).replace("[0]", score.toString())

        // Two typefaces are applied, one up to and including the first colon and one after it. For
        // "Points: 13" the colon is at 6, which gives 0..7 and 7..10. With no colon, indexOf gives
        // -1, which gives 0..0 and 0..length.
        tvResultPoints.text =
            setTypeFacesInText(
                resultPointsText,
                arrayListOf(0..resultPointsText.indexOf(":") + 1),
                arrayListOf(resultPointsText.indexOf(":") + 1..resultPointsText.length)
            )
        tvResult.text =
            description
    }

    /**
     * Each pair is a label and the points it adds. The pairs are given in this order.
     */
    private fun configureAgeSection() {
        val scoreList = ArrayList<Pair<String, Int>>()
        scoreList.add(Pair(getLanguageString(R.string.find_risk_age_45), 0))
        scoreList.add(Pair(getLanguageString(R.string.find_risk_between_45_and_54), 2))
        scoreList.add(Pair(getLanguageString(R.string.find_risk_between55_and_64), 3))
        scoreList.add(Pair(getLanguageString(R.string.find_risk_above_64), 4))
        fdsAge.configure(scoreList)
    }

    /**
     * BMI scores 0, 1 or 3.
     */
    private fun configureBMISection() {
        val scoreList = ArrayList<Pair<String, Int>>()
        scoreList.add(Pair(getLanguageString(R.string.find_risk_low_bmi), 0))
        scoreList.add(Pair(getLanguageString(R.string.find_risk_normal_bmi), 1))
        scoreList.add(Pair(getLanguageString(R.string.find_risk_high_bmi), 3))
        fdsBMI.configure(scoreList)
    }

    /**
     * Yes is listed first and scores 0, while no scores 2, the reverse of the yes/no sections
     * below.
     */
    private fun configureExerciseSection() {
        val scoreList = ArrayList<Pair<String, Int>>()
        scoreList.add(Pair(getLanguageString(R.string.capital_yes), 0))
        scoreList.add(Pair(getLanguageString(R.string.capital_no), 2))
        fdsExercise.configure(scoreList)
    }

    /**
     * Called by the presenter. Women and men get different labels but the same points: 0, 3 and 4.
     */
    override fun configureWaistSizeSection(isUserFemale: Boolean) {
        val scoreList = ArrayList<Pair<String, Int>>()
        if (isUserFemale) {
            scoreList.add(Pair(getLanguageString(R.string.find_risk_waist_size_female_low), 0))
            scoreList.add(Pair(getLanguageString(R.string.find_risk_waist_size_female_medium), 3))
            scoreList.add(Pair(getLanguageString(R.string.find_risk_waist_size_female_high), 4))
        } else {
            scoreList.add(Pair(getLanguageString(R.string.find_risk_waist_size_low), 0))
            scoreList.add(Pair(getLanguageString(R.string.find_risk_waist_size_medium), 3))
            scoreList.add(Pair(getLanguageString(R.string.find_risk_waist_size_high), 4))
        }
        fdsWaistSize.configure(scoreList)
    }

    /**
     * Not eating these every day adds 1 point.
     */
    private fun configureNutritionSection() {
        val scoreList = ArrayList<Pair<String, Int>>()
        scoreList.add(Pair(getLanguageString(R.string.find_risk_nutrition_every_day), 0))
        scoreList.add(Pair(getLanguageString(R.string.find_risk_nutrition_not_every_day), 1))
        fdsNutrition.configure(scoreList)
    }

    /**
     * Taking blood pressure pills adds 2 points.
     */
    private fun configureBloodPressurePillSection() {
        val scoreList = ArrayList<Pair<String, Int>>()
        scoreList.add(Pair(getLanguageString(R.string.capital_no), 0))
        scoreList.add(Pair(getLanguageString(R.string.capital_yes), 2))
        fdsBloodPressurePill.configure(scoreList)
    }

    /**
     * Answering yes adds 5 points.
     */
    private fun configureBloodSugarSection() {
        val scoreList = ArrayList<Pair<String, Int>>()
        scoreList.add(Pair(getLanguageString(R.string.capital_no), 0))
        scoreList.add(Pair(getLanguageString(R.string.capital_yes), 5))
        fdsBloodSugar.configure(scoreList)
    }

    /**
     * A distant relative with diabetes adds 3 points and close family adds 5.
     */
    private fun configureBloodSugarRelationSection() {
        val scoreList = ArrayList<Pair<String, Int>>()
        scoreList.add(Pair(getLanguageString(R.string.capital_no), 0))
        scoreList.add(Pair(getLanguageString(R.string.find_risk_distant_relation_diabetes), 3))
        scoreList.add(Pair(getLanguageString(R.string.find_risk_family_diabetes), 5))
        fdsDiabeticRelation.configure(scoreList)
    }

    override fun onBackPressed() {
        // In guest mode the layout holding clResult is never set, so the null check sends back to
        // the default handling.
        if (clResult != null && clResult.visibility == View.VISIBLE) {
            clResult.visibility = View.GONE
            clDataSheet.visibility = View.VISIBLE
            btnCalculate.visibility = View.VISIBLE
        } else
            super.onBackPressed()
    }

    /**
     * Localized screen name reported to analytics.
     */
    override fun getScreenName(): String {
        return getLanguageString(R.string.analytics_screen_find_risk)
    }

    override fun getPresenter(): ICvPresenter {
        return findriskPresenter
    }
}

/*
 * Runs the BMI calculator screen. It reads the weight and height fields as raw text and passes
 * them, with a save flag, to a presenter taken from Koin. It gets the result back through showData
 * and hideDoneIcon. Setup in initContent wires keyboard actions, label taps, focus handling and
 * the header button. Each of these input paths ends in editFinished. All views are looked up by
 * id, so they are only valid after setContentView has run.
 */
package hu.calreno.dkp.presentation.calculator.bmi

import android.annotation.SuppressLint
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.model.BMIData
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView

import org.koin.android.ext.android.getKoin

class BMIActivity : BaseActivity(), IBMIActivity {

    /**
     * Koin is only queried on first access, which is the first editFinished call or getPresenter
     * call, not when the activity is built.
     */
    private val presenter: IBMIPresenter by lazy {
        getKoin().get<IBMIPresenter>()
    }

    override fun initContent() {
        super.initContent()

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_bmi)

        val header = findViewById<HeaderView>(R.id.header)
        // Only the DONE button is registered. It is the one path that calls editFinished with save
        // = true; the keyboard and focus-clear paths pass false.
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderView.HeaderButtons) {
                when (button) {
                    HeaderView.HeaderButtons.DONE -> {
                        editFinished(true)
                    }
                    else -> {}
                }
            }
        }, HeaderView.HeaderButtons.DONE)

        val etWeight = findViewById<EditText>(R.id.etWeight)
        // The listener returns true for every action, so any editor action is consumed. Only NEXT
        // moves focus to the height field.
        etWeight.setOnEditorActionListener { _, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                val et = findViewById<EditText>(R.id.etHeight)
                et.requestFocus()
            }
            true
        }

        val etHeight = findViewById<EditText>(R.id.etHeight)
        etHeight.setOnEditorActionListener { _, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Pressing done on the keyboard finishes the edit without saving.
                editFinished(false)
            }

            true
        }

        // The title and unit labels each open the keyboard on the field they belong to, which
        // gives a larger tap target.
        val tvTitleWeight = findViewById<TextView>(R.id.tvWeightTitle)
        tvTitleWeight.setOnClickListener {
            val et = findViewById<EditText>(R.id.etWeight)
            ViewHelper.showKeyboardOn(et)
        }

        val tvTitleHeight = findViewById<TextView>(R.id.tvHeightTitle)
        tvTitleHeight.setOnClickListener {
            val et = findViewById<EditText>(R.id.etHeight)
            ViewHelper.showKeyboardOn(et)
        }

        val tvTitleUnitWeight = findViewById<TextView>(R.id.tvWeightUnit)
        tvTitleUnitWeight.setOnClickListener {
            val et = findViewById<EditText>(R.id.etWeight)
            ViewHelper.showKeyboardOn(et)
        }

        val tvTitleUnitHeight = findViewById<TextView>(R.id.tvHeightUnit)
        tvTitleUnitHeight.setOnClickListener {
            val et = findViewById<EditText>(R.id.etHeight)
            ViewHelper.showKeyboardOn(et)
        }

        // Move the cursor to the end of the text once the field gets focus
        etWeight.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The selection is posted so it runs after the focus change has been dispatched,
                // placing the cursor after the last character.
                etWeight.post {
                    etWeight.setSelection(etWeight.text.toString().length)
                }
            }
        }

        etHeight.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                etWeight.post {
                    etHeight.setSelection(etHeight.text.toString().length)
                }
            }
        }

        val parentLayout = findViewById<CvFormLayout>(R.id.flParent)
        // When the form layout clears focus, that also counts as finishing the edit, without
        // saving.
        parentLayout.setOnFocusClearListener {
            editFinished(false)
        }
    }

    override fun hideDoneIcon() {
        val header = findViewById<HeaderView>(R.id.header)
        header.hideDoneIcon()
    }

    /**
     * Both values go to the presenter as unparsed strings, so empty or malformed input is handled
     * there. Focus is cleared only after the handoff.
     */
    private fun editFinished(save: Boolean) {
        presenter.editFinished(
            findViewById<EditText>(R.id.etWeight).text.toString(),
            findViewById<EditText>(R.id.etHeight).text.toString(),
            save
        )

        clearFocusOnAllInputField(findViewById<ConstraintLayout>(R.id.clParent))
    }

    @SuppressLint("SetTextI18n")
    override fun showData(bmiData: BMIData, bmiDescription: String) {

        val resultLayout = findViewById<ConstraintLayout>(R.id.clResult)
        resultLayout.visibility = View.VISIBLE

        // The input fields are overwritten with the values from bmiData, so they show the numbers
        // the result was computed from.
        findViewById<EditText>(R.id.etWeight).setText(bmiData.weight.toString())
        findViewById<EditText>(R.id.etHeight).setText(bmiData.height.toString())

        // The decimal point is swapped for a comma before it fills the "[0]" placeholder. For
        // example, a bmi of 23.5 is inserted as "23,5".
        val fullText = getString(R.string.bmi_value_title)
            .replace(
                "[0]", bmiData.bmi.toString().replace(".", ",")
            )

        // The text is split at index 3 into the range 0..3 and the range 3..end, and each range is
        // passed as its own typeface group.
        findViewById<TextView>(R.id.tvBMIValue).text =
            setTypeFacesInText(
                fullText, arrayListOf(IntRange(0, 3)),
                arrayListOf(IntRange(3, fullText.length))
            )

        findViewById<TextView>(R.id.tvType).text = bmiDescription
        findViewById<ConstraintLayout>(R.id.clResult).visibility = View.VISIBLE
    }

    override fun getScreenName(): String {
        // The screen name is the localized analytics_screen_bmi string.
        return getLanguageString(R.string.analytics_screen_bmi)
    }

    override fun getPresenter(): ICvPresenter {
        // This hands the base class the same lazily created presenter instance that the screen
        // uses.
        return presenter
    }

}

/*
 * Inflates a registration prompt layout into this ConstraintLayout and wires its register button
 * to the onboarding flow. The title property reads and writes the HeaderView inside the inflated
 * layout, so it only works after init has run. For that reason each constructor inflates first and
 * only then looks up the button.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity

class RegistrationRequiredContent : ConstraintLayout {

    private var attrs: AttributeSet? = null
    var title: String?
        set(value) {
            // Nothing is stored here; the value goes straight to the header, so the getter always
            // returns the header's current title.
            findViewById<HeaderView>(R.id.header).title = value
        }
        get() = findViewById<HeaderView>(R.id.header).title

    // Falls back to the hosting activity when none has been set
    private var activity: BaseActivity? = null
        get() = field ?: context as BaseActivity


    constructor(context: Context) : super(context) {

        init(context)

        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            // Clears the back stack, opens OnboardingActivity and passes the
            // FORCE_TO_STAY_STAY_ONBOARDING extra with an empty value. The context must be a
            // BaseActivity, or the cast in the activity getter throws on click.
            activity?.navigateWithClearStack(OnboardingActivity::class.java, extras = *arrayOf(Pair("FORCE_TO_STAY_STAY_ONBOARDING", "")))
        }

    }



    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            activity?.navigateWithClearStack(OnboardingActivity::class.java, extras = *arrayOf(Pair("FORCE_TO_STAY_STAY_ONBOARDING", "")))
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            activity?.navigateWithClearStack(OnboardingActivity::class.java, extras = *arrayOf(Pair("FORCE_TO_STAY_STAY_ONBOARDING", "")))
        }
        this.attrs = attrs
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.component_registration_required_content, this)
    }

}

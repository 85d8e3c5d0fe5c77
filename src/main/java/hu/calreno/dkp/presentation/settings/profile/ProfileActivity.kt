/*
 * Shows and edits the session user's profile. The injected presenter fills the form through
 * showData, and the header's DONE button reads every field back and passes it to saveClicked.
 * Gender is not an input field but a pair of tappable labels: selectGender restyles them and
 * records the choice in selectedGender, which the save handler reads. This keeps the sent gender
 * and the highlighted label in step.
 */
package hu.calreno.dkp.presentation.settings.profile

import android.widget.TextView

import androidx.core.content.ContextCompat

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.ProfileInputFieldView
import hu.calreno.dkp.stub.Gender
import hu.calreno.dkp.stub.User
import hu.calreno.dkp.util.IDateHelper

import java.util.Calendar

import org.koin.android.ext.android.inject

class ProfileActivity: BaseActivity(), IProfileActivity, IDateHelper {

    /**
     * Koin resolves this lazily on first access; the same instance is handed to BaseActivity by
     * getPresenter.
     */
    private val profilePresenter: IProfilePresenter by inject()
    /**
     * This is the gender sent on save. It starts as MALE and changes only through selectGender, so
     * a user whose gender is null is saved as MALE unless a label is tapped.
     */
    private var selectedGender = Gender.MALE

    override fun initContent() {
        super.initContent()
        // Must come before every findViewById below, which would find none of these views without
        // the inflated layout.
        setContentView(R.layout.activity_profile)

        // Only the DONE button is wired. The listener rereads all views at click time, so the
        // values sent are whatever is on screen at that moment.
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderView.HeaderButtons) {
                // The phone is read first so it can gate the save; a null phone is not treated as
                // empty, because null == true is false, so it is still sent.
                val phoneNumber = findViewById<ProfileInputFieldView>(R.id.piPhoneNumber).text
                // An empty phone number is not submitted
                if(phoneNumber?.isEmpty() == true) {
                    return
                }
                // Arguments follow the IProfilePresenter order: family name, given name, gender,
                // address, birth date, phone, newsletter flag.
                profilePresenter.saveClicked(
                    findViewById<ProfileInputFieldView>(R.id.piFamilyName).text,
                    findViewById<ProfileInputFieldView>(R.id.piGivenName).text,
                    selectedGender,
                    findViewById<ProfileInputFieldView>(R.id.piAddress).text,
                    findViewById<ProfileInputFieldView>(R.id.piBirthDate).text,
                    phoneNumber,
                    findViewById<SwitchRowView>(R.id.srvNewsLetter).isChecked
                )
            }
        }, HeaderView.HeaderButtons.DONE)

        // Tapping a label only restyles it and records the choice; nothing is sent until DONE.
        findViewById<TextView>(R.id.tvFemale).setOnClickListener {
            selectGender(Gender.FEMALE)
        }

        findViewById<TextView>(R.id.tvMale).setOnClickListener {
            selectGender(Gender.MALE)
        }

        // Passes the current time as the birth-date picker's maximum date, captured once when the
        // content is built.
        findViewById<ProfileInputFieldView>(R.id.piBirthDate).datePickerMaxDate = Calendar.getInstance()

    }

    /**
     * Null User fields become null text. The newsletter switch is on only when newsletterAllowed
     * is exactly true, so null counts as off.
     */
    override fun showData(user: User) {
        findViewById<ProfileInputFieldView>(R.id.piFamilyName).text = user.lastName
        findViewById<ProfileInputFieldView>(R.id.piGivenName).text = user.firstName
        // A user with no gender set keeps the default selection.
        user.gender?.let { selectGender(it) }
        // formatYearMonthDate comes from the IDateHelper interface this class implements; a null
        // birth date leaves the field null.
        findViewById<ProfileInputFieldView>(R.id.piBirthDate).text = user.birthDate?.let { it.formatYearMonthDate() }
        findViewById<ProfileInputFieldView>(R.id.piPhoneNumber).text = user.phone
        findViewById<SwitchRowView>(R.id.srvNewsLetter).isChecked = user.newsletterAllowed == true
        findViewById<ProfileInputFieldView>(R.id.piAddress).text = user.address
    }

    /**
     * Gives the chosen label a background drawable with white text and resets the other to a
     * transparent background with blue2 text. background_first_gender goes to FEMALE in
     * left-to-right layouts and to MALE in right-to-left ones; background_second_gender goes to
     * the other label.
     */
    private fun selectGender(gender: Gender) {
        val isRTL = ViewHelper.isLayoutInRTLMode(this)
        when(gender) {
            Gender.FEMALE -> {
                if(isRTL) {
                    findViewById<TextView>(R.id.tvFemale).setBackgroundResource(R.drawable.background_second_gender)
                    findViewById<TextView>(R.id.tvFemale).setTextColor(ContextCompat.getColor(this, R.color.white))
                    findViewById<TextView>(R.id.tvMale).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                    findViewById<TextView>(R.id.tvMale).setTextColor(ContextCompat.getColor(this, R.color.blue2))
                } else {
                    findViewById<TextView>(R.id.tvFemale).setBackgroundResource(R.drawable.background_first_gender)
                    findViewById<TextView>(R.id.tvFemale).setTextColor(ContextCompat.getColor(this, R.color.white))
                    findViewById<TextView>(R.id.tvMale).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                    findViewById<TextView>(R.id.tvMale).setTextColor(ContextCompat.getColor(this, R.color.blue2))
                }
            }
            else -> {
                // Reached for any gender other than FEMALE, and it always highlights the male
                // label.
                if(isRTL) {
                    findViewById<TextView>(R.id.tvMale).setBackgroundResource(R.drawable.background_first_gender)
                    findViewById<TextView>(R.id.tvMale).setTextColor(ContextCompat.getColor(this, R.color.white))
                    findViewById<TextView>(R.id.tvFemale).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                    findViewById<TextView>(R.id.tvFemale).setTextColor(ContextCompat.getColor(this, R.color.blue2))
                } else {
                    findViewById<TextView>(R.id.tvMale).setBackgroundResource(R.drawable.background_second_gender)
                    findViewById<TextView>(R.id.tvMale).setTextColor(ContextCompat.getColor(this, R.color.white))
                    findViewById<TextView>(R.id.tvFemale).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                    findViewById<TextView>(R.id.tvFemale).setTextColor(ContextCompat.getColor(this, R.color.blue2))
                }
            }
        }
        // Set after styling, so the save handler sends exactly the gender whose label is
        // highlighted.
        selectedGender = gender
    }

    override fun getScreenName(): String {
        // The analytics screen name is read from a string resource through getLanguageString.
        return getLanguageString(R.string.analytics_screen_profile)
    }

    override fun getPresenter(): ICvPresenter {
        return profilePresenter
    }

}

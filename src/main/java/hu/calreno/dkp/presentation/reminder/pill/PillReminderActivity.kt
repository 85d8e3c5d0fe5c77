/*
 * Edits a pill reminder through an on/off switch, a frequency chooser and one or more time fields
 * whose number and kind follow the chosen frequency. The presenter fills the screen through
 * showData, passing the frequency labels and any stored reminder. Picking a frequency rebuilds the
 * time fields through configureRemindTimeInputFields. The header's done button returns the switch
 * state, the frequency text and the shown time texts to the presenter's saveClicked. Frequencies
 * are matched against localized strings, so only labels equal to those strings produce time
 * fields.
 */
package hu.calreno.dkp.presentation.reminder.pill

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.EnumInputTypes
import hu.calreno.dkp.model.PillReminderModel
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.BaseInputFieldView
import hu.calreno.dkp.util.IDateHelper
import kotlinx.android.synthetic.main.activity_reminder_pill.*
import org.koin.android.ext.android.getKoin
import java.util.Calendar
import java.util.Date

class PillReminderActivity : BaseActivity(), IPillReminderActivity, IDateHelper {
    /**
     * Looked up from Koin on first access, not when the activity is constructed.
     */
    private val presenter: IPillReminderPresenter by lazy { getKoin().get<IPillReminderPresenter>() }

    override fun getPresenter(): ICvPresenter? = presenter


    override fun initContent() {
        super.initContent()
        setContentView(R.layout.activity_reminder_pill)

        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderView.HeaderButtons) {
                // When no frequency text is set, the please_choose label is sent instead, the same
                // value configureRemindTimeInputFields treats as no choice.
                presenter.saveClicked(srvReminderActive.isChecked, irvFrequency.text
                        ?: getLanguageString(R.string.please_choose), irvRemindTime.showedInputTexts)
            }
        }, HeaderView.HeaderButtons.DONE)

        srvReminderActive.setOnCheckedChangeListener(object : SwitchRowView.OnCheckedChangeListener {
            override fun onCheckChanged(isChecked: Boolean) {
                srvReminderActive.title = getLanguageString(if (isChecked) R.string.reminder_active else R.string.reminder_inactive)
            }
        })
    }

    override fun showData(frequencyItems: ArrayList<String>, reminder: PillReminderModel?) {
        irvFrequency.configureChooser(frequencyItems, getLanguageString(R.string.reminder_choose_frequency))
        irvFrequency.setOnChooserItemSelectedListener(object : BaseInputFieldView.OnChooserItemSelectedListener {
            override fun onChooserItemSelected(itemIndex: Int) {
                // The index points back into the same frequencyItems list given to
                // configureChooser, so the label passed on is the one the user saw.
                configureRemindTimeInputFields(frequencyItems[itemIndex])
            }
        })
        // The date picker cannot go earlier than the moment showData runs.
        irvRemindTime.datePickerMinDate = Calendar.getInstance()
        if (reminder != null) {
            srvReminderActive.title = getLanguageString(if (reminder.isActive
                        == true) R.string.reminder_active else R.string.reminder_inactive)
            irvFrequency.text = reminder.frequency
            srvReminderActive.isChecked = reminder.isActive
                    ?: false
            // A stored reminder must have a non-null frequency and remindTimes, or !! throws.
            // remindTimes also needs as many entries as the frequency uses: for example,
            // four-times-a-day reads dates[3].
            configureRemindTimeInputFields(reminder.frequency!!, reminder.remindTimes!!)
            // Enables the field for any frequency other than please_choose, including one that
            // matched no branch in configureRemindTimeInputFields.
            irvRemindTime.isInputFieldEnabled = reminder.frequency != getLanguageString(R.string.please_choose)
        } else {
            // With no stored reminder, the field shows the current hour and minute but stays
            // disabled until a frequency is chosen.
            irvRemindTime.text = Date().formatHourMinute(this)
            irvRemindTime.isInputFieldEnabled = false
        }
    }

    /**
     * Rebuilds irvRemindTime with one to four TIME fields for the daily frequencies, or one
     * DATETIME field for weekly and non-repeating reminders. Each field starts from the matching
     * entry in dates when dates is given, otherwise from now. An unmatched frequency leaves the
     * list empty and the enabled state unchanged.
     */
    fun configureRemindTimeInputFields(selectedFrequency: String, dates: ArrayList<Date>? = null) {
        if (selectedFrequency == getLanguageString(R.string.please_choose)) {
            irvRemindTime.isInputFieldEnabled = false
            return
        }
        val inputFieldPairData = ArrayList<Pair<String, EnumInputTypes>>()
        // A single "now" is shared by every default field, so twice-a-day with no dates shows two
        // identical times.
        val date = Date()
        if (selectedFrequency == getLanguageString(R.string.reminder_once_a_day)) {
            inputFieldPairData.add(Pair(if (dates != null) dates[0].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            irvRemindTime.isInputFieldEnabled = true
        } else if (selectedFrequency == getLanguageString(R.string.reminder_twice_a_day)) {
            inputFieldPairData.add(Pair(if (dates != null) dates[0].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            inputFieldPairData.add(Pair(if (dates != null) dates[1].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            irvRemindTime.isInputFieldEnabled = true
        } else if (selectedFrequency == getLanguageString(R.string.reminder_three_times_a_day)) {
            inputFieldPairData.add(Pair(if (dates != null) dates[0].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            inputFieldPairData.add(Pair(if (dates != null) dates[1].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            inputFieldPairData.add(Pair(if (dates != null) dates[2].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            irvRemindTime.isInputFieldEnabled = true
        } else if (selectedFrequency == getLanguageString(R.string.reminder_four_times_a_day)) {
            inputFieldPairData.add(Pair(if (dates != null) dates[0].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            inputFieldPairData.add(Pair(if (dates != null) dates[1].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            inputFieldPairData.add(Pair(if (dates != null) dates[2].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            inputFieldPairData.add(Pair(if (dates != null) dates[3].formatHourMinute(this) else date.formatHourMinute(this), EnumInputTypes.TIME))
            irvRemindTime.isInputFieldEnabled = true
        } else if (selectedFrequency == getLanguageString(R.string.reminder_once_a_week) || selectedFrequency == getLanguageString(R.string.reminder_do_not_repeat)) {
            // Weekly and one-off reminders use one date-and-time field. It starts from the stored
            // date, or from the current moment.
            inputFieldPairData.add(Pair(if (dates != null) dates[0].formatYearMonthDateHourMinute(this) else date.formatYearMonthDateHourMinute(this), EnumInputTypes.DATETIME))
            irvRemindTime.isInputFieldEnabled = true
        }
        // The pairs are spread as varargs, so an unmatched frequency calls this with no fields.
        irvRemindTime.showInputFields(*inputFieldPairData.toTypedArray())
    }

    override fun getScreenName(): String = getLanguageString(R.string.analytics_screen_reminders_medication)
}

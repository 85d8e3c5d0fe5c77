/*
 * Edits an insulin reminder. The user switches it on or off, picks a frequency from a chooser, and
 * sets reminder times whose number and kind follow that frequency. The injected presenter supplies
 * the frequency labels and any stored reminder through showData. The activity fills the views from
 * that data and rebuilds the time fields whenever a frequency is picked. The DONE header button
 * hands the switch state, the frequency text and the shown time texts back to the presenter.
 */
package hu.calreno.dkp.presentation.reminder.insulin

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.EnumInputTypes
import hu.calreno.dkp.model.InsulinReminderModel
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.BaseInputFieldView
import kotlinx.android.synthetic.main.activity_reminder_insulin.*
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.Date

class InsulinReminderActivity : BaseActivity(),
    IInsulinReminderActivity {
    /**
     * Injected lazily through Koin. The same instance is returned from getPresenter.
     */
    private val insulinPresenter: IInsulinReminderPresenter by inject()
    
    override fun initContent() {
        super.initContent()
        
        setContentView(R.layout.activity_reminder_insulin)
        
        // The listener is registered only for DONE, and it ignores which button it is given.
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderView.HeaderButtons) {
                // When no frequency text is set, the please_choose label is sent in its place.
                insulinPresenter.saveClicked(
                        srvReminderActive.isChecked,
                        irvFrequency.text ?: getLanguageString(R.string.please_choose),
                        irvRemindTime.showedInputTexts
                )
            }
        }, HeaderView.HeaderButtons.DONE)
        
        srvReminderActive.setOnCheckedChangeListener(object : SwitchRowView.OnCheckedChangeListener {
            override fun onCheckChanged(isChecked: Boolean) {
                // Only the title follows the switch. The frequency and time fields stay editable
                // while the switch is off.
                srvReminderActive.title = getLanguageString(if (isChecked) R.string.reminder_active else R.string.reminder_inactive)
            }
        })
    }
    
    override fun showData(frequencyItems: ArrayList<String>, reminder: InsulinReminderModel?) {
        irvFrequency.configureChooser(frequencyItems, getLanguageString(R.string.reminder_choose_frequency))
        irvFrequency.setOnChooserItemSelectedListener(object:BaseInputFieldView.OnChooserItemSelectedListener{
            override fun onChooserItemSelected(itemIndex: Int) {
               // No stored dates are passed, so every rebuilt field starts at the current time.
               configureRemindTimeInputFields(frequencyItems[itemIndex])
            }
        })
        // Keeps the date picker from going before the moment showData ran.
        irvRemindTime.datePickerMinDate = Calendar.getInstance()
        
        reminder?.also {
            // A null isActive counts as inactive for both the title and the switch state.
            srvReminderActive.title = getLanguageString(if (it.isActive == true) R.string.reminder_active else R.string.reminder_inactive)
            irvFrequency.text = it.frequency
            srvReminderActive.isChecked = it.isActive ?: false
            
            // The stored reminder needs non-null frequency and remindTimes. The list must also
            // hold at least as many dates as the frequency reads, for example two for twice a day.
            configureRemindTimeInputFields(it.frequency!!, it.remindTimes!!)
            
            // Runs after the field rebuild, so a stored please_choose frequency ends up with the
            // time field disabled.
            irvRemindTime.isInputFieldEnabled = it.frequency != getLanguageString(R.string.please_choose)
        } ?: run {
            // With no stored reminder, the field shows the current hour and minute and stays
            // disabled until a frequency is picked.
            irvRemindTime.text =
                    Date().formatHourMinute(this)
            irvRemindTime.isInputFieldEnabled = false
        }
    }
    
    /**
     * Matches the label against localized strings. Once, twice, three and four times a day give 1
     * to 4 TIME fields. Weekly and do-not-repeat give one DATETIME field. Any other label leaves
     * the list empty and the enabled flag unchanged.
     */
    fun configureRemindTimeInputFields(selectedFrequency:String, dates:ArrayList<Date>? = null){
        // Returns before showInputFields, so the fields shown earlier are kept but disabled.
        if(selectedFrequency == getLanguageString(R.string.please_choose)){
            irvRemindTime.isInputFieldEnabled = false
            return
        }
        
        val fieldTexts = ArrayList<Pair<String,EnumInputTypes>>()
        val nowDate = Date()
        
        if(selectedFrequency == getLanguageString(R.string.reminder_once_a_day)){
            fieldTexts.add(Pair((dates?.run { this[0] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            irvRemindTime.isInputFieldEnabled = true
        } else if(selectedFrequency == getLanguageString(R.string.reminder_twice_a_day)){
            fieldTexts.add(Pair((dates?.run { this[0] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            fieldTexts.add(Pair((dates?.run { this[1] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            irvRemindTime.isInputFieldEnabled = true
        } else if(selectedFrequency == getLanguageString(R.string.reminder_three_times_a_day)){
            fieldTexts.add(Pair((dates?.run { this[0] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            fieldTexts.add(Pair((dates?.run { this[1] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            fieldTexts.add(Pair((dates?.run { this[2] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            irvRemindTime.isInputFieldEnabled = true
        } else if(selectedFrequency == getLanguageString(R.string.reminder_four_times_a_day)){
            fieldTexts.add(Pair((dates?.run { this[0] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            fieldTexts.add(Pair((dates?.run { this[1] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            fieldTexts.add(Pair((dates?.run { this[2] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            fieldTexts.add(Pair((dates?.run { this[3] } ?: nowDate).formatHourMinute(this),EnumInputTypes.TIME))
            irvRemindTime.isInputFieldEnabled = true
        } else if(selectedFrequency == getLanguageString(R.string.reminder_once_a_week) ||
                selectedFrequency == getLanguageString(R.string.reminder_do_not_repeat)){
            // Weekly and one-off reminders take a full date and time: the first passed date, or now.
            fieldTexts.add(Pair((dates?.run { this[0] } ?: nowDate).formatYearMonthDateHourMinute(this),EnumInputTypes.DATETIME))
            irvRemindTime.isInputFieldEnabled = true
        }
    
        // Spreads the list into the varargs call, one input field per pair, in order.
        irvRemindTime.showInputFields(*fieldTexts.toTypedArray())
    }
    
    /**
     * The analytics screen name is a localized string, so it can differ by language.
     */
    override fun getScreenName(): String = getLanguageString(R.string.analytics_screen_reminders_insulin)
    
    override fun getPresenter(): ICvPresenter? = insulinPresenter
}

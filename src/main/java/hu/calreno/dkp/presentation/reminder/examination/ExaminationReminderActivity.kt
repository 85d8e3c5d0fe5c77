/*
 * Shows and edits the examination reminder. The presenter fills the views through showData, and
 * the DONE header button sends the switch state, the chosen lead-time text and the time text back
 * to the presenter's saveClicked. The switch listener changes only the switch title. The chooser
 * listener turns the time field on only when a real item is chosen. showData writes to the
 * synthetic views, so it needs the layout that initContent sets.
 */
package hu.calreno.dkp.presentation.reminder.examination

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.model.ExaminationReminderModel
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.BaseInputFieldView
import kotlinx.android.synthetic.main.activity_reminder_examination.*
import org.koin.android.ext.android.getKoin
import java.util.Calendar
import java.util.Date

class ExaminationReminderActivity : BaseActivity(), IExaminationReminderActivity {

    /**
     * Because of lazy, Koin is asked only once, so saveClicked and getPresenter always use the
     * same presenter instance.
     */
    private val examinationPresenter: IExaminationReminderPresenter by lazy { getKoin().get<IExaminationReminderPresenter>() }

    //region Lifecycle methods
    override fun initContent() {
        super.initContent()

        setContentView(R.layout.activity_reminder_examination)

        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderView.HeaderButtons) {
                // An unset chooser gives null text, which falls back to the please_choose string
                // that the presenter rejects for an active reminder. The time text is asserted
                // non-null because showData always fills it in both of its branches.
                examinationPresenter.saveClicked(srvReminderActive.isChecked, irvRemindBefore.text ?:
                    getLanguageString(R.string.please_choose), irvRemindTime.text!!)
            }
        }, HeaderView.HeaderButtons.DONE)
        srvReminderActive.setOnCheckedChangeListener(object : SwitchRowView.OnCheckedChangeListener {
            override fun onCheckChanged(isChecked: Boolean) {
                // Only the title follows the switch here, and the checked state itself is read
                // when the user saves.
                srvReminderActive.title = getLanguageString(if (isChecked) R.string.reminder_active else R.string.reminder_inactive)
            }
        })
    }
    //endregion

    //region IExaminationReminderActivity methods
    override fun showData(frequencyItems: ArrayList<String>, reminder: ExaminationReminderModel?) {
        irvRemindBefore.configureChooser(frequencyItems, getLanguageString(R.string.reminder_choose_attention))
        irvRemindBefore.setOnChooserItemSelectedListener(object : BaseInputFieldView.OnChooserItemSelectedListener {
            override fun onChooserItemSelected(selectedIndex: Int) {
                with (irvRemindTime) {
                    // Item 0 is the please_choose placeholder, so picking it disables the time
                    // field, while index 1 (remind at event) or any later item enables it.
                    isInputFieldEnabled = frequencyItems[selectedIndex] != getLanguageString(R.string.please_choose)
                }
            }
        })
        // The date picker blocks earlier days, and the presenter still rejects a past time when
        // the reminder is active.
        irvRemindTime.datePickerMinDate = Calendar.getInstance()
        if (reminder != null) {
            // A null isActive counts as inactive, which matches the unchecked switch set two lines
            // below.
            srvReminderActive.title = getLanguageString(if (reminder.isActive == true) R.string.reminder_active else R.string.reminder_inactive)
            irvRemindBefore.text = reminder.remindBefore
            srvReminderActive.isChecked = reminder.isActive ?: false
            // A saved reminder must carry a remindTime, or this assertion throws.
            irvRemindTime.text = reminder.remindTime!!.formatYearMonthDateHourMinute(context = this)
            irvRemindTime.isInputFieldEnabled = reminder.remindBefore != getLanguageString(R.string.please_choose)
        } else {
            // Without a saved reminder the current time is shown, and editing stays off until a
            // lead time is chosen.
            irvRemindTime.text = Date().formatYearMonthDateHourMinute(context = this)
            irvRemindTime.isInputFieldEnabled = false
        }
    }
    //endregion

    override fun getScreenName(): String = getLanguageString(R.string.analytics_screen_reminders_checkup)

    override fun getPresenter(): ICvPresenter = examinationPresenter
}

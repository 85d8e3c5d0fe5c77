/*
 * Lets the user view and edit the prescription reminder. The presenter pushes the remind-before
 * labels and any saved reminder into showData, which fills the switch and input rows. The header
 * DONE button sends the current field values back to the presenter's saveClicked. The switch title
 * follows its checked state, and the remind-time field is enabled only when a remind-before item
 * other than the please-choose entry is selected. The presenter is injected through Koin and
 * handed to the base activity via getPresenter.
 */
package hu.calreno.dkp.presentation.reminder.recipe

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.model.RecipeReminderModel
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.BaseInputFieldView
import hu.calreno.dkp.util.IDateHelper

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_reminder_recipe.*
import org.koin.android.ext.android.inject

class RecipeReminderActivity: BaseActivity(), IRecipeReminderActivity, IDateHelper {

    private val presenter: IRecipeReminderPresenter by inject()

    override fun initContent() {
        super.initContent()
        setContentView(R.layout.activity_reminder_recipe)
        // Only the DONE header button gets a listener; validation and saving happen in the
        // presenter, so this just forwards the raw field values.
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderView.HeaderButtons) {
                presenter.saveClicked(
                    srvReminderActive.isChecked, irvRemindTitle.text, irvRemindMessage.text,
                    irvRemindBefore.text, irvRemindTime.text!!
                )
            }
        }, HeaderView.HeaderButtons.DONE)
        srvReminderActive.setOnCheckedChangeListener(object : SwitchRowView.OnCheckedChangeListener {
            override fun onCheckChanged(isChecked: Boolean) {
                // Keeps the switch title in step with its state; showData sets the same title when
                // a saved reminder is loaded.
                srvReminderActive.title =
                    getLanguageString(
                        if (isChecked)
                            R.string.reminder_active
                        else
                            R.string.reminder_inactive
                    )
            }
        })
    }

    override fun showData(remindBeforeItems: ArrayList<String>, reminder: RecipeReminderModel?) {
        irvRemindBefore.configureChooser(remindBeforeItems, getLanguageString(R.string.reminder_choose_remind_before))
        irvRemindBefore.setOnChooserItemSelectedListener(object : BaseInputFieldView.OnChooserItemSelectedListener {
            override fun onChooserItemSelected(itemIndex: Int) {
                // The check compares displayed text, so it relies on the please-choose string
                // being the chooser's first label; for example picking index 0 disables the time
                // field, and any other index enables it.
                irvRemindTime.isInputFieldEnabled = remindBeforeItems[itemIndex] != getLanguageString(R.string.please_choose)
            }
        })
        // The picker's minimum date is the moment the data is shown.
        irvRemindTime.datePickerMinDate = Calendar.getInstance()
        if (reminder != null) {
            srvReminderActive.title = getLanguageString(if (reminder.isActive == true) R.string.reminder_active else R.string.reminder_inactive)
            irvRemindTitle.text = reminder.title
            irvRemindMessage.text = reminder.message
            srvReminderActive.isChecked = reminder.isActive ?: false
            irvRemindBefore.text = reminder.remindBefore
            irvRemindTime.text = reminder.remindTime!!.formatYearMonthDateHourMinute(this)
            // The same text comparison as the chooser listener, applied to the restored frequency.
            irvRemindTime.isInputFieldEnabled = reminder.remindBefore != getLanguageString(R.string.please_choose)
        } else {
            // With no saved reminder the field shows the current time but stays disabled until a
            // frequency is chosen.
            irvRemindTime.text = Date().formatYearMonthDateHourMinute(this)
            irvRemindTime.isInputFieldEnabled = false
        }
    }

    override fun getScreenName() = getLanguageString(R.string.analytics_screen_reminders_prescription)

    override fun getPresenter(): ICvPresenter = presenter

}

/*
 * Base for the app's custom input rows that set an EditText up for one of the EnumInputTypes
 * entries: a password with a show/hide toggle, plain text, email, number, phone, or date, time and
 * date-time values chosen through picker dialogs. configureInputType is the entry point: it
 * records the chosen type and either sets the EditText's keyboard type or hands off to
 * configureDatePicker or configureTimePicker. Those two install a tap handler on a separate click
 * area, which opens a dialog built by the hosting BaseActivity and writes the formatted result
 * back into the EditText. The host activity also shows the error dialog when phone number
 * validation fails.
 */
package hu.calreno.dkp.presentation.base.uicomponents.inputfields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.EnumInputTypes
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.util.IDateHelper

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.util.Calendar
import java.util.Locale

abstract class BaseInputField : ConstraintLayout, IDateHelper {

    /**
     * Bounds passed to the date picker dialog. They are read on every tap, not when the picker is
     * set up, so changing them later affects the next dialog that opens.
     */
    var datePickerMinDate: Calendar? = null
    var datePickerMaxDate: Calendar? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int,
    ) : super(context, attrs, defStyle)

    /**
     * Optional explicit host. When it is left null, getActivity casts the view's own context, so
     * the context must then be a BaseActivity.
     */
    private var activityRef: BaseActivity? = null
    /**
     * Set by configureInputType from the index. It stays at its previous value when the index is
     * out of range.
     */
    protected var inputType: EnumInputTypes? = null

    protected fun setActivity(activity: BaseActivity?) {
        this.activityRef = activity
    }

    // Falls back to the hosting context when no activity was set explicitly
    protected fun getActivity(): BaseActivity =
        activityRef
            ?: this@BaseInputField.context as BaseActivity

    /**
     * Turns the EditText into a display for a date, or a date and time when showTimePicker is
     * true. The value is picked by tapping inputFieldClickArea instead of being typed.
     */
    protected fun configureDatePicker(
        editText: EditText,
        inputFieldClickArea: View,
        isInputFieldEnabled: Boolean,
        showTimePicker: Boolean = false,
    ) {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        inputFieldClickArea.visibility = View.VISIBLE
        inputFieldClickArea.setOnClickListener {
            // The enabled flag is captured when the picker is configured; the field's enabled
            // state is read on each tap.
            if (!isInputFieldEnabled || !isEnabled) return@setOnClickListener

            // The dialog opens at the current moment unless the field already holds text. In that
            // case the text is parsed in the same format this picker writes, so a picked value
            // reopens at itself.
            val c = Calendar.getInstance()
            if (editText.text.isNullOrBlank().not()) {
                c.time = if (showTimePicker) {
                    editText.text.toString().formatYearMonthDateHourMinute(
                        this@BaseInputField.context,
                    )
                } else {
                    editText.text.toString().formatYearMonthDate()
                }
            }
            getActivity()
                .buildDefaultDatePickerDialog(
                    c,
                    maxDate = datePickerMaxDate,
                    minDate = datePickerMinDate,
                    showTimePicker = showTimePicker,
                    listener =
                    object : CvActivity.OnDateSelectedListener {
                        override fun onDateSelected(d: Calendar) {
                            if (showTimePicker) {
                                editText.setText(
                                    d.time.formatYearMonthDateHourMinute(
                                        this@BaseInputField.context,
                                    ),
                                )
                            } else {
                                // The clock fields are cleared before formatting. For example, a
                                // pick carrying 14:35:10.250 becomes 00:00:00.000 on the same day.
                                // Both HOUR and HOUR_OF_DAY are zeroed.
                                d.apply {
                                    this.set(Calendar.HOUR, 0)
                                    this.set(Calendar.HOUR_OF_DAY, 0)
                                    this.set(Calendar.MINUTE, 0)
                                    this.set(Calendar.SECOND, 0)
                                    this.set(Calendar.MILLISECOND, 0)
                                }
                                editText.setText(
                                    d.time.formatYearMonthDate(),
                                )
                            }
                        }
                    },
                ).show()
        }
    }

    /**
     * Same tap-to-pick flow as configureDatePicker, but only for an hour and minute. It has no min
     * or max bounds.
     */
    protected fun configureTimePicker(
        editText: EditText,
        inputFieldClickArea: View,
        isInputFieldEnabled: Boolean,
    ) {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        inputFieldClickArea.visibility = View.VISIBLE
        inputFieldClickArea.setOnClickListener {
            if (!isInputFieldEnabled || !isEnabled) return@setOnClickListener

            // The start value is today at midnight, so an empty field opens the dialog at 00:00.
            // Otherwise the existing text is parsed and used.
            val c = Calendar.getInstance()
            c.set(Calendar.HOUR, 0)
            c.set(Calendar.HOUR_OF_DAY, 0)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.SECOND, 0)
            c.set(Calendar.MILLISECOND, 0)
            if (editText.text.isNullOrBlank().not()) {
                c.time = editText.text.toString().formatHourMinute(
                    this.context,
                )
            }
            getActivity()
                .buildDefaultTimePickerDialog(
                    c,
                    listener =
                    object : CvActivity.OnDateSelectedListener {
                        override fun onDateSelected(d: Calendar) {
                            editText.setText(
                                d.time.formatHourMinute(
                                    this@BaseInputField.context,
                                ),
                            )
                        }
                    },
                ).show()
        }
    }

    /**
     * Maps inputTypeIndex to an EnumInputTypes entry by its ordinal. An index outside 0 until
     * values().size, such as -1, leaves the EditText and inputType unchanged. The gravity argument
     * is only applied for PASSWORD.
     */
    fun configureInputType(
        inputTypeIndex: Int,
        editText: EditText,
        ivPasswordShower: ImageView?,
        inputFieldClickArea: View,
        isInputFieldEnabled: Boolean,
        gravity: Int = Gravity.CENTER,
    ) {
        if (inputTypeIndex >= 0 && inputTypeIndex < EnumInputTypes.values().size) {
            inputType = EnumInputTypes.values()[inputTypeIndex]
            when (EnumInputTypes.values()[inputTypeIndex]) {
                EnumInputTypes.PASSWORD -> {
                    editText.gravity = gravity
                    // A centered password needs equal padding on both sides, or the eye icon would
                    // overlap the text. The icon's width is only known after layout. For example,
                    // a 48 px icon gives 48 px start and end padding. The listener removes itself,
                    // so this runs once.
                    if (gravity == Gravity.CENTER && ivPasswordShower != null) {
                        ivPasswordShower.viewTreeObserver?.addOnGlobalLayoutListener(
                            object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    editText.setPaddingRelative(ivPasswordShower.width, editText.paddingTop, ivPasswordShower.width, editText.paddingBottom)
                                    ivPasswordShower.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            },
                        )
                    }
                    ivPasswordShower?.visibility = View.VISIBLE
                    // Long-click is turned off on password fields, so the long-press menu cannot
                    // be opened from them.
                    editText.isLongClickable = false
                    editText.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    ivPasswordShower?.setOnClickListener {
                        // The infix or binds tighter than ==, so this compares against the full
                        // masked value. A masked field switches to plain text and shows the hide
                        // icon; any other value switches back to masked. The cursor is moved to
                        // the end in both branches.
                        if (editText.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                            editText.inputType = InputType.TYPE_CLASS_TEXT
                            editText.setSelection(editText.text.length)
                            ivPasswordShower.setImageResource(R.drawable.ic_eye_hide)
                        } else {
                            editText.inputType =
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            editText.setSelection(editText.text.length)
                            ivPasswordShower.setImageResource(R.drawable.ic_eye)
                        }
                    }
                }
                EnumInputTypes.TEXT -> editText.inputType =
                    InputType.TYPE_CLASS_TEXT
                EnumInputTypes.EMAIL -> editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                EnumInputTypes.NUMBER -> editText.inputType = InputType.TYPE_CLASS_NUMBER
                EnumInputTypes.PHONE -> editText.inputType = InputType.TYPE_CLASS_PHONE
                // DATE, TIME and DATETIME do not set a keyboard type here; the picker helpers set
                // it. DATETIME differs from DATE only in passing showTimePicker = true.
                EnumInputTypes.DATE -> configureDatePicker(
                    editText,
                    inputFieldClickArea,
                    isInputFieldEnabled,
                )
                EnumInputTypes.TIME -> configureTimePicker(
                    editText,
                    inputFieldClickArea,
                    isInputFieldEnabled,
                )
                EnumInputTypes.DATETIME -> configureDatePicker(
                    editText,
                    inputFieldClickArea,
                    isInputFieldEnabled,
                    true,
                )
            }
        }
    }

    /**
     * Parses the number using the default locale's country as the region. Input without an
     * international prefix is therefore read as a number from that region. A valid number is
     * returned exactly as given. An invalid or unparseable number shows the same error dialog and
     * returns an empty string, so callers test for an empty result.
     */
    fun getValidatedPhoneNumber(number: String): String {
        // A new PhoneNumberUtil instance is created on every call.
        val phoneUtil = PhoneNumberUtil.createInstance(this.context)
        return try {
            val phoneNumber = phoneUtil.parse(number, Locale.getDefault().country)
            if (phoneUtil.isValidNumber(phoneNumber)) {
                number
            } else {
                getActivity().showOkDialog(getActivity().getLanguageString(R.string.invalid_phone_number))
                ""
            }
        } catch (e: NumberParseException) {
            getActivity().showOkDialog(getActivity().getLanguageString(R.string.invalid_phone_number))
            ""
        }
    }

    /**
     * Both keyboard helpers only delegate to ViewHelper for the given EditText.
     */
    fun hideKeyboard(editText: EditText) {
        ViewHelper.hideKeyboardOn(editText)
    }

    fun showKeyboard(editText: EditText) {
        ViewHelper.showKeyboardOn(editText)
    }
}

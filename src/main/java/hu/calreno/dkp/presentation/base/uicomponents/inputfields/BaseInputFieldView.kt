/*
 * Builds a form row with an optional title label and one to four edit fields. Each constructor
 * inflates component_input_row, makes focusing the first field move its cursor to the end, and
 * reads the XML attributes: title, hint, default text, length limit, caps, blue style and input
 * type. Callers then either call showInputFields with value and type pairs, which shows and sets
 * up that many fields, or call configureChooser, which turns the row into a pick-from-list
 * control. isInputFieldEnabled is read by the focus listener, the chooser click and field setup,
 * so set it before calling showInputFields. Values are read back through text for the first field,
 * or through showedInputTexts for every visible field.
 */
package hu.calreno.dkp.presentation.base.uicomponents.inputfields

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.EnumInputTypes
import kotlinx.android.synthetic.main.component_input_row.view.*

class BaseInputFieldView : BaseInputField {

    // Shared setup in all three constructors: inflate the row layout, then move the cursor to the
    // end of the text whenever the first field gains focus while the input is enabled.
    constructor(context:Context):super(context){
        View.inflate(context, R.layout.component_input_row, this)
        this.attrs?.let { readXmlAttrs(it) }
        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view:View, hasFocus:Boolean) {
                if (hasFocus &&isInputFieldEnabled) {
                    editText.setSelection(editText.text.toString().length)
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int):super(context, attrs, defStyle){
        View.inflate(context, R.layout.component_input_row, this)
        this.attrs?.let { readXmlAttrs(it) }
        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view:View, hasFocus:Boolean) {
                if (hasFocus &&isInputFieldEnabled) {
                    editText.setSelection(editText.text.toString().length)
                }
            }
        }
        // Keeps the XML attributes and applies them once the layout is inflated, because
        // readXmlAttrs writes into the inflated views.
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    constructor(context:Context, attrs:AttributeSet):super(context, attrs) {
        View.inflate(getContext(), R.layout.component_input_row, this)
        this.attrs?.let { readXmlAttrs(it) }
        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view:View, hasFocus:Boolean) {
                if (hasFocus && isInputFieldEnabled) {
                    editText.setSelection(editText.text.toString().length)
                }
            }
        }
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    private var chooserItemSelectedListener: OnChooserItemSelectedListener? = null
    private var attrs:AttributeSet? = null

    // Reads the first field's live content, not the stored backing field, so edits made by typing
    // are included.
    var text:String? = null
        get() {
            // Blank content, including whitespace only, reads as null. For example, "  " gives
            // null.
            return if (editText.text.toString().isBlank()) {
                null
            } else if (inputType === EnumInputTypes.PHONE) {
                getValidatedPhoneNumber(editText.text.toString())
            } else {
                editText.text.toString()
            }
        }
        set(value) {
            editText.setText(value)
            field = value
        }

    // The first field is always included. Fields 2 to 4 are added in order only while visible, so
    // the list size matches the field count last set by showInputFields.
    val showedInputTexts:ArrayList<String>
        get() {
            val arrayList = ArrayList<String>()
            arrayList.add(editText.text.toString())
            if (editText2.visibility == View.VISIBLE) {
                arrayList.add(editText2.text.toString())
            }
            if (editText3.visibility == View.VISIBLE) {
                arrayList.add(editText3.text.toString())
            }
            if (editText4.visibility == View.VISIBLE) {
                arrayList.add(editText4.text.toString())
            }
            return arrayList
        }

    var title:String
        get() = tvTitle.text.toString()
        set(value) {
            // A blank title hides the label but leaves its old text, so the getter still returns
            // the previous title.
            if (value.isNotBlank()) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = value
            } else {
                tvTitle.visibility = View.GONE
            }
        }

    // Disabling hides fields 2 to 4 but leaves their click areas as they are. Enabling again does
    // not show them; only showInputFields makes them visible again.
    var isInputFieldEnabled: Boolean = true
        set(value) {
            if (!value) {
                editText2.visibility = View.GONE
            }
            if (!value) {
                editText3.visibility = View.GONE
            }
            if (!value) {
                editText4.visibility = View.GONE
            }
            // Also sets the enabled state of the whole view, on top of the checks this class makes
            // itself.
            isEnabled = value
            field = value
        }

    // Switches the first field to plain text with no suggestions and shows the full-row click area
    // that opens the item dialog.
    fun configureChooser(chooserItems:ArrayList<String>, chooserTitle:String) {
        editText.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        inputFieldClickArea.visibility = View.VISIBLE
        inputFieldClickArea.setOnClickListener {
            // Taps are ignored while disabled. The check runs at tap time, so a later change to
            // isInputFieldEnabled still takes effect.
            if (!isInputFieldEnabled) {
                return@setOnClickListener
            }
            getActivity().buildDialog(null, chooserTitle, null, Pair<(Int) -> Unit, ArrayList<String>>({
                i:Int ->
                text = chooserItems[i]
                if (chooserItemSelectedListener != null) {
                    chooserItemSelectedListener!!.onChooserItemSelected(i)
                }
            }, chooserItems)
            ).show()
        }
    }

    // Only counts 1 to 4 change anything; zero or more than four fields leave the row as it is.
    fun showInputFields(vararg fields:Pair<String, EnumInputTypes>) {
        when (fields.size) {
            // With a single field, the title is pinned to the parent's bottom and the field uses
            // the full-row click area. Note that configureEditText hides that area for types that
            // are not pickers, which also removes a chooser set up earlier.
            1 -> {
                tvTitle.layoutParams = (tvTitle.layoutParams as ConstraintLayout.LayoutParams).apply { bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID }
                configureEditText(fields[0], editText, inputFieldClickArea)
                editText2.visibility = View.GONE
                editTextClickArea2.visibility = View.GONE
                editText3.visibility = View.GONE
                editTextClickArea3.visibility = View.GONE
                editText4.visibility = View.GONE
                editTextClickArea4.visibility = View.GONE
            }
            // With two to four fields, the title's bottom constraint is cleared and each field
            // uses its own click area. For example, two pairs of DATE and TIME give a date picker
            // on editText and a time picker on editText2.
            2 -> {
                tvTitle.layoutParams = (tvTitle.layoutParams as ConstraintLayout.LayoutParams).apply { bottomToBottom = ConstraintLayout.LayoutParams.UNSET }
                configureEditText(fields[0], editText, editTextClickArea)
                configureEditText(fields[1], editText2, editTextClickArea2)
                editText3.visibility = View.GONE
                editTextClickArea3.visibility = View.GONE
                editText4.visibility = View.GONE
                editTextClickArea4.visibility = View.GONE
                inputFieldClickArea.visibility = View.GONE
            }
            3 -> {
                tvTitle.layoutParams = (tvTitle.layoutParams as ConstraintLayout.LayoutParams).apply { bottomToBottom = ConstraintLayout.LayoutParams.UNSET }
                configureEditText(fields[0], editText, editTextClickArea)
                configureEditText(fields[1], editText2, editTextClickArea2)
                configureEditText(fields[2], editText3, editTextClickArea3)
                editText4.visibility = View.GONE
                editTextClickArea4.visibility = View.GONE
                inputFieldClickArea.visibility = View.GONE
            }
            4 -> {
                tvTitle.layoutParams = (tvTitle.layoutParams as ConstraintLayout.LayoutParams).apply { bottomToBottom = ConstraintLayout.LayoutParams.UNSET }
                configureEditText(fields[0], editText, editTextClickArea)
                configureEditText(fields[1], editText2, editTextClickArea2)
                configureEditText(fields[2], editText3, editTextClickArea3)
                configureEditText(fields[3], editText4, editTextClickArea4)
                inputFieldClickArea.visibility = View.GONE
            }
        }
    }

    // Shows the field, sets its initial text and wires its click area by type. isInputFieldEnabled
    // is passed as a value, so it reflects the state at this call.
    private fun configureEditText(data:Pair<String, EnumInputTypes>, editText:EditText, clickArea:View) {
        if (editText.visibility == View.GONE) {
            editText.visibility = View.VISIBLE
        }
        editText.setText(data.first)
        when (data.second) {
            EnumInputTypes.DATE -> configureDatePicker(editText, clickArea, isInputFieldEnabled)
            EnumInputTypes.TIME -> configureTimePicker(editText, clickArea, isInputFieldEnabled)
            EnumInputTypes.DATETIME -> configureDatePicker(editText, clickArea, isInputFieldEnabled, true)
            else -> {
                // For types that are not pickers the click area is hidden so taps reach the field.
                // This listener replaces the one from the constructor and does not check whether
                // input is enabled.
                clickArea.visibility = View.GONE
                editText.onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(view:View, hasFocus:Boolean) {
                        if (hasFocus) {
                            editText.setSelection(editText.text.toString().length)
                        }
                    }
                }
            }
        }
        // The tag marks fields that already got the blue background
        if (editText.tag != R.drawable.background_inputfield_blue) {
            configureBlueBackground(editText)
        }
    }

    // Reads the BaseInputFieldView styleable by raw index: 6 is title, 2 hint, 5 default text, 4
    // max length, 0 all caps, 1 blue background, 3 input type.
    private fun readXmlAttrs(attrs:AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.BaseInputFieldView, 0, 0)
        val titleText = typedArray.getString(6)
        if (titleText != null && titleText.isNotBlank()) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = titleText
        } else {
            tvTitle.visibility = View.GONE
        }
        val hintText = typedArray.getString(2)
        if (hintText != null && hintText.isNotBlank()) {
            editText.hint = hintText
        }
        val defaultText = typedArray.getString(5)
        if (defaultText != null && defaultText.isNotBlank()) {
            // Goes through the text setter, so the default value is written into the first field.
            text = defaultText
        }
        // A max length of 0, the default, means no length filter is set.
        val maxLength = typedArray.getInt(4, 0)
        if (maxLength != 0) {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
        // AllCaps is added to the filters, so a length limit set above stays.
        if (typedArray.getBoolean(0, false)) {
            editText.filters = arrayOf(*editText.filters, InputFilter.AllCaps())
        }
        if (typedArray.getBoolean(1, false)) {
            configureBlueBackground(editText)
        }
        // -1 means no input type was given; any other value must be a valid EnumInputTypes
        // ordinal, or the array lookup throws.
        val inputTypeIndex = typedArray.getInt(3, -1)
        if (inputTypeIndex != -1 && EnumInputTypes.values()[inputTypeIndex] === EnumInputTypes.PASSWORD) {
            // The password hint replaces any hint set from index 2.
            editText.hint = context.getString(R.string.password_default_pattern)
            editText.setHintTextColor(ContextCompat.getColor(context, R.color.yellow))
        }
        configureInputType(inputTypeIndex, editText, ivPasswordShower, inputFieldClickArea, isInputFieldEnabled, Gravity.END)
    }

    // Styles a field as a centered blue box with grey text and even padding. The tag records that
    // this was done so configureEditText skips repeat calls.
    private fun configureBlueBackground(editText:EditText) {
        editText.setTextColor(ContextCompat.getColor(context, R.color.grey2))
        editText.tag = R.drawable.background_inputfield_blue
        editText.gravity = Gravity.CENTER
        editText.setBackgroundResource(R.drawable.background_inputfield_blue)
        val padding = context.resources.getDimension(R.dimen.margin_extra_small).toInt()
        editText.setPaddingRelative(padding, padding, padding, padding)
        // Narrows the whole fields container to 40 percent of its constrained width. This applies
        // to the container, not to the one field passed in.
        clInputFields.layoutParams = (clInputFields.layoutParams as ConstraintLayout.LayoutParams).apply { matchConstraintPercentWidth = 0.4f }
    }

    fun setOnChooserItemSelectedListener(listener: OnChooserItemSelectedListener) {
        chooserItemSelectedListener = listener
    }

    // Implemented by callers that need the index of the item picked in the chooser dialog.
    interface OnChooserItemSelectedListener {
        fun onChooserItemSelected(itemIndex:Int)
    }
}

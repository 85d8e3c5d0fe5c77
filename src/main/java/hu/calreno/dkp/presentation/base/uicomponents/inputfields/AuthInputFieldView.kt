/*
 * Wraps the component_input_field layout as a labelled input whose title, length limit, caps mode,
 * clear or password icon and input type come from XML attributes of the AuthInputFieldView
 * styleable. Each constructor inflates the layout, then wires three callbacks: an editor-action
 * handler, a text watcher and a click on inputFieldClickArea. Each callback forwards to a listener
 * that stays null, and so silent, until its setter is called. The text property reads the value
 * back from the edit text and normalises phone input.
 */
package hu.calreno.dkp.presentation.base.uicomponents.inputfields

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.EnumInputTypes
import hu.calreno.dkp.util.IDateHelper
import kotlinx.android.synthetic.main.component_input_field.view.*

class AuthInputFieldView: BaseInputField, IDateHelper {

    private var selectedState: EnumInputTypes? = null
    private var actionListener: KeyboardActionListener? = null
    private var textChangedListener: TextChangedListener? = null
    private var inputFieldListener: InputFieldClickListener? = null
    // IME action id that triggers actionListener; it stays null until setOnKeyboardActionListener
    // is called, so before then no editor action reaches the listener.
    private var keyboardAction: Int? = null
    private var attrs: AttributeSet? = null

    // Constructor for creation from code: attrs stays null here, so readXmlAttrs never runs and
    // the title, filters, icons and input type keep the layout's defaults.
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_input_field, this)
        this.attrs?.let { readXmlAttrs(it) }
        // Returns true for every action id, so the edit text treats every IME action as handled;
        // only the id matching keyboardAction hides the keyboard and notifies actionListener.
        editText.setOnEditorActionListener { _, actionId, _ ->
            keyboardAction?.let {
                if (actionId == it) {
                    ViewHelper.hideKeyboardOn(editText)
                    actionListener?.onKeyboardButtonClicked()
                }
            }
            true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Forwards the full current text on every change, including changes made through
                // the text setter.
                textChangedListener?.onTextChanged(s.toString())
            }
        })
        inputFieldClickArea.setOnClickListener {
            inputFieldListener?.onClick()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_input_field, this)
        this.attrs?.let { readXmlAttrs(it) }
        editText.setOnEditorActionListener { _, actionId, _ ->
            keyboardAction?.let { if (actionId == it) {
                ViewHelper.hideKeyboardOn(editText)
                actionListener?.onKeyboardButtonClicked()
            } }
            true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                textChangedListener?.onTextChanged(s.toString())
            }
        })
        inputFieldClickArea.setOnClickListener {
            inputFieldListener?.onClick()
        }
        // The attribute set is stored only after inflation and listener wiring, so tvTitle,
        // editText and the icon views already exist when readXmlAttrs applies it.
        this.attrs = attrs
        this.attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_input_field, this)
        this.attrs?.let { readXmlAttrs(it) }
        editText.setOnEditorActionListener { _, actionId, _ ->
            keyboardAction?.let { if (actionId == it) {
                ViewHelper.hideKeyboardOn(editText)
                actionListener?.onKeyboardButtonClicked()
            } }
            true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                textChangedListener?.onTextChanged(s.toString())
            }
        })
        inputFieldClickArea.setOnClickListener {
            inputFieldListener?.onClick()
        }
        this.attrs = attrs
        this.attrs?.let { readXmlAttrs(it) }
    }

    // A blank value hides the title instead of showing an empty label; the getter still returns
    // whatever tvTitle holds, even while it is hidden.
    var title: String
        get() = tvTitle.text.toString()
        set(value) {
            if (value.isNotBlank()) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = value
            } else tvTitle.visibility = View.GONE
        }

    // The getter reads the edit text rather than the backing field: blank input such as three
    // spaces gives null, phone input goes through getValidatedPhoneNumber, and anything else is
    // returned as typed.
    var text: String? = null
        get() {
            return if (editText.text.toString().isBlank())
                null
            else if (inputType == EnumInputTypes.PHONE)
                getValidatedPhoneNumber(editText.text.toString())
            else editText.text.toString()
        }
        set(value) {
            editText.setText(value)
            field = value
        }

    private fun readXmlAttrs(attrs: AttributeSet) {

        // Attributes are read by their index in R.styleable.AuthInputFieldView
        val styleAttrs = context.theme.obtainStyledAttributes(
            attrs, R.styleable.AuthInputFieldView,
            0, 0
        )
        // A max length of 0 means no length filter, and -1 marks an unset input type for
        // configureInputType.
        val maxLength = styleAttrs.getInt(3, 0)
        val capsMode = styleAttrs.getBoolean(0, false)
        val inputType = styleAttrs.getInt(1, -1)
        val title = styleAttrs.getString(5)
        val icon = styleAttrs.getResourceId(2, 0)
        val iconForPassword = styleAttrs.getResourceId(4, 0)

        // This replaces any existing filters, so it must come before the AllCaps append below,
        // which keeps it. With maxLength 8 and caps on, the list ends as the filters present at
        // that point plus AllCaps.
        if (maxLength != 0) editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        if (title.isNullOrBlank()) tvTitle.visibility = View.GONE
        else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }

        // A clear icon takes precedence; the password icon is used only when no clear icon is
        // given.
        if (icon != 0) {
            editText.configureClearButton(icon)
        } else if (iconForPassword != 0) {
            editText.configureClearButton(null, iconForPassword)
        }

        configureInputType(inputType, editText, ivPasswordShower, inputFieldClickArea, true)
        if (capsMode) editText.filters = arrayOf(*editText.filters, InputFilter.AllCaps())
        // Returns the TypedArray for reuse; it must not be read after this.
        styleAttrs.recycle()
    }

    fun hideKeyboard() = editText.hideKeyboard()

    fun showKeyboard() = editText.showKeyboard()

    // Sets imeOptions to the same action so the keyboard button emits that id, which the
    // editor-action handler then compares against keyboardAction.
    fun setOnKeyboardActionListener(listener: KeyboardActionListener, editorInfoAction: Int) {
        editText.imeOptions = editorInfoAction
        actionListener = listener
        keyboardAction = editorInfoAction
    }

    fun setOnTextChangedListener(listener: TextChangedListener) {
        textChangedListener = listener
    }

    fun setOnInputFieldClickListener(listener: InputFieldClickListener) {
        inputFieldListener = listener
    }

    interface KeyboardActionListener {
        fun onKeyboardButtonClicked()
    }

    interface TextChangedListener {
        fun onTextChanged(text: String)
    }

    interface InputFieldClickListener {
        fun onClick()
    }
}

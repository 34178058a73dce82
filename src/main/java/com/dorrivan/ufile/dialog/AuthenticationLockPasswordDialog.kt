/*
 * A dialog fragment that collects a numeric password through an in-layout keypad, checks it
 * against a system property and reports the result to a listener. onCreateView inflates the
 * binding, then onViewCreated sets the localized texts and wires the buttons and the password
 * field. initKey replaces the system keyboard with the keypad, whose keys edit the field only
 * while it has focus. Pressing OK always passes the entered text and whether it matched to the
 * listener, then dismisses. Dismissing clears the field.
 */
package com.dorrivan.ufile.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemProperties
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.DialogAuthenticationLockPasswordBinding

class AuthenticationLockPasswordDialog : DialogFragment(), View.OnClickListener {
    private lateinit var bind:DialogAuthenticationLockPasswordBinding

    /**
     * When null, the OK and Cancel buttons only dismiss the dialog and the entered text is not
     * passed on.
     */
    var listener: OnSetLockPasswordDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the fragment builds its dialog, for the untitled
        // keypad style to apply.
        setStyle(STYLE_NO_TITLE, R.style.DialogKeyBoard)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        bind = DialogAuthenticationLockPasswordBinding.inflate(inflater, container, false)
        return bind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind.tvTitle.text = LangKit.getString("lock_set_password")
        bind.btnOk.text = LangKit.getString("lock_ok")
        bind.btnCancel.text = LangKit.getString("lock_cancel")
        bind.tvHint.text = LangKit.getString("lock_set_password_input")

        bind.btnOk.setOnClickListener(this)
        bind.btnCancel.setOnClickListener(this)

        bind.etPassword.setOnClickListener(this)
        // Masks the entered digits on screen.
        bind.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        bind.etPassword.setText("")
        bind.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Makes OK clickable only while the field holds at least one character.
            override fun afterTextChanged(s: Editable) {
                val length = s.length
                if (length > 0) {
                    bind.btnOk.isClickable = true
                } else {
                    bind.btnOk.isClickable = false
                }
            }
        })

        // Needs bind to be set already, because initKey looks up the keypad views through it.
        initKey()
    }

    override fun onClick(v: View?) {
        if (v == bind.btnOk) {
            // A wrong password also closes the dialog; the listener tells the cases apart by the
            // boolean it receives.
            if (validatePassword(bind.etPassword.text.toString()))
            {
                listener?.onOkClicked(bind.etPassword.text.toString(),true)
            } else
            {
                listener?.onOkClicked(bind.etPassword.text.toString(),false)
            }
            dismiss()

        } else if (v == bind.btnCancel) {
            listener?.onCancelClicked()
            dismiss()
        }
    }

    /**
     * Reads the persisted system property and falls back to a built-in default when it is unset;
     * the match is an exact string comparison.
     */
    private fun validatePassword(password: String): Boolean {
        val systemPassword =
            SystemProperties.get("persist.lock.passwd", "2580")
        return password == systemPassword
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the entry so the field starts empty if this instance is shown again.
        bind.etPassword.setText("")
    }

    /**
     * Tracks whether bind.key is visible; the field's click and focus listeners and key_ok keep it
     * in sync.
     */
    private var isVisibleKeyboard = false
    /**
     * Each id is looked up in the inflated root, and onKeyClicked maps it to a digit, delete or
     * hide action.
     */
    private val keyIds = listOf(
        R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
        R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_del, R.id.key_0, R.id.key_ok
    )

    private fun initKey() {
        // Stops the system keyboard from opening on focus, so digits come only from the keypad.
        bind.etPassword.showSoftInputOnFocus = false
        bind.key.visibility = View.GONE
        bind.etPassword.setOnClickListener {
            if (!isVisibleKeyboard) {
                bind.key.visibility = View.VISIBLE
                isVisibleKeyboard = true
            }
        }
        bind.etPassword.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    bind.key.visibility = View.VISIBLE
                    isVisibleKeyboard = true
                }
            }
        // Each listener captures its own keyId, so one handler serves all twelve keys.
        for (keyId in keyIds) {
            bind.root.findViewById<View>(keyId).setOnClickListener { onKeyClicked(keyId) }
        }
    }

    /**
     * append always adds at the end of the text, not at the cursor, and keys are ignored while the
     * field is unfocused.
     */
    private fun putChar(str: String) {
        if (bind.etPassword.isFocused) {
            bind.etPassword.append(str)
        }
    }

    /**
     * Removes the character before the cursor; for example "123" with the cursor at 3 deletes the
     * range 2 to 3 and leaves "12".
     */
    private fun deleteChar() {
        if (bind.etPassword.isFocused) {
            if (!TextUtils.isEmpty(bind.etPassword.getText().toString())) {
                val index = bind.etPassword.selectionStart
                // Nothing to delete when the cursor is at the start
                if (index > 0) {
                    bind.etPassword.getText().delete(index - 1, index)
                }
            }
        }
    }

    private fun onKeyClicked(id: Int) {
        if (id == R.id.key_0) {
            putChar("0")
        } else if (id == R.id.key_1) {
            putChar("1")
        } else if (id == R.id.key_2) {
            putChar("2")
        } else if (id == R.id.key_3) {
            putChar("3")
        } else if (id == R.id.key_4) {
            putChar("4")
        } else if (id == R.id.key_5) {
            putChar("5")
        } else if (id == R.id.key_6) {
            putChar("6")
        } else if (id == R.id.key_7) {
            putChar("7")
        } else if (id == R.id.key_8) {
            putChar("8")
        } else if (id == R.id.key_9) {
            putChar("9")
        } else if (id == R.id.key_del) {
            deleteChar()
        } else if (id == R.id.key_ok) {
            // key_ok only hides the keypad; the password is checked only through btnOk.
            if (isVisibleKeyboard) {
                bind.key.visibility = View.GONE
                isVisibleKeyboard = false
            }
        }
    }

    /**
     * isVaild is true only when the entered text equals the stored password.
     */
    interface OnSetLockPasswordDialogListener {
        fun onOkClicked(password: String, isVaild: Boolean)
        fun onCancelClicked()
    }
    companion object {
        const val TAG: String = "AuthenticationLockPasswordDialog"
    }
}

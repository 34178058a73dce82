/*
 * A login dialog for an account name and a password, with every label taken from LangKit keys.
 * Confirm passes both fields to Resource.getTeacherLogin and then closes the dialog. The binding
 * is inflated on first use in onCreate. If either field is empty, the dialog stays open and gives
 * no message.
 */
package com.dorrivan.ufile.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.DialogResourceLoginBinding
import com.dorrivan.ufile.utils.Resource

class ResourceLoginDialog(context: Context) :
    Dialog(context, R.style.FloatingDialog) {
    /**
     * Lazy, so inflation happens the first time onCreate touches bind.
     */
    private val bind by lazy {
        DialogResourceLoginBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(bind.root)
        setCanceledOnTouchOutside(true) // 在dialog外是否可以取消dialog
        setCancelable(true) // 是否能被返回键取消dialog

        bind.apply {
            tvTitle.text = LangKit.getString("resource_login_title")
            etAccountName.hint = LangKit.getString("resource_login_account_name")
            etAccountPwd.hint = LangKit.getString("resource_login_account_pwd")
            tvVerOther.text = LangKit.getString("resource_login_ver_other")
            tvConfirm.text = LangKit.getString("lock_ok")
            tvCancel.text = LangKit.getString("lock_cancel")
            tvCancel.setOnClickListener { dismiss() }
            // The name is checked before the password. If either is empty, the handler returns
            // before the login call and the dialog stays open.
            tvConfirm.setOnClickListener {
                val accountname = etAccountName.text.toString()
                val accountpwd = etAccountPwd.text.toString()
                if (accountname.isEmpty()) {
                    return@setOnClickListener
                }
                if (accountpwd.isEmpty()) {
                    return@setOnClickListener
                }
                // The dialog closes right after this call, whatever the login result.
                Resource.getTeacherLogin(accountname, accountpwd)
                dismiss()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
    }
}

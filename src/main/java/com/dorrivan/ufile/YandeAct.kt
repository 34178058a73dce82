package com.dorrivan.ufile

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.base.BaseBindAct
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.ActShareBinding

class YandeAct : BaseBindAct<EmptyVM, ActShareBinding>() {
    override fun msg(code: Int, msg: String) {
    }

    override fun init(savedInstanceState: Bundle?) {
    }

    override fun destroyView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        LogUtils.w("修复问题",uri,intent,uri?.scheme,uri?.host)
        // Scheme and host must match these exact strings, and the comparison is case-sensitive.
        if((uri != null) && (uri.scheme == "rtyd") && (uri.host == "oauth2callback")){
            val authorizationCode = uri.getQueryParameter("code")
            LogUtils.w("修复问题",authorizationCode)
            if (authorizationCode != null) {
                startActivity(Intent(this,MainAct::class.java).apply {
                    putExtra("authorization_code",authorizationCode)
                })
                // Finishing after starting MainAct removes this activity from the back stack.
                finish()
            }
        }
    }

}

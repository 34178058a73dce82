/*
 * Base for tab fragments: subclasses supply show, hide, back handling and select-all, while init
 * copies the tab's root path and name from the fragment arguments.
 */
package com.dorrivan.ufile.tab

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.dorrivan.ufile.base.BaseBindFrag
import com.dorrivan.ufile.base.BaseVM
import java.io.File

abstract class AbsCardTab<VM : BaseVM, VB : ViewBinding> : BaseBindFrag<VM, VB>() {

    var name = ""
    var rootPath = ""

    open fun goTargetDir(files: ArrayList<File>) {}
    abstract fun selectAll()
    abstract fun onback(): Boolean

    abstract fun show()
    abstract fun hide()

    override fun init(savedInstanceState: Bundle?) {
        // When arguments exist but a key is missing, the non-null assertion throws.
        arguments?.let { rootPath = it.getString("path")!! }
        arguments?.let { name = it.getString("name")!! }
    }

}

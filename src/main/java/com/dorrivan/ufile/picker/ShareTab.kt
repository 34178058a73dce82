/*
 * A card tab for shared files, backed by a ShareHelper. The helper is registered with the Aria
 * download engine from init until destroy. init also creates the ShareImportManager and asks it to
 * find a file, then binds the picker to the helper's current path. show rebinds and refreshes.
 */
package com.dorrivan.ufile.picker

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.arialyy.aria.core.Aria
import com.dorrivan.ufile.ShareImportManager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabShareBinding
import com.dorrivan.ufile.tab.AbsCardTab

class ShareTab : AbsCardTab<EmptyVM, TabShareBinding>() {
	val helper = ShareHelper()

	override fun show() {
		bind()
		helper.flush()
	}


	companion object {
		fun newInstance(name: String, path: String): ShareTab {
			val args = Bundle()
			args.putString("name", name)
			args.putString("path", path)
			val fragment = ShareTab()
			fragment.name = name
			fragment.rootPath = path
			fragment.arguments = args
			return fragment
		}
	}

	override fun msg(code: Int, msg: String) {


	}

	override fun selectAll() {

	}

	override fun init(savedInstanceState: Bundle?) {
		super.init(savedInstanceState)
		helper.init(lifecycleScope, bind, rootPath, name)
		ShareImportManager.create()
		ShareImportManager.findFile()
		bind()
		Aria.download(helper).register()
	}

	override fun hide() {
	}

	override fun destroy() {
		Aria.download(helper).unRegister()

	}

	/**
	 * Puts the code into the input box and fires the download button's click handler, as if the
	 * user had entered the code.
	 */
	fun autoDown(code: String) {
		bind.inputBox.setText(code)
		bind.downloadButton.performClick()
	}



	/**
	 * Back presses are never consumed here.
	 */
	override fun onback(): Boolean {
		return false
	}

	private fun bind() {
		PickerManager.flushTabs = null
		PickerManager.cleanFocus = helper::hideCursor
		val path = helper.currPath
		PickerManager.bind(path, rootPath)
	}
}

/*
 * A card tab that delegates file browsing to a ResourceHelper. init gives the helper the lifecycle
 * scope, the binding and the tab name. Each show rebinds the picker to the helper's current path
 * and then refreshes, and back presses go to the helper.
 */
package com.dorrivan.ufile.picker

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabResourceBinding
import com.dorrivan.ufile.tab.AbsCardTab

class ResourceTab:
	AbsCardTab<EmptyVM, TabResourceBinding>() {
	private val helper = ResourceHelper()

	companion object {

		// Name and path are set on the fields directly and are also kept in the arguments bundle.
		fun newInstance(name: String, path: String): ResourceTab {
			val args = Bundle()
			args.putString("name", name)
			args.putString("path", path)
			val fragment = ResourceTab()
			fragment.name = name
			fragment.rootPath = path
			fragment.arguments = args
			LogUtils.d("创建卡片实例", name, path)
			return fragment
		}

	}

	override fun msg(code: Int, msg: String) {}

	override fun selectAll() {
	}

	override fun init(savedInstanceState: Bundle?) {
		super.init(savedInstanceState)
		helper.init(lifecycleScope, bind,name)
		bind()
	}

	override fun show() {
		bind()
		helper.flush()
	}

	override fun hide() {
		helper.flush()
	}

	override fun destroy() {
	}

	override fun onback(): Boolean {
		return helper.back()
	}

	private fun bind() {
		// Clears any refresh hook left by another tab and routes focus clearing to this helper
		// before binding the current and root paths.
		PickerManager.flushTabs = null
		PickerManager.cleanFocus = helper::hideCursor
		val path = helper.getCurrPath()
		PickerManager.bind(path, rootPath)
	}
}

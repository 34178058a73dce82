/*
 * A focusable popup that lists four sort orders. Each row is labelled with a LangKit string. A
 * click on a row shows a toast for that row's key, closes the popup and then passes the matching
 * OrderType to f. The row for preType is marked as selected, so the current order stands out when
 * the popup opens.
 */
package com.dorrivan.ufile.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.databinding.PopupOrderByBinding
import com.dorrivan.ufile.toastByLangKit

class OrderByPop(context: Context, preType: OrderType, private val f: (orderType: OrderType) -> Unit) :
    PopupWindow(context) {
    private val bind: PopupOrderByBinding

    init {
        bind = PopupOrderByBinding.inflate(LayoutInflater.from(context), null, false)
        contentView = bind.root
        setBackgroundDrawable(null)
        isOutsideTouchable = false
        // A focusable popup takes input away from the window beneath it while it is open.
        isFocusable = true
        bind.tvOrderbyName.text = LangKit.getString("popup_order_by_name")
        bind.tvOrderbySize.text = LangKit.getString("popup_order_by_size")
        bind.tvOrderbyTime.text = LangKit.getString("popup_order_by_time")
        bind.tvOrderbyType.text = LangKit.getString("popup_order_by_type")

        bind.orderByName.setOnClickListener {
            toastByLangKit("popup_order_by_name")
            // dismiss runs before f, so the popup is already closed when the caller acts on the
            // chosen order.
            dismiss()
            f.invoke(OrderType.NAME)
        }
        bind.orderBySize.setOnClickListener {
            toastByLangKit("popup_order_by_size")
            dismiss()
            f.invoke(OrderType.SIZE)
        }
        bind.orderByModifyTime.setOnClickListener {
            toastByLangKit("popup_order_by_time")
            dismiss()
            f.invoke(OrderType.MODIFY_TIME)
        }
        bind.orderByType.setOnClickListener {
            toastByLangKit("popup_order_by_type")
            dismiss()
            f.invoke(OrderType.TYPE)
        }
        // Only one row is highlighted: the one for the order passed in.
        when (preType) {
            OrderType.NAME -> setSelect(bind.orderByName)
            OrderType.SIZE -> setSelect(bind.orderBySize)
            OrderType.MODIFY_TIME -> setSelect(bind.orderByModifyTime)
            OrderType.TYPE -> setSelect(bind.orderByType)
        }
    }

    /**
     * Marks the row and its direct children as selected, so child views with selector states
     * change too; deeper descendants are left as they are.
     */
    private fun setSelect(viewGroup: ViewGroup) {
        viewGroup.isSelected = true
        for (i in 0 until viewGroup.childCount) {
            (viewGroup.getChildAt(i)).isSelected = true
        }

    }
}

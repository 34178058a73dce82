/*
 * Receives a loaded card list, stops the swipe-refresh spinner, attaches the helper's card adapter
 * to the list view and fills it with the cards.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.databinding.TabResourceBinding
import com.dorrivan.ufile.utils.OssCard

class CardListCallback(private val bind: TabResourceBinding,private val helper: ResourceHelper) : (List<OssCard>) -> Unit {
    override fun invoke(list: List<OssCard>) {
        bind.swipeLayout.isRefreshing = false
        bind.listFile.adapter = helper.cardAdapter
        helper.cardAdapter.setData(list)
    }

}

/*
 * Callback for a loaded card list: it stops the refresh spinner, switches the shared list view to
 * the helper's card adapter and fills it.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.databinding.TabResourceBinding
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.OssCard

class CardListHandler(
    private val bind: TabResourceBinding,
    private val helper: ResourceHelper
) : Function1<List<OssCard>, Unit> {

    override fun invoke(cardList: List<OssCard>) {
        bind.swipeLayout.isRefreshing = false
        // The adapter is set on each call because FileListHandler puts its file adapter on the
        // same list view.
        bind.listFile.adapter = helper.cardAdapter
        helper.cardAdapter.setData(cardList)
        bind.username.text = CloudManager.resourceIsLogin
    }

}

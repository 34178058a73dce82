/*
 * Glide listener for a grid item that hides the holder's play mark when the thumbnail load fails
 * and shows it once the image is ready.
 */
package com.dorrivan.ufile.tab

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Shows the play mark only over a video frame that loaded.
 */
class VideoThumbListener(private val holder: LocalHelper.GItemAdapter.ItemHolder) : RequestListener<Drawable> {
    /**
     * Returning false lets Glide go on with its own failure handling for the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        holder.itemplay.visibility = View.GONE
        return false
    }

    /**
     * Returning false lets Glide still set the drawable on the target itself.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        holder.itemplay.visibility = View.VISIBLE
        return false
    }
}

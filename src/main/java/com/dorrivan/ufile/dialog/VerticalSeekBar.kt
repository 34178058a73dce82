/*
 * A SeekBar with no thumb that takes over touch handling and maps the vertical touch position to
 * progress, with the top edge at max and the bottom edge at 0. It keeps its own reference to the
 * change listener so it can send the start and stop tracking callbacks itself. The reference is
 * dropped on detach.
 */
package com.dorrivan.ufile.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

/**
 * 垂直SeekBar
 */
class VerticalSeekBar : SeekBar {
    /**
     * This is the same listener that is passed to super. It is kept here because the overridden
     * onTouchEvent calls its tracking callbacks directly.
     */
    private var mOnSeekBarChangeListener: OnSeekBarChangeListener? = null
    constructor(ctx: Context) : super(ctx) {
        thumb = null
    }
    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)
    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super (ctx, attrs, defStyleAttr) {
        thumb = null
    }

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener) {
        mOnSeekBarChangeListener = l
        super.setOnSeekBarChangeListener(l)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isEnabled) {
            return false
        }

        // Stops a parent, such as a scrolling container, from claiming the vertical drag as a
        // scroll.
        parent.requestDisallowInterceptTouchEvent(true)
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                mOnSeekBarChangeListener?.onStartTrackingTouch(this)
                // Example: with max 100 and height 200, a touch at y 50 gives 100 - 25 = 75. A
                // touch below the view gives a negative value, which SeekBar clamps to 0.
                progress = max - (max * event.y * 1.0f / height).toInt()
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    mOnSeekBarChangeListener?.onStopTrackingTouch(this)
                }
            }
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP -> {
                progress = max - (max * event.y * 1.0f / height).toInt()
                // On ACTION_UP, the parent may intercept touches again and the listener receives
                // onStopTrackingTouch.
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    mOnSeekBarChangeListener?.onStopTrackingTouch(this)
                }
            }
        }
        // Consuming every event while enabled keeps the rest of the gesture with this view.
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the listener reference so the detached view no longer holds it.
        mOnSeekBarChangeListener = null
    }
}

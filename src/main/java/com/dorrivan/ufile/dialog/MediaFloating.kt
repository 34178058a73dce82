/*
 * Extensions on the libVLC MediaPlayer for seeking in milliseconds, volume on a 0 to 1 scale, and
 * duration, speed and position. An unknown (negative) length reads as 0, and seekTo then does
 * nothing.
 */
package com.dorrivan.ufile.dialog

import org.videolan.libvlc.MediaPlayer
import kotlin.ranges.coerceIn

fun MediaPlayer.seekTo(positionMs: Long) {
    val dur = getDuration()
    if (dur <= 0) {
        return
    }
    // For example, with a duration of 60000, a request of 75000 seeks to 60000.
    val timeMs = positionMs.coerceIn(0L, dur)
    setTime(timeMs)
}

fun MediaPlayer.setVolume(volume: Float) {
    // coerceIn 函数用于确保一个值在指定的范围内
    val vb = volume.coerceIn(0f, 1f)
    // For example, 0.5f becomes 50; the player is only updated when the value differs.
    val volInt = (vb * 100).toInt()
    if (volInt != getVolume()) {
        setVolume(volInt)
    }
}

fun MediaPlayer.getDuration(): Long {
    val len = getLength()
    return if (len < 0L) 0L else len
}

fun MediaPlayer.setPlaybackSpeed(s: Float) {
    setRate(s)
}

fun MediaPlayer.getCurrentPosition(): Long {
    return getTime()
}

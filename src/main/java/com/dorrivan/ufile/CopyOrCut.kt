package com.dorrivan.ufile

import androidx.annotation.Keep

/**
 * 用于文件拷贝
 * 未进行拷贝操作
 * 正在拷贝
 * 正在剪切
 * */
@Keep
enum class CopyOrCut {
    NOTDID, COPYING, CUTTING
}

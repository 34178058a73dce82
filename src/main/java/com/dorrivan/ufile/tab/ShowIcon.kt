package com.dorrivan.ufile.tab

import com.dorrivan.ufile.icon
import java.io.File

// 展示 加载失败后的 默认图标
fun LocalHelper.showIcon(file: File){
    // 失败默认图标
    tabBind.pvImage.setImageResource(file.icon())
}

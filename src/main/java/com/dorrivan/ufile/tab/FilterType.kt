/*
 * Categories a file listing can be filtered by; ALL accepts every file.
 */
package com.dorrivan.ufile.tab

enum class FilterType {
    //模态过滤类型
    ALL,
    PDF,
    PPT,
    WORD,
    EXCEL,
    VIDEO,
    AUDIO,
    PHOTO,
    APK,
    RAR,
    WRITING,
}

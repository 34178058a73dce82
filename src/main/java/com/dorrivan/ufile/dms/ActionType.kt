package com.dorrivan.ufile.dms

/**
 * value is matched against the "type" field of incoming messages.
 */
enum class ActionType(val value:String) {
    Notify("notify"), Download("download"), Setting("setting"),
    Basic("basic"), Custom("custom"),
    LTS_TV("lts_tv"),
}

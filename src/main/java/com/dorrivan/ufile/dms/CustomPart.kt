package com.dorrivan.ufile.dms

class CustomPart : AbsPart() {
    override fun handler(action: String, param: String, reqId: String) {
        // Every action is acknowledged once its param parses, as SettingPart does.
        check(param, reqId) {
            callback(reqId, true)
        }
    }
}

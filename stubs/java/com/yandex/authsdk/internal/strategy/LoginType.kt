// Stand-in for com.yandex.authsdk.internal.strategy.LoginType (Yandex auth SDK 3.x).
package com.yandex.authsdk.internal.strategy

enum class LoginType {
    WEBVIEW
}

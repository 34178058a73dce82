// Stand-in for com.yandex.authsdk.YandexAuthLoginOptions (Yandex auth SDK 3.x).
package com.yandex.authsdk

import com.yandex.authsdk.internal.strategy.LoginType

class YandexAuthLoginOptions(val loginType: LoginType)

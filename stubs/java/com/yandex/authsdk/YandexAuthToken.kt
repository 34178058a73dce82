// Stand-in for com.yandex.authsdk.YandexAuthToken (Yandex auth SDK 3.x).
package com.yandex.authsdk

data class YandexAuthToken(val value: String)

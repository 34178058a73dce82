// Stand-in for com.yandex.authsdk.YandexAuthResult (Yandex auth SDK 3.x).
package com.yandex.authsdk

sealed class YandexAuthResult {
    data class Success(val token: YandexAuthToken) : YandexAuthResult()
    data class Failure(val exception: Exception) : YandexAuthResult()
    object Cancelled : YandexAuthResult()
}

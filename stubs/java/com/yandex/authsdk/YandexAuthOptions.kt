// Stand-in for com.yandex.authsdk.YandexAuthOptions (Yandex auth SDK 3.x).
package com.yandex.authsdk

import android.content.Context

class YandexAuthOptions(context: Context)

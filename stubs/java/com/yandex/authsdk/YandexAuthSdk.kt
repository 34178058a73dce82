// Stand-in for com.yandex.authsdk.YandexAuthSdk (Yandex auth SDK 3.x): sign-in completes at once for a
// local test account whose token comes from the system property signin.yandex.token.
package com.yandex.authsdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class YandexAuthSdk private constructor() {

    val contract: ActivityResultContract<YandexAuthLoginOptions, YandexAuthResult> = Contract()

    private class Contract : ActivityResultContract<YandexAuthLoginOptions, YandexAuthResult>() {
        override fun createIntent(context: Context, input: YandexAuthLoginOptions): Intent =
            Intent("com.yandex.authsdk.ACTION_LOGIN")

        override fun getSynchronousResult(
            context: Context,
            input: YandexAuthLoginOptions
        ): ActivityResultContract.SynchronousResult<YandexAuthResult> {
            val token = System.getProperty("signin.yandex.token", "local-yandex-test-token")!!
            return ActivityResultContract.SynchronousResult(YandexAuthResult.Success(YandexAuthToken(token)))
        }

        // Unlike the real contract, which reads the token from the returned intent, this never
        // yields Success. Because a synchronous result is always given, it would only run if that
        // result were skipped.
        override fun parseResult(resultCode: Int, intent: Intent?): YandexAuthResult =
            if (resultCode == Activity.RESULT_CANCELED) YandexAuthResult.Cancelled
            else YandexAuthResult.Failure(IllegalStateException("login result $resultCode"))
    }

    companion object {
        /**
         * Ignores the options and returns a new instance on each call.
         */
        fun create(options: YandexAuthOptions): YandexAuthSdk = YandexAuthSdk()
    }
}

package com.dorrivan.ufile.testing

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Retrofit picks its Android platform (callbacks on the main thread) only on Dalvik; under Robolectric it would
 * call back on OkHttp threads. This gives Retrofit the platform it has on a device.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
class AndroidRetrofit {
    companion object {
        private val android: Any by lazy {
            Class.forName("retrofit2.Platform\$Android").getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        }

        @JvmStatic
        @Implementation
        fun get(): Any = android
    }
}

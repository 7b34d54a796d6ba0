package com.synolix.walkingmoney.network

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import org.xxtea.XXTEA
import retrofit2.Retrofit

object NetworkManager {
    /** The setting that names the server, such as http://localhost:8080/. */
    const val SERVER_URL_PROPERTY = "walkingmoney.server"

    /** The key of the signed claims. */
    private const val SIGN_KEY = "YOUR_XXTEA_KEY"

    private val client = OkHttpClient()
    private var built: Retrofit? = null

    /** Built again only when the setting names another server; answers reach the callbacks on the main thread. */
    val retrofit: Retrofit
        get() {
            val url = System.getProperty(SERVER_URL_PROPERTY, "http://localhost:8080/")
            return built?.takeIf { it.baseUrl().toString() == url } ?: Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build().also { built = it }
        }

    /** Signs a claim: [params] and the time, XXTEA-encrypted with the claims' key, in Base64. */
    fun sign(params: String): String =
        XXTEA.encryptToBase64String(params + "&timestamp=" + System.currentTimeMillis() / 1000, SIGN_KEY)
}

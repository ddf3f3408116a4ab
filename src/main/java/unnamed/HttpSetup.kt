package unnamed

import android.content.Context
import android.net.ConnectivityManager
import com.blankj.utilcode.util.Utils
import java.net.ConnectException
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.Response
import rxhttp.RxHttpPlugins

/** The RxHttp instance of the app: its one set of plugins (client, cache, debug flag). */
object RxHttpFactory {
    fun create(context: Context) = RxHttpPlugins
}

/** TLS settings for the OkHttp client: the platform's trusted certificates. */
object SslHelper {
    class SslParams(val sSLSocketFactory: SSLSocketFactory?, val trustManager: X509TrustManager?)

    fun getSslSocketFactory(): SslParams {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        val trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        return SslParams(sslContext.socketFactory, trustManager)
    }
}

/** Fails a request at once, as a connection failure, while the device has no network. */
class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val manager = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (manager.activeNetworkInfo?.isConnected != true) {
            throw ConnectException("No network connection")
        }
        return chain.proceed(chain.request())
    }
}

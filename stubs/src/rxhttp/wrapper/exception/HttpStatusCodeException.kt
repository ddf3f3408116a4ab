// Stand-in for RxHttp's rxhttp.wrapper.exception.HttpStatusCodeException: thrown for a non-2xx HTTP response.
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class HttpStatusCodeException(response: Response) : IOException("${response.code} ${response.message}") {
    val statusCode: Int = response.code
}

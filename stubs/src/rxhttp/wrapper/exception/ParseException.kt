// Stand-in for RxHttp's rxhttp.wrapper.exception.ParseException: a response that parsed but carried an error code.
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class ParseException(val errorCode: String, message: String?, response: Response?) : IOException(message)

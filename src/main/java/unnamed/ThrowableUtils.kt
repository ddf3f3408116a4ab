package unnamed

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

/**
 * 提取错误信息
 *
 * @receiver Throwable
 * @return String
 */
internal val Throwable.errorMessage: String
    get() = when (this) {
        is UnknownHostException -> "UnknownHostException"
        is SocketTimeoutException, is TimeoutException -> "TimeoutException"
        is ConnectException -> "ConnectException"
        is HttpStatusCodeException -> "HttpStatusCodeException"
        //json解析失败
        is JsonSyntaxException -> "JsonSyntaxException"
        is ParseException -> message ?: errorCode
        else -> message ?: toString()
    }

/**
 * 提取错误码
 *
 * @receiver Throwable
 * @return Int
 */
internal fun Throwable.errorCode(): Int = when (this) {
    is HttpStatusCodeException -> statusCode
    is ParseException -> errorCode.toIntOrNull() ?: -1
    else -> -1
}

/*
 * Turns an HTTP response into a payload of type T by picking a response envelope class from the
 * request URL and then checking the envelope's status. onParse strips the query string and matches
 * the rest of the URL against the ApiPaths values. It parses the body into that path's data class
 * with the inherited parse and the parser's type arguments, then copies status, data and message
 * into one RxBaseResponse. The token path also passes the server Date header to TokenTool. The
 * status then decides whether the data is returned, the process ends, or a ParseException is
 * thrown.
 */
package unnamed

import android.os.Process
import com.pelsavex.network.wire.api.data.AppData
import com.pelsavex.network.wire.api.data.FeedbackData
import com.pelsavex.network.wire.api.data.RxBaseResponse
import com.pelsavex.network.wire.api.data.SAdData
import com.pelsavex.network.wire.api.data.ServerInfoData
import com.pelsavex.network.wire.api.data.ServerListData
import com.pelsavex.network.wire.api.data.TokenData
import com.pelsavex.network.wire.api.data.WireIPValueLogData
import com.pelsavex.network.wire.api.data.WireIpData
import com.pelsavex.network.wire.api.data.WireLogData
import com.pelsavex.network.wire.api.data.WireResponse
import com.pelsavex.network.wire.api.util.TokenTool
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException
import java.lang.reflect.Type
import okhttp3.Response
import kotlin.system.exitProcess

class WireResponseParser<T : Any> : ResponseParser<T> {

    constructor(type: Type) : super(type)

    companion object {
        // Returns a new parser on each call; T is only enforced by the unchecked cast in onParse,
        // so it has to agree with the given type.
        fun <T : Any> wrapWireResponseParser(type: Type): WireResponseParser<T> = WireResponseParser(type)
    }

    @Throws(HttpStatusCodeException::class, ParseException::class)
    override fun onParse(response: Response): T {
        val url = response.request.url.toString()
        // Matching ignores query parameters, e.g. "a/list?page=2" becomes "a/list"; with no "?"
        // the whole URL is kept, so each ApiPaths value must equal the URL text before the query
        // exactly.
        val index = url.indexOf("?")
        val path: String = url.substring(0, if (index != -1) index else url.length)
        // The branches differ only in the envelope class handed to parse; each one is reduced to
        // RxBaseResponse so the status check below is shared by all paths.
        val wireResponse: RxBaseResponse<*> = when (path) {
            ApiPaths.tokenPath() -> {
                //获取token
                val tokenResponse = parse(response, TokenData::class.java, *types) as TokenData<*>
                //获取服务器原始时间戳
                val serverDate = response.headers["Date"]
                if (serverDate != null) {
                    TokenTool.syncServerTime(serverDate)
                }
                RxBaseResponse(
                    tokenResponse.status,
                    tokenResponse.data,
                    tokenResponse.message
                )
            }
            ApiPaths.serverListPath() -> {
                val serverListResponse =
                    parse(response, ServerListData::class.java, *types) as ServerListData<*>
                RxBaseResponse(
                    serverListResponse.status,
                    serverListResponse.data,
                    serverListResponse.message
                )
            }
            ApiPaths.serverInfoPath() -> {
                val serverInfoResponse =
                    parse(response, ServerInfoData::class.java, *types) as ServerInfoData<*>
                RxBaseResponse(
                    serverInfoResponse.status,
                    serverInfoResponse.data,
                    serverInfoResponse.message
                )
            }
            ApiPaths.feedbackPath() -> {
                val feedbackResponse =
                    parse(response, FeedbackData::class.java, *types) as FeedbackData<*>
                RxBaseResponse(
                    feedbackResponse.status,
                    feedbackResponse.data,
                    feedbackResponse.message
                )
            }
            ApiPaths.wireIpPath() -> {
                val wireIpResponse =
                    parse(response, WireIpData::class.java, *types) as WireIpData<*>
                RxBaseResponse(
                    wireIpResponse.status,
                    wireIpResponse.data,
                    wireIpResponse.message
                )
            }
            ApiPaths.appPath() -> {
                val appResponse =
                    parse(response, AppData::class.java, *types) as AppData<*>
                RxBaseResponse(
                    appResponse.status,
                    appResponse.data,
                    appResponse.message
                )
            }
            ApiPaths.sAdPath() -> {
                val sAdResponse =
                    parse(response, SAdData::class.java, *types) as SAdData<*>
                RxBaseResponse(
                    sAdResponse.status,
                    sAdResponse.data,
                    sAdResponse.message
                )
            }
            ApiPaths.wireLogPath() -> {
                val wireLogResponse =
                    parse(response, WireLogData::class.java, *types) as WireLogData<*>
                RxBaseResponse(
                    wireLogResponse.status,
                    wireLogResponse.data,
                    wireLogResponse.message
                )
            }
            ApiPaths.wireIpValueLogPath() -> {
                val wireIPValueLogData =
                    parse(response, WireIPValueLogData::class.java, *types) as WireIPValueLogData<*>
                RxBaseResponse(
                    wireIPValueLogData.status,
                    wireIPValueLogData.data,
                    wireIPValueLogData.message
                )
            }
            else -> {
                // Any path not listed above falls back to the generic WireResponse envelope.
                val wireResponse =
                    parse(response, WireResponse::class.java, *types) as WireResponse<*>
                RxBaseResponse(
                    wireResponse.status,
                    wireResponse.data,
                    wireResponse.message
                )
            }
        }
        val data = wireResponse.data
        // Success needs both status 200 and non-null data; a 200 with null data falls through to
        // the exception below. The cast to T is unchecked, so a wrong type only fails later, where
        // the caller uses the value.
        when (wireResponse.status) {
            200 -> if (data != null) {
                return data as T
            }
            // This status ends the app process instead of returning or throwing; exitProcess
            // returns Nothing, so this branch never reaches the throw.
            44444 -> {
                //结束应用进程
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
        }
        // Any other status, or a 200 without data, becomes a ParseException whose code is the
        // status text; errorCode() reads it back with toIntOrNull, so status 401 yields 401, while
        // a non-numeric code would yield -1.
        throw ParseException(
            wireResponse.status.toString(),
            wireResponse.message,
            response
        )
    }
}

package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.RxHttp
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.Parser

/** Base of the app's response parsers: [types] are the type arguments of the wrapped data. */
abstract class ResponseParser<T>(type: Type) : Parser<T> {
    protected val types: Array<Type> = arrayOf(type)

    /** Reads the body as JSON of [rawType] with the type arguments [types]. */
    protected fun parse(response: Response, rawType: Type, vararg types: Type): Any? =
        Gson().fromJson(response.body!!.string(), TypeToken.getParameterized(rawType, *types).type)
}

/** The request answered through WireResponseParser as a [T]. */
inline fun <reified T : Any> RxHttp.toResponse(): Await<T> =
    toAwait(WireResponseParser<T>(object : TypeToken<T>() {}.type))

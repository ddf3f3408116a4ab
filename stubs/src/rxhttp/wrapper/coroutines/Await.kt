// Stand-in for RxHttp's rxhttp.wrapper.coroutines.Await: a request waiting to be run in a coroutine.
package rxhttp.wrapper.coroutines

interface Await<T> {
    suspend fun await(): T
}

/*
 * No-op UpFetchListenerImp: registering a listener is ignored and onProgress does nothing.
 */
package unnamed

import com.chad.library.adapter.base.listener.OnUpFetchListener
import com.chad.library.adapter.base.listener.UpFetchListenerImp

open class UpFetchListenerStub : UpFetchListenerImp {
    override fun setOnUpFetchListener(listener: OnUpFetchListener?) {}
    //空实现
    fun onProgress(progress: Int) {}
}

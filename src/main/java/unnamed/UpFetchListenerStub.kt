package unnamed

open class UpFetchListenerStub : UpFetchListenerOwner {
    /**
     * The listener is dropped here; subclasses must override to keep it.
     */
    override fun setOnUpFetchListener(listener: OnUpFetchListener?) {}
    //空实现
    fun onProgress(progress: Int) {}
}

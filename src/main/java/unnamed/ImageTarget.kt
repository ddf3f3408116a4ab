package unnamed

import android.graphics.drawable.Drawable
import androidx.annotation.MainThread

interface ImageTarget {

    /**
     * Called when the request starts.
     */
    @MainThread
    fun onStart(placeholder: Drawable)

    /**
     * Called if an error occurs while executing the request.
     */
    @MainThread
    fun onError(error: Drawable)

    /**
     * Called if the request completes successfully.
     */
    @MainThread
    fun onSuccess(result: Drawable)

}

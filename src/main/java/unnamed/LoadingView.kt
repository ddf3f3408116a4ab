package unnamed

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

/** The spinner on the server list's loading overlay: start() turns its image, stop() halts it. */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private val spin = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    fun start() {
        if (!spin.isStarted) spin.start()
    }

    fun stop() {
        spin.cancel()
        rotation = 0f
    }
}

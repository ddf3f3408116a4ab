/*
 * Carries one image load result: the Drawable, whether it was sampled, and the Coil DataSource it
 * came from. Equality and hashing both use all three fields, so two results are equal only when
 * every field matches. That keeps equal objects with equal hash codes.
 */
package unnamed

import android.graphics.drawable.Drawable
import coil.decode.DataSource

class DrawableResult(

    val drawable: Drawable,

    val isSampled: Boolean,

    val dataSource: DataSource
) : FetchOutcome() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DrawableResult) return false

        if (drawable != other.drawable) return false
        if (isSampled != other.isSampled) return false
        if (dataSource != other.dataSource) return false

        return true
    }

    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + isSampled.hashCode()
        result = 31 * result + dataSource.hashCode()
        return result
    }
}

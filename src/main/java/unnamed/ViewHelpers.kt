package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import coil.load
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelsavex.network.wire.util.FragmentViewBindingDelegate
import com.pelsavex.network.wire.util.clickDebounce
import com.pelsavex.network.wire.util.safeNavigate
import java.util.Locale

// View binding: every name below is the one FragmentViewBindingDelegate.
fun <T> Fragment.viewBinding(bind: (View) -> T) = FragmentViewBindingDelegate(this, bind)

fun <T> Fragment.viewBind(bind: (View) -> T) = FragmentViewBindingDelegate(this, bind)

fun <T> Fragment.fragmentViewBinding(bind: (View) -> T) = FragmentViewBindingDelegate(this, bind)

/** Binds a recycler row's item view. */
fun <T> BaseViewHolder.bindHolder(bind: (View) -> T): T = bind(itemView)

// Clicks: every name below is the one debounced click of util.clickDebounce.
fun View.throttleClick(action: () -> Unit) = clickDebounce(action = action)

fun View.clickThrottle(action: () -> Unit) = clickDebounce(action = action)

fun View.clickWithDelay(action: () -> Unit) = clickDebounce(action = action)

fun View.onClick(action: () -> Unit) = clickDebounce(action = action)

fun View.setOnThrottledClick(action: () -> Unit) = clickDebounce(action = action)

fun View.setOnDebounceClick(action: () -> Unit) = clickDebounce(action = action)

fun setOnClick(view: View, action: () -> Unit) = view.clickDebounce(action = action)

/** Both arguments given: this calls util.clickDebounce, never itself. */
fun View.clickDebounce(action: () -> Unit) = clickDebounce(500L, action)

// Visibility
fun View.show() {
    visibility = View.VISIBLE
}

fun View.visible() = show()

fun View.hide() {
    visibility = View.GONE
}

fun View.gone() = hide()

fun Fragment.toast(msg: String) {
    context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
}

fun Fragment.showError(msg: String) = toast(msg)

// Navigation: all go through util.safeNavigate.
fun navigate(navController: NavController, @IdRes resId: Int) = navController.safeNavigate(resId)

fun NavController.navigateTo(@IdRes resId: Int, args: Bundle? = null) = safeNavigate(resId, args)

fun navigateWithArgs(navController: NavController, @IdRes resId: Int, args: Bundle?) =
    navController.safeNavigate(resId, args)

fun pair(key: String, value: Any?): Pair<String, Any?> = key to value

/** Byte count as "value unit", e.g. 1536 -> "1.50 KB". */
fun formatBytes(bytes: Long): String {
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "$bytes ${units[0]}" else String.format(Locale.US, "%.2f %s", value, units[unit])
}

/** Shows the flag drawable "flag_<iso>" of a country code, or the plain placeholder flag. */
fun ImageView.loadCountryFlag(countryCode: String) {
    val name = "flag_" + countryCode.trim().lowercase(Locale.ROOT)
    val id = resources.getIdentifier(name, "drawable", context.packageName)
    load(if (id != 0) id else com.pelsavex.network.wire.R.drawable.flag_default)
}

fun ImageView.loadCountryIcon(countryCode: String) = loadCountryFlag(countryCode)

fun ImageView.loadImage(countryCode: String) = loadCountryFlag(countryCode)

@JvmName("loadCountryFlagInto")
fun loadCountryFlag(imageView: ImageView, countryCode: String) = imageView.loadCountryFlag(countryCode)

fun Context.getVersionName(): String = versionName

// Lists
object ListUtil {
    /** A new list with the same items, so observers get a list nobody else changes. */
    fun <T> copy(list: List<T>): List<T> = ArrayList(list)
}

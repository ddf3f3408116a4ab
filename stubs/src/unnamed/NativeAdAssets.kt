// Stand-ins for the Google Mobile Ads SDK's internal native-ad asset types that the project's own
// unnamed/NativeAd.java names: the ad sources it copies assets from, the wrapped views and the video
// controller. Not served here; only what NativeAd calls.
package unnamed

import android.os.Bundle
import android.os.IBinder

/** A wrapped platform object (a view, a drawable) as the SDK passes it around. */
class ObjectWrapper(val value: Any?)

object ObjectWrapperHelper {
    @JvmStatic
    fun unwrap(wrapper: ObjectWrapper): Any? = wrapper.value
}

class AdImage

class CustomAsset

class AdChoicesInfo

class VideoController

object VideoControllerStub {
    /** The controller a binder stands for, when it lives in this process; null otherwise. */
    @JvmStatic
    fun asInterface(binder: IBinder): VideoController? =
        binder.queryLocalInterface(VideoController::class.java.name) as? VideoController
}

/** The mediation side of a loaded ad. */
open class AdWrapper

class NativeAdWrapper(adWrapper: AdWrapper, unifiedAd: UnifiedAd?) : AdWrapper()

/** The assets both ad sources hold; NativeAd copies them. */
interface AdSource {
    val adWrapper: AdWrapper?
    val adImage: AdImage?
    val mediaView: ObjectWrapper?
    val headline: String?
    val images: List<*>?
    val body: String?
    val extras: Bundle?
    val callToAction: String?
    val callToActionView: ObjectWrapper?
    val icon: ObjectWrapper?
    val videoController: VideoController?
}

interface ContentAdSource : AdSource {
    val advertiser: String?
}

interface AppInstallAdSource : AdSource {
    val store: String?
    val price: String?
    val starRating: Double
}

interface UnifiedAd : AppInstallAdSource {
    val advertiser: String?
    val mediaAspectRatio: Float
}

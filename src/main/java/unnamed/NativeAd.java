/*
 * Holds the assets of one native ad, and nearly all accessors lock on the instance. The static
 * factories copy fields from a content-ad, app-install or unified source into a new instance and
 * tag it with type 1, 2 or 6. The asset-only paths and the unified path all go through create.
 * Plain string assets such as headline, body, price and advertiser sit in the assets map by key.
 * Views, images, video controllers and overlays have their own fields. destroy tears down the
 * three overlays and drops most references, but the ad-event listeners live in a separate events
 * object that it leaves alone.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import java.util.Collections;
import java.util.List;

public final class NativeAd {
    /**
     * Named custom assets. Through setCustomAsset, a null value removes the name instead of being
     * stored.
     */
    public final SimpleArrayMap<String, CustomAsset> customAssets = new SimpleArrayMap();
    /**
     * String assets keyed by headline, body, call_to_action, store, price and advertiser. A key
     * that was never set, or was set to null, reads back as null.
     */
    public final SimpleArrayMap<String, String> assets = new SimpleArrayMap();
    public AdImage adImage;
    public AdWrapper adWrapper;
    public View adChoicesView;
    public AdChoicesInfo adChoicesInfo;
    public View mediaView;
    /**
     * The first element of this list is what getFirstImage turns into a controller when it is an
     * IBinder.
     */
    public List images;
    public Bundle extras;
    public View callToActionView;
    public ObjectWrapper icon;
    /**
     * Defaults to 0.0. fromContentAd leaves it there, while fromContentAdAssets passes -1.0
     * through create.
     */
    public double starRating;
    /**
     * Filled only by fromContentAd and its setter. fromAppInstallAd and every path through create
     * put their controller in videoController.
     */
    public VideoController contentVideoController;
    public VideoController videoController;
    /**
     * Starts as an immutable empty list, not null. getImageList returns null only after
     * setImageList(null), and adding to this default list throws.
     */
    public List imageList = Collections.emptyList();
    /**
     * Null until setMediaFuture runs, and destroy leaves it in place.
     */
    @Nullable
    public AsyncResult mediaFuture;
    @Nullable
    public ObjectWrapper overlayIcon;
    public String customTemplateId;
    /**
     * 1 from fromContentAd, 2 from fromAppInstallAd and 6 from create. A bare new instance keeps
     * 0.
     */
    public int nativeAdType;
    /**
     * Only fromUnifiedAd supplies a source ratio. The content and app-install asset paths pass 0.
     */
    public float mediaAspectRatio;
    @Nullable
    public String mediationAdapterClassName;
    public AdOverlay overlayAd;
    public AdOverlay secondaryAd;
    @Nullable
    public AdOverlay videoOverlay;

    /**
     * Null-tolerant front for ObjectWrapperHelper.unwrap. Callers cast the result to View, so a
     * wrapper holding any other non-null object fails with ClassCastException at the call site.
     */
    public static Object unwrapObject(@Nullable final ObjectWrapper objectWrapper) {
        if (objectWrapper == null) {
            return null;
        }
        return ObjectWrapperHelper.unwrap(objectWrapper);
    }

    /**
     * Returns null when there is no ad wrapper, so unifiedAd is kept only alongside one. Every
     * factory except fromUnifiedAd passes null for it.
     */
    @Nullable
    public static NativeAdWrapper wrapAd(final AdWrapper adWrapper, @Nullable final UnifiedAd unifiedAd) {
        if (adWrapper == null) {
            return null;
        }
        return new NativeAdWrapper(adWrapper, unifiedAd);
    }

    /**
     * Uses create with store and price null, starRating -1.0 and aspect ratio 0. The source's
     * advertiser and video controller still pass through. A RemoteException is logged and yields
     * null.
     */
    @Nullable
    public static NativeAd fromContentAdAssets(final ContentAdSource source) {
        try {
            // keeps the checked catch valid
            if (false) {
                throw (RemoteException) null;
            }
            return create(wrapAd(source.getAdWrapper(), null), source.getAdImage(), (View)unwrapObject(source.getMediaView()), source.getHeadline(), source.getImages(), source.getBody(), source.getExtras(), source.getCallToAction(), (View)unwrapObject(source.getCallToActionView()), source.getIcon(), null, null, -1.0, source.getVideoController(), source.getAdvertiser(), 0f);
        }
        catch (RemoteException ex) {
            AdLogger.error("Failed to get native ad assets from content ad mapper", ex);
            return null;
        }
    }

    /**
     * Sets fields one by one instead of calling create. Store, price, starRating and
     * videoController therefore keep their defaults, and the source's controller lands in
     * contentVideoController.
     */
    @Nullable
    public static NativeAd fromContentAd(final ContentAdSource source) {
        try {
            // keeps the checked catch valid
            if (false) {
                throw (RemoteException) null;
            }
            final NativeAdWrapper wrapAd = wrapAd(source.getAdWrapper(), null);
            final AdImage adImage = source.getAdImage();
            final View view = (View)unwrapObject(source.getMediaView());
            final String headline = source.getHeadline();
            final List images = source.getImages();
            final String body = source.getBody();
            final Bundle extras = source.getExtras();
            final String callToAction = source.getCallToAction();
            final View view2 = (View)unwrapObject(source.getCallToActionView());
            final ObjectWrapper icon = source.getIcon();
            final String advertiser = source.getAdvertiser();
            final VideoController videoController = source.getVideoController();
            final NativeAd nativeAd = new NativeAd();
            nativeAd.nativeAdType = 1;
            nativeAd.adWrapper = wrapAd;
            nativeAd.adImage = adImage;
            nativeAd.mediaView = view;
            // When a source getter returns null, setAsset removes the key, so getHeadline later
            // returns null.
            nativeAd.setAsset("headline", headline);
            nativeAd.images = images;
            nativeAd.setAsset("body", body);
            nativeAd.extras = extras;
            nativeAd.setAsset("call_to_action", callToAction);
            nativeAd.callToActionView = view2;
            nativeAd.icon = icon;
            nativeAd.setAsset("advertiser", advertiser);
            nativeAd.contentVideoController = videoController;
            return nativeAd;
        }
        catch (RemoteException ex) {
            AdLogger.error("Failed to get native ad from content ad mapper", ex);
            return null;
        }
    }

    /**
     * Type-2 counterpart of fromContentAd. It adds store, price and starRating, leaves out
     * advertiser, and keeps the controller in videoController, not contentVideoController.
     */
    @Nullable
    public static NativeAd fromAppInstallAd(final AppInstallAdSource source) {
        try {
            // keeps the checked catch valid
            if (false) {
                throw (RemoteException) null;
            }
            final NativeAdWrapper wrapAd = wrapAd(source.getAdWrapper(), null);
            final AdImage adImage = source.getAdImage();
            final View view = (View)unwrapObject(source.getMediaView());
            final String headline = source.getHeadline();
            final List images = source.getImages();
            final String body = source.getBody();
            final Bundle extras = source.getExtras();
            final String callToAction = source.getCallToAction();
            final View view2 = (View)unwrapObject(source.getCallToActionView());
            final ObjectWrapper icon = source.getIcon();
            final String store = source.getStore();
            final String price = source.getPrice();
            final double starRating = source.getStarRating();
            final VideoController videoController = source.getVideoController();
            final NativeAd nativeAd = new NativeAd();
            nativeAd.nativeAdType = 2;
            nativeAd.adWrapper = wrapAd;
            nativeAd.adImage = adImage;
            nativeAd.mediaView = view;
            nativeAd.setAsset("headline", headline);
            nativeAd.images = images;
            nativeAd.setAsset("body", body);
            nativeAd.extras = extras;
            nativeAd.setAsset("call_to_action", callToAction);
            nativeAd.callToActionView = view2;
            nativeAd.icon = icon;
            nativeAd.setAsset("store", store);
            nativeAd.setAsset("price", price);
            nativeAd.starRating = starRating;
            nativeAd.videoController = videoController;
            return nativeAd;
        }
        catch (RemoteException ex) {
            AdLogger.error("Failed to get native ad from app install ad mapper", ex);
            return null;
        }
    }

    /**
     * Goes through create with advertiser null and aspect ratio 0, so no advertiser key is stored.
     */
    @Nullable
    public static NativeAd fromAppInstallAdAssets(final AppInstallAdSource source) {
        try {
            // keeps the checked catch valid
            if (false) {
                throw (RemoteException) null;
            }
            return create(wrapAd(source.getAdWrapper(), null), source.getAdImage(), (View)unwrapObject(source.getMediaView()), source.getHeadline(), source.getImages(), source.getBody(), source.getExtras(), source.getCallToAction(), (View)unwrapObject(source.getCallToActionView()), source.getIcon(), source.getStore(), source.getPrice(), source.getStarRating(), source.getVideoController(), null, 0f);
        }
        catch (RemoteException ex) {
            AdLogger.error("Failed to get native ad assets from app install ad mapper", ex);
            return null;
        }
    }

    /**
     * The only factory that hands the source itself to wrapAd and forwards every field, including
     * advertiser and the media aspect ratio.
     */
    @Nullable
    public static NativeAd fromUnifiedAd(final UnifiedAd unifiedAd) {
        try {
            // keeps the checked catch valid
            if (false) {
                throw (RemoteException) null;
            }
            return create(wrapAd(unifiedAd.getAdWrapper(), unifiedAd), unifiedAd.getAdImage(), (View)unwrapObject(unifiedAd.getMediaView()), unifiedAd.getHeadline(), unifiedAd.getImages(), unifiedAd.getBody(), unifiedAd.getExtras(), unifiedAd.getCallToAction(), (View)unwrapObject(unifiedAd.getCallToActionView()), unifiedAd.getIcon(), unifiedAd.getStore(), unifiedAd.getPrice(), unifiedAd.getStarRating(), unifiedAd.getVideoController(), unifiedAd.getAdvertiser(), unifiedAd.getMediaAspectRatio());
        }
        catch (RemoteException ex) {
            AdLogger.error("Failed to get native ad assets from unified ad mapper", ex);
            return null;
        }
    }

    /**
     * Always sets type 6. A null string leaves its key absent, and
     * contentVideoController is never set here.
     */
    public static NativeAd create(final AdWrapper adWrapper, final AdImage adImage, final View view, final String headline, final List list, final String body, final Bundle bundle, final String callToAction, final View callToActionView, final ObjectWrapper objectWrapper, final String store, final String price, final double starRating, final VideoController videoController, final String advertiser, final float mediaAspectRatio) {
        final NativeAd nativeAd = new NativeAd();
        nativeAd.nativeAdType = 6;
        nativeAd.adWrapper = adWrapper;
        nativeAd.adImage = adImage;
        nativeAd.mediaView = view;
        nativeAd.setAsset("headline", headline);
        nativeAd.images = list;
        nativeAd.setAsset("body", body);
        nativeAd.extras = bundle;
        nativeAd.setAsset("call_to_action", callToAction);
        nativeAd.callToActionView = callToActionView;
        nativeAd.icon = objectWrapper;
        // For fromContentAdAssets, store and price arrive as null, so both keys stay absent.
        nativeAd.setAsset("store", store);
        nativeAd.setAsset("price", price);
        nativeAd.starRating = starRating;
        nativeAd.videoController = videoController;
        nativeAd.setAsset("advertiser", advertiser);
        nativeAd.setMediaAspectRatio(mediaAspectRatio);
        return nativeAd;
    }

    /**
     * Destroys each non-null overlay before clearing its field, then nulls the views, wrapper,
     * image and media references and empties both asset maps. nativeAdType, starRating, imageList,
     * mediaFuture, adChoicesInfo, mediationAdapterClassName and mediaAspectRatio keep their
     * values.
     */
    public final synchronized void destroy() {
        if (overlayAd != null) {
            overlayAd.destroy();
            overlayAd = null;
        }
        if (secondaryAd != null) {
            secondaryAd.destroy();
            secondaryAd = null;
        }
        if (videoOverlay != null) {
            videoOverlay.destroy();
            videoOverlay = null;
        }
        overlayIcon = null;
        customAssets.clear();
        assets.clear();
        adWrapper = null;
        adImage = null;
        mediaView = null;
        images = null;
        extras = null;
        callToActionView = null;
        adChoicesView = null;
        icon = null;
        videoController = null;
        contentVideoController = null;
        customTemplateId = null;
    }

    /**
     * Returns the live map, not a copy, so later puts and removes, and the clear in destroy, show
     * through to anyone holding it.
     */
    public final synchronized SimpleArrayMap getCustomAssets() {
        return customAssets;
    }

    /**
     * A null asset removes the name, the same rule setAsset applies to strings.
     */
    public final synchronized void setCustomAsset(final String name, final CustomAsset customAsset) {
        if (customAsset == null) {
            customAssets.remove(name);
            return;
        }
        customAssets.put(name, customAsset);
    }

    @Nullable
    public final synchronized String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public final synchronized void setMediationAdapterClassName(@Nullable final String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public final synchronized List getImageList() {
        return imageList;
    }

    public final synchronized void setImageList(final List imageList) {
        this.imageList = imageList;
    }

    public final synchronized String getCustomTemplateId() {
        return customTemplateId;
    }

    public final synchronized void setCustomTemplateId(final String customTemplateId) {
        this.customTemplateId = customTemplateId;
    }

    public final synchronized int getNativeAdType() {
        return nativeAdType;
    }

    public final synchronized void setNativeAdType(final int nativeAdType) {
        this.nativeAdType = nativeAdType;
    }

    /**
     * Key lookup shared by the named string getters below. An absent key yields null.
     */
    public final synchronized String getAsset(final String key) {
        return assets.get(key);
    }

    public final synchronized String getBody() {
        return getAsset("body");
    }

    public final synchronized String getCallToAction() {
        return getAsset("call_to_action");
    }

    public final synchronized String getHeadline() {
        return getAsset("headline");
    }

    public final synchronized String getStore() {
        return getAsset("store");
    }

    public final synchronized String getPrice() {
        return getAsset("price");
    }

    public final synchronized double getStarRating() {
        return starRating;
    }

    public final synchronized String getAdvertiser() {
        return getAsset("advertiser");
    }

    public final synchronized ObjectWrapper getIcon() {
        return icon;
    }

    public final synchronized List getImages() {
        return images;
    }

    public final synchronized void setAdImage(final AdImage adImage) {
        this.adImage = adImage;
    }

    public final synchronized AdImage getAdImage() {
        return adImage;
    }

    /**
     * A null value removes the key, so getAsset returns null both for a key never set and for one
     * set to null.
     */
    public final synchronized void setAsset(final String key, final String value) {
        if (value == null) {
            assets.remove(key);
            return;
        }
        assets.put(key, value);
    }

    public final synchronized void setStarRating(final double starRating) {
        this.starRating = starRating;
    }

    /**
     * Creates and keeps an empty Bundle when none is set, so this getter never returns null. Even
     * after destroy, the next call yields a fresh empty Bundle.
     */
    public final synchronized Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public final synchronized VideoController getVideoController() {
        return videoController;
    }

    public final synchronized void setVideoController(final VideoController videoController) {
        this.videoController = videoController;
    }

    public final synchronized AdWrapper getAdWrapper() {
        return adWrapper;
    }

    public final synchronized void setAdWrapper(final AdWrapper adWrapper) {
        this.adWrapper = adWrapper;
    }

    /**
     * Same live map the named getters read. Changes made through it bypass setAsset's null-removal
     * rule.
     */
    public final synchronized SimpleArrayMap getStringAssets() {
        return assets;
    }

    @Nullable
    public final synchronized ObjectWrapper getOverlayIcon() {
        return overlayIcon;
    }

    public final synchronized void setOverlayIcon(final ObjectWrapper overlayIcon) {
        this.overlayIcon = overlayIcon;
    }

    public final synchronized void setImages(final List images) {
        this.images = images;
    }

    public final synchronized void setCallToActionView(final View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public final synchronized View getCallToActionView() {
        return callToActionView;
    }

    public final synchronized View getAdChoicesView() {
        return adChoicesView;
    }

    public final synchronized void setAdChoicesView(final View adChoicesView) {
        this.adChoicesView = adChoicesView;
    }

    public final synchronized float getMediaAspectRatio() {
        return mediaAspectRatio;
    }

    public final synchronized void setMediaAspectRatio(final float mediaAspectRatio) {
        this.mediaAspectRatio = mediaAspectRatio;
    }

    public final synchronized void setAdChoicesInfo(@Nullable final AdChoicesInfo adChoicesInfo) {
        this.adChoicesInfo = adChoicesInfo;
    }

    @Nullable
    public final synchronized AdChoicesInfo getAdChoicesInfo() {
        return adChoicesInfo;
    }

    @Nullable
    public final synchronized AdOverlay getVideoOverlay() {
        return videoOverlay;
    }

    public final synchronized void setVideoOverlay(final AdOverlay videoOverlay) {
        this.videoOverlay = videoOverlay;
    }

    public final synchronized View getMediaView() {
        return mediaView;
    }

    /**
     * Converts the first element of images into a VideoController through VideoControllerStub. For
     * [binder, x] it returns the interface for binder. For null, an empty list, or a first element
     * that is not an IBinder, it returns null.
     */
    @Nullable
    public final synchronized VideoController getFirstImage() {
        if (images != null && !images.isEmpty()) {
            final Object value = images.get(0);
            if (value instanceof IBinder) {
                return VideoControllerStub.asInterface((IBinder)value);
            }
        }
        return null;
    }

    @Nullable
    public final synchronized AsyncResult getMediaFuture() {
        return mediaFuture;
    }

    public final synchronized void setMediaFuture(final AsyncResult mediaFuture) {
        this.mediaFuture = mediaFuture;
    }

    public final synchronized VideoController getContentVideoController() {
        return contentVideoController;
    }

    public final synchronized void setContentVideoController(final VideoController contentVideoController) {
        this.contentVideoController = contentVideoController;
    }

    public final synchronized AdOverlay getSecondaryAd() {
        return secondaryAd;
    }

    public final synchronized void setSecondaryAd(final AdOverlay secondaryAd) {
        this.secondaryAd = secondaryAd;
    }

    /**
     * Locks the same instance as setSecondaryAd and destroy, so the check sees their completed
     * writes.
     */
    public final boolean hasSecondaryAd() {
        synchronized (this) {
            return secondaryAd != null;
        }
    }

    public final synchronized AdOverlay getOverlayAd() {
        return overlayAd;
    }

    public final synchronized void setOverlayAd(final AdOverlay overlayAd) {
        this.overlayAd = overlayAd;
    }

    /** The ads SDK's listeners of this ad (stubs/src/unnamed/NativeAdEvents.kt). */
    final NativeAdEvents events = new NativeAdEvents();

    /**
     * Not synchronized on this object. It writes straight into the events holder.
     */
    public final void setOnPaidEventListener(@Nullable final OnPaidEventListener onPaidEventListener) {
        events.paidListener = onPaidEventListener;
    }

    /**
     * Passes the call to events without taking this object's lock. performClick below does the
     * same.
     */
    public final void recordImpression() {
        events.recordImpression();
    }

    public final void performClick() {
        events.performClick();
    }
}

package unnamed;

import android.view.View;
import java.util.Map;

public final class NativeAdPolicyOverlayHandler implements EventHandler {
    public static final NativeAdPolicyOverlayHandler INSTANCE = new NativeAdPolicyOverlayHandler();

    @Override
    public final void handle(final Object o, final Map map) {
        // The object must be an AdOverlay, and the map is ignored.
        final AdOverlay overlay = (AdOverlay)o;
        AdLogger.info("Show native ad policy validator overlay.");
        overlay.getView().setVisibility(View.VISIBLE);
    }
}

/*
 * Singleton writer that stores 0 under the key native_version in the Bundle it receives.
 */
package unnamed;

import android.os.Bundle;

public final class NativeVersionWriter implements BundleWriter {
    public static final NativeVersionWriter INSTANCE = new NativeVersionWriter();

    @Override
    public final void write(final Object o) {
        ((Bundle)o).putInt("native_version", 0);
    }
}

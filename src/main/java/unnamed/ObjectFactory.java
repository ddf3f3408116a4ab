/*
 * Provider whose get builds a new ExecutorFactory around SharedExecutors.executor on each call.
 * Preconditions.checkNotNull throws if that executor is still null.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class ObjectFactory implements Provider {
    public final ExecutorHolder holder;

    public ObjectFactory(final ExecutorHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object get() {
        final TaskExecutor executor = SharedExecutors.executor;
        Preconditions.checkNotNull(executor);
        return new ExecutorFactory(executor);
    }
}

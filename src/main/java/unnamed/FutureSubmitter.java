/*
 * Keeps a pool and an interruptible flag. Each submit call builds a new SubmittedFuture that runs
 * the callable on the given executor with those two settings.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzfri;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class FutureSubmitter
{
    public final boolean interruptible;
    public final zzfri pool;
    
    public FutureSubmitter(final boolean interruptible, final zzfri pool, final FutureFactory futureFactory) {
        this.interruptible = interruptible;
        this.pool = pool;
    }
    
    public final AsyncResult submit(final Callable callable, final Executor executor) {
        return new com.google.android.gms.internal.ads.SubmittedFuture(this.pool, this.interruptible, executor, callable);
    }
}

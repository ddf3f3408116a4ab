/*
 * Supplies an async result by submitting a SupplierCallable, bound to this object, to the held
 * executor. Its type code is fixed at 55.
 */
package unnamed;

public final class FutureSupplier implements AsyncSupplier {
    public final TaskExecutor executor;

    public FutureSupplier(final TaskExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final AsyncResult get() {
        return executor.submit(new SupplierCallable(this));
    }

    @Override
    public final int getType() {
        return 55;
    }
}

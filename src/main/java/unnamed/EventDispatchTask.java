/*
 * Sends one measurement event with its app info through the service's current client, then
 * releases the connection. With no client, it logs a warning and drops the data. The omitEvent
 * flag sends the app info alone, with null in the event's place.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzaw;
import com.google.android.gms.measurement.internal.zzq;

public final class EventDispatchTask implements Runnable {
    public final MeasurementService service;
    public final zzq appInfo;
    public final boolean omitEvent;
    public final zzaw event;
    public final String label;
    
    public EventDispatchTask(final MeasurementService service, final boolean b, final zzq appInfo, final boolean omitEvent, final zzaw event, final String label) {
        this.service = service;
        this.appInfo = appInfo;
        this.omitEvent = omitEvent;
        this.event = event;
        this.label = label;
    }
    
    @Override
    public final void run() {
        final MeasurementService service = this.service;
        final MeasurementClient client = MeasurementService.getService(service);
        // A null client means failure: the data is dropped, and releaseConnection below is skipped
        // because of the early return.
        if (client == null) {
            service.context.getLogger().getWarningLogger().warn("Discarding data. Failed to send event to service");
            return;
        }
        // Runs only once a client exists, so a null appInfo throws NullPointerException here
        // instead of being dropped quietly.
        Preconditions.checkNotNull(this.appInfo);
        this.service.sendEvent(client, this.omitEvent ? null : this.event, this.appInfo);
        MeasurementService.releaseConnection(this.service);
    }
}

// Stand-in for the SDK's metrics: per log source, how many events were dropped for each reason.
package metrics;

import java.util.Map;

public final class ClientMetrics {
    public final Map<String, Map<Integer, Long>> droppedEvents;

    public ClientMetrics(final Map<String, Map<Integer, Long>> droppedEvents) {
        this.droppedEvents = droppedEvents;
    }
}

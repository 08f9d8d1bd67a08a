// Stand-in for the SDK's metrics: builds ClientMetrics.
package common;

import java.util.Map;

import metrics.ClientMetrics;

public final class MetricsBuilder {
    public final int kind;

    public MetricsBuilder(final int kind) {
        this.kind = kind;
    }

    public ClientMetrics build(final Map<String, Map<Integer, Long>> droppedEvents) {
        return new ClientMetrics(droppedEvents);
    }
}

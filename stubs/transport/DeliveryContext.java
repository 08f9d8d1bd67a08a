// Stand-in for the SDK's transport: where and how urgently events are delivered.
package transport;

public record DeliveryContext(String backendName, int priority) {
}

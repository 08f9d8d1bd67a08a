// Stand-in for the SDK's event store: one name and value attached to an event.
package store;

public record MetadataEntry(String name, String value) {
}

// Stand-in for the SDK's codec: the name of an event payload's encoding.
package codec;

public final class PayloadFormat {
    public final String name;

    public PayloadFormat(final String name) {
        this.name = name;
    }
}

// Stand-in for the SDK's encoder: a body that can't be encoded.
package encoding;

public final class EncodeException extends Exception {
    public EncodeException(final String message) {
        super(message);
    }
}

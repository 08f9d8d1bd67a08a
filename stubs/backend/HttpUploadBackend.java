// Stand-in for the SDK's HTTP upload backend: how requests are encoded and how long a reply may take.
package backend;

import encoding.JsonEncoder;

public final class HttpUploadBackend {
    public final JsonEncoder encoder;
    public final int readTimeout;

    public HttpUploadBackend(final JsonEncoder encoder, final int readTimeout) {
        this.encoder = encoder;
        this.readTimeout = readTimeout;
    }
}

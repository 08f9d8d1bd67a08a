// Stand-in for the SDK's HTTP upload backend: what is posted where.
package backend;

import java.net.URL;

public final class UploadRequest {
    public final URL url;
    public final String apiKey;
    public final Object body;

    public UploadRequest(final URL url, final String apiKey, final Object body) {
        this.url = url;
        this.apiKey = apiKey;
        this.body = body;
    }
}

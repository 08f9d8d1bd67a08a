// Stand-in for the SDK's HTTP upload backend: the status, a redirect and the wait before the next upload.
package backend;

import java.net.URL;

public final class UploadResponse {
    public final int code;
    public final URL redirect;
    public final long waitMillis;

    public UploadResponse(final int code, final URL redirect, final long waitMillis) {
        this.code = code;
        this.redirect = redirect;
        this.waitMillis = waitMillis;
    }
}

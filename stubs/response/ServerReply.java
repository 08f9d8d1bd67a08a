// Stand-in for the SDK's upload reply: the JSON object {"nextRequestWaitMillis": n}.
package response;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerReply {
    public final long waitMillis;

    public ServerReply(final long waitMillis) {
        this.waitMillis = waitMillis;
    }

    public static ServerReply parse(final BufferedReader reader) throws IOException {
        try {
            return new ServerReply(new JSONObject(reader.lines().collect(Collectors.joining("\n"))).optLong("nextRequestWaitMillis", 0L));
        } catch (JSONException ex) {
            throw new IOException("Bad reply", ex);
        }
    }
}

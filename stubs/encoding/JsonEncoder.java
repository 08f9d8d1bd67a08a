// Stand-in for the SDK's encoder: writes a request body as a JSON object or array.
package encoding;

import java.io.IOException;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonEncoder {
    /** Writes body (a map, collection, JSONObject or JSONArray) to writer and flushes it. */
    public void writeTo(final Object body, final Writer writer) throws EncodeException, IOException {
        final Object json = JSONObject.wrap(body);
        if (!(json instanceof JSONObject) && !(json instanceof JSONArray)) {
            throw new EncodeException("Not a JSON object or array: " + body);
        }
        writer.write(json.toString());
        writer.flush();
    }
}

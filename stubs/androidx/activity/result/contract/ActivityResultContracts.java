// Stand-in for androidx.activity.result.contract's ActivityResultContracts: the permission contract.
package androidx.activity.result.contract;

import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityResultContracts {
    public static final class RequestMultiplePermissions {
        /** Each permission asked for, granted or not; empty when the request was interrupted. */
        public Map<String, Boolean> parseResult(final String[] permissions, final int[] grantResults) {
            // This stub takes the raw arrays; androidx's parseResult takes a result code and an
            // Intent.
            final Map<String, Boolean> result = new LinkedHashMap<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            return result;
        }
    }
}

// Stand-in for androidx.activity's ComponentActivity (androidx is not served here): permission
// requests registered as result launchers.
package androidx.activity;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class ComponentActivity extends Activity {
    private final List<BiConsumer<String[], int[]>> permissionResults = new ArrayList<>();

    // Field initialisers call this before the activity is attached: it only records the callback,
    // and the launcher's request code is its place in the list.
    public final ActivityResultLauncher<String[]> registerForActivityResult(
            final ActivityResultContracts.RequestMultiplePermissions contract,
            final ActivityResultCallback<Map<String, Boolean>> callback) {
        final int requestCode = permissionResults.size();
        permissionResults.add((permissions, grants) -> callback.onActivityResult(contract.parseResult(permissions, grants)));
        return new ActivityResultLauncher<String[]>() {
            @Override
            public void launch(final String[] permissions) {
                requestPermissions(permissions, requestCode);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An unregistered request code throws IndexOutOfBoundsException in this stub; androidx
        // passes codes it did not issue on to the activity.
        permissionResults.get(requestCode).accept(permissions, grantResults);
    }
}

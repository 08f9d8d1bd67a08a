/*
 * Gives one private SharedPreferences file and an editor on it; building the editor reads
 * provider.value, so the file opens as soon as the object is built.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

class CustomPreferences(context: Context) {
    @JvmField val provider: Lazy<SharedPreferences> = lazy {
        context.getSharedPreferences("CustomPreferences", Context.MODE_PRIVATE)
    }
    @JvmField val editor: SharedPreferences.Editor = provider.value.edit()
}

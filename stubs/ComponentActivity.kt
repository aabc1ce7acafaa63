// Stand-in for androidx.activity.ComponentActivity (not served): an Activity that keeps its content.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    var content: (@Composable () -> Unit)? = null
}

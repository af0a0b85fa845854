/*
 * Stand-in for androidx.viewbinding's ViewBinding (AndroidX view binding runtime, served only by
 * Google's repository, not by Maven Central): the type that generated bindings implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

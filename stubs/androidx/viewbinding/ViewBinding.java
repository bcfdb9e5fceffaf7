// Stand-in for AndroidX's view binding runtime (androidx.viewbinding, not served by Maven
// Central): a binding hands out the root view of its layout.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

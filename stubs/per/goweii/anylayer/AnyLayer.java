// Stand-in for AnyLayer (per.goweii.anylayer), because the AnyLayer UI library is not served here.
// The two entry points the app calls: a dialog layer and a toast.
package per.goweii.anylayer;

import android.content.Context;

public final class AnyLayer {
    private AnyLayer() {
    }

    public static DialogLayer dialog(Context context) {
        return new DialogLayer(context);
    }

    public static ToastLayer toast(Context context) {
        return new ToastLayer(context);
    }
}

// Stand-in for AnyLayer's Layer (per.goweii.anylayer), because the AnyLayer UI library is not
// served here. The base type the app's listeners receive, and the two listener interfaces.
package per.goweii.anylayer;

import android.view.View;

public abstract class Layer {
    public abstract void dismiss();

    public interface OnClickListener {
        void onClick(Layer layer, View v);
    }

    public interface OnBackClickListener {
        void onBackClick(Layer layer);
    }
}

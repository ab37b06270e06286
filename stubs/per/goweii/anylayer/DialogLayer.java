// Stand-in for AnyLayer's DialogLayer (per.goweii.anylayer), because the AnyLayer UI library is not
// served here. Shows the content layout centred on a full-screen coloured background in an
// android.app.Dialog; click listeners are wired on the given ids; the back key calls the back listener.
package per.goweii.anylayer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class DialogLayer extends Layer {
    private final Context context;
    private final FrameLayout root;
    private View content;
    private boolean cancelableOnClickKeyBack;
    private boolean cancelableOnTouchOutside;
    private OnBackClickListener onBackClickListener;
    private Dialog dialog;

    DialogLayer(Context context) {
        this.context = context;
        root = new FrameLayout(context);
        root.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) dismiss();
        });
    }

    public DialogLayer contentView(int layoutRes) {
        content = LayoutInflater.from(context).inflate(layoutRes, root, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) lp.gravity = Gravity.CENTER;
        content.setClickable(true); // a touch on the content is not a touch outside
        root.addView(content);
        return this;
    }

    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnClickKeyBack = cancelable;
        return this;
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public DialogLayer backgroundColorRes(int colorRes) {
        root.setBackgroundColor(context.getColor(colorRes));
        return this;
    }

    public DialogLayer onBackClick(OnBackClickListener listener) {
        onBackClickListener = listener;
        return this;
    }

    public DialogLayer onClick(OnClickListener listener, int... viewIds) {
        for (int id : viewIds) {
            content.findViewById(id).setOnClickListener(v -> listener.onClick(this, v));
        }
        return this;
    }

    public void show() {
        // The layer lives in its own Dialog window, whereas AnyLayer attaches its layers to the
        // activity's decor view.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP && cancelableOnClickKeyBack) {
                if (onBackClickListener != null) onBackClickListener.onBackClick(this);
                else dismiss();
            }
            return true;
        });
        dialog.show();
    }

    @Override
    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}

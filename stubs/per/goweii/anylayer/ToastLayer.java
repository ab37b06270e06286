// Stand-in for AnyLayer's toast (per.goweii.anylayer), because the AnyLayer UI library is not
// served here. Shows the message as an android.widget.Toast.
package per.goweii.anylayer;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastLayer {
    private final Context context;
    private long duration;
    private int marginBottom;
    private int message;

    ToastLayer(Context context) {
        this.context = context;
    }

    public ToastLayer duration(long millis) {
        duration = millis;
        return this;
    }

    public ToastLayer marginBottom(int px) {
        marginBottom = px;
        return this;
    }

    public ToastLayer message(int stringRes) {
        message = stringRes;
        return this;
    }

    public void show() {
        Toast toast = Toast.makeText(context, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, marginBottom);
        toast.show();
    }
}

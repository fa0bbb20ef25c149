package one.widebox.wbinventory.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * Small busy indicator shown while a request runs. It cannot be cancelled by the user; the
 * activity dismisses it when the reply arrives.
 */
public class MyProgressDialog {

    private final Context context;
    private final Dialog dialog;

    public MyProgressDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show() {
        // A finishing activity has no window left to attach the dialog to.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

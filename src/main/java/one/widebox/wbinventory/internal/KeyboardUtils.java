package one.widebox.wbinventory.internal;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void openKeyBoard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // flags 0: an explicit request, made because the user tapped the field
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * For fields kept unfocusable until tapped: lets the field take focus, then opens the keyboard.
     */
    public static void setFocusableAndShowKeyboard(EditText editText, Context context) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        openKeyBoard(editText, context);
    }
}

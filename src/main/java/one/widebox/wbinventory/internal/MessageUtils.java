/*
 * Maps a reply code to display text: the success and fail codes get their own strings, codes in
 * ERROR_CODES get the network-error text with the code appended, and null or any other code gets
 * the fail text.
 */
package one.widebox.wbinventory.internal;

import android.content.Context;

import one.widebox.wbinventory.R;

/**
 * Texts for reply codes that BaseActivity's handler does not map itself.
 */
public class MessageUtils {

    public static String get(Context context, Integer code) {
        if (code == null) {
            return context.getString(R.string.info_oper_fail);
        }
        if (code == ApplicationConstants.INFO_OPER_SUCCESS) {
            return context.getString(R.string.info_oper_success);
        }
        if (code == ApplicationConstants.INFO_OPER_FAIL) {
            return context.getString(R.string.info_oper_fail);
        }
        // For example, a code of 500 found in ERROR_CODES gives the network-error text followed by
        // " (500)".
        if (ApplicationConstants.ERROR_CODES.contains(code)) {
            return context.getString(R.string.general_network_errors) + " (" + code + ")";
        }
        // Unknown codes keep the number in the text, so it can still be read from the screen.
        return context.getString(R.string.info_oper_fail) + " (" + code + ")";
    }
}

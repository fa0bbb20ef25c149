/*
 * Builds a confirm dialog as a DialogFragment. showConfirmDialog puts the title and message into
 * the fragment's arguments, hands the listeners and the touch-outside flag straight to its fields,
 * and adds it under CONFIRM_DIALOG_TAG. The fragment builds an AlertDialog whose two buttons share
 * one click listener that passes the button code on. onCancel passes back-key and outside-tap
 * cancels to the optional cancel listener. Removing any fragment already under the tag in the same
 * transaction keeps one confirm dialog per FragmentManager.
 */
package one.widebox.wbinventory.internal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.components.IDialogResultListener;

public class DialogFragmentHelper {

    /**
     * Fragment tag of the confirm dialog.
     */
    public static final String CONFIRM_DIALOG_TAG = "confirm_dialog";

    /**
     * Argument keys; arguments are kept when the fragment is recreated, so the title and message
     * return even though the listener fields do not.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Shows a confirm/cancel dialog; the listener receives DialogInterface.BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. An earlier confirm dialog still showing is replaced.
     */
    public static void showConfirmDialog(String title, FragmentManager fragmentManager, String message,
                                         IDialogResultListener<Integer> listener, boolean cancelable,
                                         boolean cancelableOnTouchOutside,
                                         DialogInterface.OnCancelListener onCancelListener) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        fragment.cancelableOnTouchOutside = cancelableOnTouchOutside;
        fragment.listener = listener;
        fragment.onCancelListener = onCancelListener;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment old = fragmentManager.findFragmentByTag(CONFIRM_DIALOG_TAG);
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(fragment, CONFIRM_DIALOG_TAG);
        // Replies may arrive while the activity is stopped; its saved fragments are dropped anyway
        // (BaseActivity.clearFragmentsTag), so losing this state is harmless.
        transaction.commitAllowingStateLoss();
    }

    public static class ConfirmDialogFragment extends DialogFragment {

        // Callbacks cannot go into the arguments; they are lost if the fragment is recreated.
        private IDialogResultListener<Integer> listener;
        private DialogInterface.OnCancelListener onCancelListener;
        /**
         * Plain field with a default of false, so a recreated fragment does not cancel on outside
         * taps.
         */
        private boolean cancelableOnTouchOutside;

        public ConfirmDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Falls back to an empty Bundle when no arguments were set, which leaves the dialog
            // with a null title and message.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Null after recreation; a click then only closes the dialog.
                    if (listener != null) {
                        listener.onDataResult(which);
                    }
                }
            };
            // requireContext throws IllegalStateException if the fragment is not attached when the
            // dialog is built.
            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setTitle(args.getString(ARG_TITLE))
                    .setMessage(args.getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.general_confirm, onClick)
                    .setNegativeButton(R.string.general_cancel, onClick)
                    .create();
            // Set on the built dialog, because the flag comes from a field and not from the
            // builder.
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Button clicks dismiss the dialog rather than cancel it, so only the back key or an
            // outside tap reaches this method.
            super.onCancel(dialog);
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialog);
            }
        }
    }
}

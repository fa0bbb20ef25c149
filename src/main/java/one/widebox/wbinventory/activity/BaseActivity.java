/*
 * Gives the app's activities a shared base. A Handler turns request result codes into subclass
 * callbacks, toasts or a confirm dialog. A progress dialog is shown before a request and is
 * dismissed when its result message arrives. Saved fragment state is stripped from the bundle on
 * save and on restore whenever clearFragmentsTag returns true, and the progress dialog is dropped
 * on stop, on destroy and on back so that it is rebuilt on its next use.
 */
package one.widebox.wbinventory.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.components.AppManager;
import one.widebox.wbinventory.components.IDialogResultListener;
import one.widebox.wbinventory.components.MyProgressDialog;
import one.widebox.wbinventory.components.PermissionsManagerCompat;
import one.widebox.wbinventory.internal.ApplicationConstants;
import one.widebox.wbinventory.internal.DialogFragmentHelper;
import one.widebox.wbinventory.internal.MessageUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Bundle key under which the support library keeps fragment state; removing it stops fragments
     * from being rebuilt from a saved bundle.
     */
    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";

    /**
     * Receives msg.obj through String.valueOf, so a message with a null obj arrives as the text
     * "null" rather than as null.
     */
    protected abstract void onSuccessFromRequest(String data);

    /**
     * Called with no payload when the code is REQUEST_SUCCESSFUL_FAILURE.
     */
    protected abstract void onAdditionalFromRequest();

    /**
     * Replaced on every permissionVerification call and null until the first one.
     */
    protected PermissionsManagerCompat mPermissionsManagerCompat;

    /**
     * Set in onCreate, nulled in onStop, onDestroy and on back, and rebuilt lazily by
     * showProgressDialog.
     */
    private MyProgressDialog myProgressDialog;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, normally the main thread, which lets handleMessage show toasts and
     * dialogs.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch for every code, so the spinner ends whatever the outcome.
            dismissProgressDialog();
            switch (msg.what) {
                case ApplicationConstants.REQUEST_SUCCESSFUL_CODE:
                    onSuccessFromRequest(String.valueOf(msg.obj));
                    break;
                case ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE:
                    onAdditionalFromRequest();
                    break;
                case ApplicationConstants.REQUEST_TIME_OUT:
                    showToast(R.string.app_400);
                    break;
                case ApplicationConstants.REQUEST_401:
                    showToast(R.string.app_401);
                    break;
                case ApplicationConstants.REQUEST_403:
                    showToast(R.string.app_403);
                    break;
                case ApplicationConstants.REQUEST_404:
                    showToast(R.string.app_404);
                    break;
                case ApplicationConstants.COMPANY_NO:
                    showToast(R.string.app_1000);
                    break;
                case ApplicationConstants.HTTP_4002:
                    showToast(R.string.app_4002);
                    break;
                case ApplicationConstants.SERVICE_ERROR:
                    showToast(R.string.app_6001);
                    break;
                case 7001:
                    showToast(R.string.app_7001);
                    break;
                case ApplicationConstants.TOKEN_INVALID:
                    // Token and staff-invalid codes show a confirm dialog instead of a toast.
                    showConfirmDialogAndBackToLogin(getString(R.string.general_confirm), getString(R.string.app_5003));
                    break;
                case ApplicationConstants.COMPANY_STAFF_INVALID:
                    showConfirmDialogAndBackToLogin(getString(R.string.general_confirm), getString(R.string.app_5004));
                    break;
                case ApplicationConstants.COMPANY_ACTIVE_NO:
                    showToast(R.string.service_active);
                    break;
                case ApplicationConstants.LOGIN_ERROR:
                    showToast(R.string.app_9001);
                    break;
                case ApplicationConstants.DISABLED:
                    showToast(R.string.app_9002);
                    break;
                case ApplicationConstants.PERMISSION_DENIED:
                    showToast(R.string.app_9003);
                    break;
                case ApplicationConstants.PASS_INCORRECT:
                    showToast(R.string.app_9004);
                    break;
                default:
                    // Any code not listed here is turned into text by MessageUtils and shown as a
                    // long toast.
                    showToastByCode(msg.what);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragment state is removed before super.onCreate because super restores fragments from
        // the bundle it is passed.
        if (savedInstanceState != null) {
            if (clearFragmentsTag()) {
                savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
            }
        }
        super.onCreate(savedInstanceState);
        myProgressDialog = new MyProgressDialog(this);
    }

    public void showProgressDialog() {
        // Rebuilt here because onStop and the back key null the field while the activity can still
        // come back to the front.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this);
        }
        myProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    public void permissionVerification(String[] permissions) {
        // A new manager on each call, so permissions set by an earlier call do not carry over.
        mPermissionsManagerCompat = new PermissionsManagerCompat(this);
        mPermissionsManagerCompat.setPermissions(permissions);
        mPermissionsManagerCompat.requestPermission();
    }

    private void showToastByCode(Integer code) {
        Toast.makeText(this, MessageUtils.get(this, code), Toast.LENGTH_LONG).show();
    }

    public void showToast(Integer key) {
        Toast.makeText(this, getString(key), Toast.LENGTH_LONG).show();
    }

    public void showToastAndBackToLogin(Integer key) {
        Toast.makeText(this, getString(key), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Removed after super has written the bundle, so the state that is kept has no fragment
        // entry.
        if (outState != null) {
            if (clearFragmentsTag()) {
                outState.remove(BUNDLE_FRAGMENTS_KEY);
            }
        }
    }

    @Override
    protected void onStop() {
        // Dismissed and dropped so the dialog does not outlive the visible window; the next
        // showProgressDialog creates a fresh one.
        dismissProgressDialog();
        myProgressDialog = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        myProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity through AppManager and returns false without calling super, so
        // the key is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissProgressDialog();
            myProgressDialog = null;
            AppManager.getAppManager().finishActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断是否需要清理Fragment的缓存
     */
    protected boolean clearFragmentsTag() {
        // Subclasses can return false to keep fragment state across recreation; the default strips
        // it on both save and restore.
        return true;
    }

    protected void showConfirmDialogAndBackToLogin(String resultStr, String message) {
        DialogFragmentHelper.showConfirmDialog(resultStr,
                getSupportFragmentManager(),
                message,
                new IDialogResultListener<Integer>() {
                    @Override
                    public void onDataResult(Integer result) {

                    }
                },
                false,
                false, null);
    }
}

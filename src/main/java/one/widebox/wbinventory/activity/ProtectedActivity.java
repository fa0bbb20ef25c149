/*
 * Base for screens that share one toolbar layout: it looks up the toolbar's title, left back
 * image, right text and right image by id, then offers helpers that toggle the right-hand views.
 * Every initToolbar overload funnels into the eight-argument version, passing null for the parts
 * it does not use. The view fields are only set by initToolbar, so it must run after a layout
 * holding those ids is set and before any helper; until then the fields are null. The helpers
 * apply their changes through View.post, so they may be called from a worker thread and still
 * touch views on the UI thread. updateTextColor links an EditText to the right text view, enabling
 * and recoloring it only while the input is non-empty and differs from a given name.
 */
package one.widebox.wbinventory.activity;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.components.AppManager;

public abstract class ProtectedActivity extends BaseActivity {


    /**
     * Each reference is null until initToolbar runs, and stays null if the current layout lacks
     * that id.
     */
    Toolbar toolbar;
    ImageView ivBack;
    TextView tvRight;
    TextView tvTitle;
    LinearLayout leftRegion;
    LinearLayout rightRegion;
    ImageView menuImage;
    ImageView ivLanguage;
    protected void initToolbar(String title) {

        // left is false, so the back image keeps its layout visibility, yet the default close
        // handler is still attached.
        initToolbar(title, false, null, null,null,null,null,null);
    }

    protected void initToolbar(String title, View.OnClickListener leftOnClickListener) {

        // left is true and no left drawable is given, so the back image shows the default back
        // drawable.
        initToolbar(title, true, leftOnClickListener, null,null,null,null,null);
    }

    protected void initToolbar(String title, Boolean left, View.OnClickListener leftOnClickListener, String rightText,View.OnClickListener rightOnClickListener) {

        initToolbar(title, left, leftOnClickListener, rightText,null,null,rightOnClickListener,null);
    }

    /**
     * The activity is only checked for non-null; it makes the menu image appear next to the right
     * text.
     */
    protected void initToolbar(String title, Boolean left, View.OnClickListener leftOnClickListener, String rightText, Activity activity) {

        initToolbar(title, left, leftOnClickListener, rightText,null,null,null,activity);
    }

    protected void initToolbar(String title, Boolean left, View.OnClickListener leftOnClickListener, Integer rDrawableInt,View.OnClickListener onClickListener) {

        initToolbar(title, left, leftOnClickListener, null,null,rDrawableInt,onClickListener,null);
    }

    /**
     * rightText is null here, so the menu-image branch never runs and the activity argument has no
     * visible effect.
     */
    protected void initToolbar(String title, Boolean left, View.OnClickListener leftOnClickListener, Integer rDrawableInt, Activity activity) {

        initToolbar(title, left, leftOnClickListener, null,null,rDrawableInt,null,activity);
    }
    /**
     * A null argument means that part of the toolbar keeps whatever the layout defines.
     */
    protected void initToolbar(String title, Boolean left, View.OnClickListener leftOnClickListener, String rightText, Integer lDrawableInt ,Integer rDrawableInt, View.OnClickListener rightOnClickListener, Activity activity) {

        toolbar = findViewById(R.id.toolbar_head);
        ivBack = findViewById(R.id.backImage);

        tvTitle = findViewById(R.id.tvTitle);
        tvRight = findViewById(R.id.tvRight);
        menuImage = findViewById(R.id.menuImage);
        ivLanguage = findViewById(R.id.languageImage);

        leftRegion = findViewById(R.id.leftRegion);
        rightRegion = findViewById(R.id.rightRegion);

        //set back
        if ((ivBack != null) && left) {

            ivBack.setVisibility(View.VISIBLE);
            if(lDrawableInt == null){
                ivBack.setImageResource(R.drawable.back);
            }else{
                ivBack.setImageResource(lDrawableInt);
            }
        }
        // Without a caller listener, tapping the back image asks AppManager to finish the
        // activity.
        if (leftOnClickListener == null) {
            //set default backevent
            ivBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //关闭当前页面
                    AppManager.getAppManager().finishActivity();
                }
            });
        } else {
            ivBack.setOnClickListener(leftOnClickListener);
        }


        if (tvTitle != null) {

            tvTitle.setText(title);
        }else{
            tvTitle.setVisibility(View.GONE);
        }

        if ((tvRight != null) && (rightText != null)) {

            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(rightText);
            if(activity != null){
                menuImage.setVisibility(View.VISIBLE);
            }
        }
        // A right drawable replaces the right text. For example, with rightText set and
        // rDrawableInt given, the text is shown above and then hidden here, so only the image
        // remains visible.
        if((ivLanguage != null)&&(rDrawableInt != null)){
            ivLanguage.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.GONE);
            ivLanguage.setImageResource(rDrawableInt);
        }

        // The right listener is attached only to the text view; this method gives the right image
        // no listener.
        if (rightOnClickListener != null) {
            tvRight.setOnClickListener(rightOnClickListener);
        }

    }
    public void setTextColor(final int color){
        // Posting queues the change on the view's UI thread instead of applying it immediately.
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setTextColor(color);
            }
        });
    }
    public void updateImageUIVISIBLE(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setVisibility(View.VISIBLE);
            }
        });
    }
    public void updateImageUIINVISIBLE(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setVisibility(View.INVISIBLE);
            }
        });
    }
    public void updateImageOnClickTrue(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {ivLanguage.setClickable(true);
            }
        });
    }
    public void updateImageOnClickFalse(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {ivLanguage.setClickable(false);
            }
        });
    }
    public void updateTextUIVISIBLE(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setVisibility(View.VISIBLE);
            }
        });
    }
    public void updateTextUIINVISIBLE(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setVisibility(View.INVISIBLE);
            }
        });
    }
    public void updateTextOnClickTrue(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {tvRight.setClickable(true);
            }
        });
    }
    public void updateTextOnClickFalse(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {tvRight.setClickable(false);
            }
        });
    }
    /**
     * The text view starts unclickable, and every edit re-checks it; changeColor and currentColor
     * are color resource ids. With userName "tom", typing "tom" or clearing the field disables it
     * in currentColor, while "tomx" enables it in changeColor.
     */
    public void updateTextColor(EditText editText,final String userName,final int changeColor,final int currentColor){
        updateTextOnClickFalse();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Empty input counts as unchanged, so clearing the field can't enable the action.
                if (!str.equals(userName)&&str.length()!=0) {
                    updateTextOnClickTrue();
                    setTextColor(getResources().getColor(changeColor));

                }else{
                    updateTextOnClickFalse();
                    setTextColor(getResources().getColor(currentColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}

/*
 * Shows an AlertDialog whose NumberPicker lists every stored location code, then reports the
 * outcome to the host Context through its confirm and cancel callbacks. The constructor loads all
 * locations once into two parallel arrays of ids and codes. showWarehousePickerDialog builds the
 * picker and then the dialog. The picker's listener tracks selectedIndex, and the confirm button
 * copies the id and code at that index into locationId and location before calling
 * dialogConfirmListener. Read getLocation and getLocationId from that callback or later.
 */
package one.widebox.wbinventory.components;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import one.widebox.wbinventory.R;
import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.entities.Location;

/**
 * Picker dialog. The host Context must implement WarehousePickerDialogInterface, because the
 * constructor casts it. Only the location picker is opened here, through mTag 3.
 */
public class WarehousePickerDialog {

    private Context mContext;
    private int mTag = 0;
    private int save_numberPicker = 0;
    /**
     * Shared by the change listener and the confirm button. It is kept across shows, so reopening
     * the dialog starts on the previous choice, such as index 2 after confirming the third code.
     */
    private int selectedIndex = 0;

    private String mNumberData[] = {"AM","PM"};
    /**
     * Parallel arrays filled by the constructor: index i in both refers to the same Location, in
     * the order listLocation returns them.
     */
    private Long locationIds[]=new Long[0];
    private String locationCodes[]=new String[0];

    private Long locationId;
    private String location;
    private int mYear, mMonth, mDay;
    private DatePicker mDatePicker;
    private AlertDialog.Builder mAlertDialog;
    private NumberPicker numberPicker;
    private WarehousePickerDialogInterface warehousePickerDialogInterface;

    /**
     * 选择仓库后的接口事件
     */
    public interface WarehousePickerDialogInterface {
        void dialogConfirmListener();

        void dialogCancelListener();
    }

    public WarehousePickerDialog(Context context) {
        this.mContext = context;
        // Throws ClassCastException if the context does not implement WarehousePickerDialogInterface.
        this.warehousePickerDialogInterface = (WarehousePickerDialogInterface) mContext;

        // Read once here, so locations stored later appear only in a dialog object built
        // afterwards.
        List<Location> locations= DaoManager.getLocationHelper().listLocation();
        int length=locations.size();
        locationIds=new Long[length];
        locationCodes=new String[length];
        for(int i=0;i<length;i++){
            locationIds[i]=locations.get(i).getId();
            locationCodes[i]=locations.get(i).getCode();
        }

    }

    /**
     * NumberPicker
     */
    private View initLocationNumberPicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.number_picker, null);
        numberPicker = view.findViewById(R.id.number_picker);
        //使用数组形式操作
        numberPicker.setDisplayedValues(locationCodes);
        numberPicker.setMinValue(0);
        // With three codes the range is 0 to 2, matching the array indices that the confirm button
        // reads.
        numberPicker.setMaxValue(locationCodes.length - 1);
        numberPicker.setValue(selectedIndex);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the index is kept; the id and code are looked up from it when confirm is
                // pressed.
                selectedIndex = newVal;

            }
        });

        //阻止NumberPicker的子控件获取焦点
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //调整NumberPicker的宽度
        resizeNumberPicker(numberPicker);
        return view;
    }

    /**
     * 初始化弹出框，设置必须条件
     *
     * @param view 在这里是初始化的自定义View
     */
    private void initDialog(View view) {
        //对话框上的"确定"按钮
        mAlertDialog.setPositiveButton(mContext.getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mTag == 1) {

                } else if (mTag == 2) {
                    getDatePickerValue();
                } else if (mTag == 3) {
                    // One index reads both arrays, so the id and code belong to the same Location.
                    locationId = locationIds[selectedIndex];
                    location = locationCodes[selectedIndex];
                }
                // Called after the fields are set, so getLocation and getLocationId inside this
                // callback already return the new choice.
                warehousePickerDialogInterface.dialogConfirmListener();
                dialog.dismiss();
            }
        });

        //对话框上的"取消"按钮
        mAlertDialog.setNegativeButton(mContext.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                warehousePickerDialogInterface.dialogCancelListener();
                dialog.dismiss();
            }
        });
        // Back presses and outside taps don't close it, so the dialog ends through one of its two
        // buttons.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setView(view);
    }

    public void showWarehousePickerDialog() {
        // With no locations stored there is nothing to pick, and the picker can't hold an empty
        // range.
        if (locationCodes.length == 0) {
            return;
        }
        mTag = 3;
        View view = initLocationNumberPicker();
        TextView textView = new TextView(mContext);
        textView.setText(mContext.getString(R.string.general_select));
        textView.setPadding(30, 30, 30, 15);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);

        // A new builder each time. It must exist before initDialog runs, because initDialog
        // attaches the buttons and the view to whatever builder this field holds.
        mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setCustomTitle(textView);
        initDialog(view);
        mAlertDialog.show();
    }


    /**
     * 调整NumberPicker的宽度
     */
    private void resizeNumberPicker(NumberPicker np) {
        // Width is a fixed 280 pixels; height follows the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(280, ViewGroup.LayoutParams.WRAP_CONTENT);
        np.setLayoutParams(params);
    }



    /**
     * 调整TimePicker中所有NumberPicker的宽度
     */
    private void resizePicker(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /**
     * 获取TimePicker中的所有NumberPicker控件
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            // Depth-first over direct children: NumberPickers are collected, and the first nested
            // LinearLayout that yields any picker returns its list at once, dropping pickers
            // gathered so far at this level.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                }
                else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup)child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }



    /**
     * 返回NumberPicker值
     */
    public String getLocation() {
        // Null until a confirm after showWarehousePickerDialog has set it.
        return location;
    }
    public Long getLocationId(){
        return locationId;
    }

    /**
     * 获取year，month，day
     */
    private void getDatePickerValue() {
        mYear = mDatePicker.getYear();
        mMonth = mDatePicker.getMonth();
        mDay = mDatePicker.getDayOfMonth();
    }

}

/*
 * Base screen that subclasses share. On create it runs xUtils injection, it plays slide animations
 * when moving to another screen and when going back, and it can hide the soft keyboard. It also
 * keeps a single static loading dialog for every activity, so showing it from one screen replaces
 * whatever another screen showed. onDestroy releases that dialog only when the closing screen owns
 * it.
 */
package com.jx.travel_agency.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jx.travel_agency.R;

import org.xutils.x;

public class BaseActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so xUtils binds the annotated views and handlers of the
        // concrete subclass; any subclass that calls super.onCreate gets this.
        x.view().inject(this);

    }


    /**
     * overridePendingTransition has to come right after startActivity, because Android applies it
     * to the activity change just requested; the Intent overload below lets callers add extras
     * first.
     */
    public void goToOtherClass(Class<?> cla){
        Intent intent = new Intent(this,cla);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    public void goToOtherClass(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    //键盘点击事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isValueChange=false;

        switch ( keyCode)
        {
            case  KeyEvent.KEYCODE_BACK:
                //在实现具体逻辑之前，先将变量赋true，表明按键事件已经处理
                isValueChange=  true ;
                //功能实现函数
                finish();
                // Called after finish() so this exit animation replaces the default one for the
                // closing screen.
                overridePendingTransition(R.anim.exit_right_in,R.anim.exit_right_out);
                break ;
            default :
                //其他按键交给父类处理
                isValueChange=  super.onKeyDown( keyCode, event);
                break ;
        }

        // true marks the back press as consumed here; for other keys the framework's own result is
        // passed through.
        return isValueChange;
    }

    /**
     * When no view has focus, getCurrentFocus() returns null, the probe below throws, and the
     * method returns without touching the keyboard.
     */
    public void disMissKeyBorad(){
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                getCurrentFocus().getWindowToken();
            }catch (NullPointerException e){
                return;
            }
            imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    0);



        }catch (Exception e){

        }

    }
    /**
     * One shared dialog for all screens. Each show first closes the one before it, and a screen's
     * dialog is released when that screen is destroyed.
     */
    private static Dialog mWaitingDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The owner check stops a closing screen from dismissing a dialog that a later screen has
        // since put in the static field.
        if (mWaitingDialog != null && mWaitingDialog.getOwnerActivity() == this) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    /**
     * 加载loading
     * @param content 提示文本
     */
    public static void showWaittingDialog(String content, Activity activity) {

        // Closes any dialog still showing, from this screen or another, before the static field is
        // overwritten.
        dissmissWaittingDialog();
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        // Recording the owner is what lets that activity's onDestroy find and release this dialog.
        mWaitingDialog.setOwnerActivity(activity);
        mWaitingDialog.setContentView(R.layout.dialog_loading);

        Window window = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay();
        lp.gravity = Gravity.CENTER;
        // The dialog takes 80% of the screen width: a display 1080 pixels wide gives 864, and the
        // cast drops any fraction.
        lp.width = (int) (d.getWidth() * 0.8);

        window.setAttributes(lp);

        mWaitingDialog.setCanceledOnTouchOutside(false);
        TextView tv =window.findViewById(R.id.dialog_content);

        tv.setText(content);
        mWaitingDialog.setCancelable(true);
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }


    /**

     * 移除loading等待框
     */
    public static void dissmissWaittingDialog() {
        // Does nothing when no dialog was created or it is already closed; the field keeps its
        // reference until the owner's onDestroy clears it.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}

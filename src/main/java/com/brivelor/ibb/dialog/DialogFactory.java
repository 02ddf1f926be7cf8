/*
 * Builds preconfigured Android dialogs and returns them unshown, so each caller decides when to
 * call show(). Several dialogs share the bg_dialog style, and some overloads wrap a simpler
 * factory method to add a text or a dismiss listener. The update-offer dialog can start
 * UpdateAppService with a download URL, and it saves a per-user checkbox preference when it
 * closes. The server-config dialog writes the entered values into Config's static fields and then
 * calls Config.reload().
 */
package com.brivelor.ibb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.service.UpdateAppService;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.AppTools;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

/**创建所有dialog
 * 创建的dialog都是通用的,可以从这里获取来显示,也可以直接使用这些方法来获取dialog对象
 *
 */
public class DialogFactory {
    /*
    显示加载提示框
     */
    public static Dialog createDialogForLoadingSameStyle(Context context){

        // The loading dialog closes with the back key but not with a tap outside it, so a stray
        // touch cannot hide an operation that is still running.
        final Dialog dialog = new Dialog(context, R.style.bg_dialog);
        dialog.setContentView(R.layout.bg_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }
    /*
    系统提示
     */
    public static Dialog createDialogForSleepReportAlert(Context context,String title,String content){

        final Dialog dialog = new Dialog(context, R.style.bg_dialog);
        dialog.setContentView(R.layout.sleepreport_alert);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        TextView tv;
        tv = (TextView) dialog.findViewById(R.id.slp_report_alert_title);
        tv.setText(title);
        tv = (TextView) dialog.findViewById(R.id.slp_report_alert_content);
        tv.setText(content);
        dialog.findViewById(R.id.slp_report_alert_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
    /*
    系统提示,需要传入一个监听器
     */
    public static Dialog createDialogForSleepReportAlert(Context context,String title,String content,DialogInterface.OnDismissListener dismissListener){

        // Delegating keeps the exit button's dismiss() handler, so a tap on that button also
        // triggers the listener passed in here.
        final Dialog dialog =  createDialogForSleepReportAlert(context,title,content);
        dialog.setOnDismissListener(dismissListener);

        return dialog;
    }
    /*
    显示加载提示框,传入一个String可以直接显示
     */
    public static Dialog createDialogForLoadingSameStyle(Context context,String string){
        final Dialog dialog = createDialogForLoadingSameStyle(context);
        // The lookup goes through the window's decor view, which holds the bg_dialog layout set by
        // the base overload; the text is set on the view with id content in that layout.
        TextView tv = (TextView) dialog.getWindow().getDecorView().findViewById(R.id.content);
        tv.setText(string);
        return dialog;
    }

    /**
     * The dialog is not cancelable, so the back key does not close it and only the readed button
     * dismisses it.
     */
    public static Dialog createDialogForSystemUpdate(Context context,String updatemsg, String team){
        //指定自定义样式
        final Dialog dialog = new Dialog(context, R.style.bg_dialog_update_newversion);
        //指定布局
        dialog.setContentView(R.layout.dialog_systemupdate);
        //根据id在布局中找到控件对象
        dialog.setCancelable(false);
        TextView tv;
        tv = (TextView) dialog.findViewById(R.id.msg);
        tv.setText(updatemsg);

        tv = (TextView) dialog.findViewById(R.id.team);
        tv.setText(team);
        //给button设置一个事件监听器
        dialog.findViewById(R.id.readed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
    /*
    创建更新新版本对话框,是否要更新由用户自己选择
     */
    public static Dialog createDialogForUpdateNewVersion(final Context context,String newVersion,String newVersionFeature,final String downloadURL){
        final Dialog dialog = new Dialog(context, R.style.bg_dialog_update_newversion);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_new_version);
        TextView tv = (TextView) dialog.findViewById(R.id.findNewVersion);
        tv.setTextColor(Color.RED);
        // Each character becomes its own segment, with a dot between characters but none after the
        // last one. For example, "123" becomes 1.2.3, and an empty string appends nothing.
        char[] newVersionChar = newVersion.toCharArray();
        List<Character> characterList = new ArrayList<>();
        for (int i=0;i<newVersionChar.length;i++){
            characterList.add(newVersionChar[i]);
            if (i<newVersionChar.length-1)
            characterList.add('.');
        }
        StringBuilder newVersion_ = new StringBuilder();
        for (char c:characterList){
            newVersion_.append(c);
        }
        // append() keeps the label's existing text from the layout and adds the dotted version
        // after it.
        tv.append(newVersion_);
        tv = (TextView) dialog.findViewById(R.id.newVersionFeature);
        tv.append("\n"+newVersionFeature);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.updateCancel:
                        dialog.dismiss();
                        break;
                    case R.id.updateSubmit:
                        // The dialog is dismissed before the service starts, so the dismiss
                        // listener saves the checkbox state on this path as well.
                        dialog.dismiss();
                        Intent intent = new Intent(context,UpdateAppService.class);
                        intent.putExtra("downloadURL",downloadURL);
                        context.startService(intent);
                        break;
                }
            }
        };
        dialog.findViewById(R.id.updateCancel).setOnClickListener(listener);
        dialog.findViewById(R.id.updateSubmit).setOnClickListener(listener);
        // This listener runs on every close path: cancel, submit, and the back key. The checkbox
        // state is stored under "neverShowAgain" joined with MyApplication.userId, so each user
        // keeps a separate flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                CheckBox cb = (CheckBox) dialog.findViewById(R.id.neverShowAgain);
                AppPreference.getAppPreference(context).commitBoolean("neverShowAgain"+ MyApplication.userId,cb.isChecked());
            }
        });
        return dialog;
    }
    /*
    创建配置服务器地址和端口的dialog
     */
    public static Dialog createDialogForConfigServerIpPort(Context context){
        // This dialog uses the default style and builds its content in code rather than from a
        // layout resource.
        final Dialog dialog = new Dialog(context);
        //上下布局
        LinearLayout layout = new LinearLayout(context);
        // A single LayoutParams object is shared by the layout and all four children, giving each
        // one the full width and only the height it needs.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText socketip = new EditText(context);
        socketip.setLayoutParams(layoutParams);
        socketip.setHint("socket ip");
        final EditText socketport = new EditText(context);
        socketport.setLayoutParams(layoutParams);
        socketport.setHint("socket port");
        final EditText httpAddress = new EditText(context);
        httpAddress.setLayoutParams(layoutParams);
        httpAddress.setHint("http address");
        Button submit = new Button(context);
        submit.setLayoutParams(layoutParams);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //端口不是数字时不改设置, 留在对话框
                int port;
                try {
                    // An empty field also throws NumberFormatException, so the toast appears and
                    // the dialog stays open with Config left unchanged.
                    port = Integer.parseInt(socketport.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(v.getContext(),"端口须为数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                Config.socket_host = socketip.getText().toString();
                Config.PORT = port;
                Config.host = "http://"+Config.socket_host+":8080/"+httpAddress.getText().toString()+"/";
                dialog.dismiss();
                Config.reload();
                Toast.makeText(v.getContext(),"http地址:" + Config.host+"\ntcp地址:"+Config.socket_host+":"+Config.PORT, Toast.LENGTH_LONG).show();
            }
        });

        layout.addView(socketip);
        layout.addView(socketport);
        layout.addView(httpAddress);
        layout.addView(submit);
        dialog.setTitle("配置服务器地址,端口");
        // Since the dialog is not cancelable, a submit with a numeric port is the only way to
        // close it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        return dialog;
    }
    /**
     * The window is anchored at the top-left corner, so the x and y values below act as offsets
     * from that corner.
     */
    public static Dialog createDialogForAlertIcon(Context context){
        Dialog dialog = new Dialog(context, R.style.bg_dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.ring_alert);
        Window window = dialog.getWindow();
        int[] screenSize = AppTools.getScreenSize(context);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.START|Gravity.TOP;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The first entry of the screen size is used as the width and the second as the height.
        // With a width of 1080, the dialog is 945 wide at x = 67, the fraction truncated, which
        // centres it horizontally because 1/16 + 7/8 + 1/16 = 1. It sits a quarter of the screen
        // height down from the top.
        lp.width = (int) (screenSize[0]*7/8f);
        lp.x = (int) (screenSize[0]/16f);
        lp.y = (int) (screenSize[1]/4f);
        window.setAttributes(lp);
        return dialog;
    }
}

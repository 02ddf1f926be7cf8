/*
 * Lets the signed-in user find friends, either by typing a phone number or account, or by
 * uploading the whole device address book. Each search shows one shared loading dialog and starts
 * a 20-second timer. Requests go out through getDataAction or findFriendByAccount. Their HTTP
 * callbacks turn the JSON reply into a message for handler, which dismisses the dialog on the UI
 * thread and opens CallForActivity or ContractActivity. The address-book path first runs
 * ActionTask to read contacts in the background and stores them in contracts, so handler can later
 * match the server's reply against them.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.AddFirendsBean;
import com.brivelor.ibb.bean.ContractBean;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ContractUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own click listener for the back icon, the address-book row and the search button,
 * with one switch in onClick telling them apart.
 */
public class SearchFriendsActivity extends Activity implements View.OnClickListener {
    private LinearLayout getFriendsLayout;
    private EditText inputNum;
    private ImageView searchBtn;

    private ContractBean contractBean = null;
    /**
     * Holds the contacts read by the last ActionTask; the multi-result branch of handler matches
     * server phone numbers against this list.
     */
    private ArrayList<ContractBean> contracts = null;
    /**
     * Collects the local contacts that matched the server reply, to pass to ContractActivity; it
     * is cleared before each address-book scan so earlier matches are not sent again.
     */
    private ArrayList<ContractBean> needContracts = new ArrayList<ContractBean>();

    /**
     * Comma-terminated lists of contact numbers and names built in ActionTask.onPostExecute;
     * getDataAction strips the final comma.
     */
    private StringBuffer sb = null;
    private StringBuffer nameSb = null;
    /**
     * At most one timer exists at a time; it is null when no timeout is pending.
     */
    private Timer timer = null;
    private HttpPostData mHttpClient;
    /**
     * The what codes for handler's messages: address-book and account results, each with a success
     * and a failure code, plus the timeout tick.
     */
    private final static int SUCCESS = 1001;
    private final static int FAIL = 1002;
    private final static int FINDFRIENDSSUCCESS = 1003;
    private final static int FINDFRIENDFAIL = 1004;
    private final static int TIME = 1005;
    private TextView tx_TopBarTitle;
    private ImageView main_right_icon;
    private ImageView main_left_icon;
    /**
     * Loading dialog shared by every search path; null means none is showing, and each path that
     * ends a search dismisses it and sets it back to null.
     */
    private Dialog pdialog;
    private TextView main_right_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friends_layout);
        MyApplication.getInstance().addActivity(this);
        mHttpClient = HttpPostData.getInstance();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the TimerTask from posting TIME to handler after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
        main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
        main_left_icon.setOnClickListener(this);
        main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
        main_right_icon.setVisibility(View.GONE);
        tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
        tx_TopBarTitle.setText(R.string.addFriend);
        main_right_text = (TextView) findViewById(R.id.main_right_text);
        main_right_text.setVisibility(View.GONE);
        getFriendsLayout = (LinearLayout) findViewById(R.id.getFriendsLayout);
        getFriendsLayout.setOnClickListener(this);
        searchBtn = (ImageView) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
        inputNum = (EditText) findViewById(R.id.inputNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_left_icon:
                finish();
                break;
            case R.id.getFriendsLayout:
                // Starting the timer first means the dialog is still dismissed after 20 s if the
                // scan or the request never reports back.
                timer();
                if (needContracts != null) {
                    needContracts.clear();
                }
                new ActionTask(this).execute();
                break;
            case R.id.searchBtn:
                String phoneNum = inputNum.getText().toString();
                // Empty input is ignored, so no dialog or timer starts.
                if (!TextUtils.isEmpty(phoneNum)) {
                    // Only creating a dialog when none exists keeps repeated taps from stacking
                    // several dialogs.
                    if (pdialog == null) {
                        pdialog = DialogFactory.createDialogForLoadingSameStyle(this);
                        pdialog.show();
                    }
                    timer();
                    // Text that passes isMobileNO goes through the phone lookup with no names;
                    // anything else is sent as an account in findFriendByAccount.
                    if (ContractUtils.isMobileNO(phoneNum)) {
                        getDataAction(phoneNum, "");
                    } else {
                        findFriendByAccount(phoneNum);
                    }
                }

                break;
        }
    }

    private void timer() {
        // The guard keeps repeated searches from starting more timers; the first tick comes after
        // 20 s, and handler cancels the timer on that tick, so in practice it fires once.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the tick is handed to handler
                    // rather than touching the dialog here.
                    Message message = new Message();
                    message.what = TIME;
                    handler.sendMessage(message);
                }
            }, 20 * 1000, 20 * 1000);
        }
    }

    /**
     * The parameters shadow the sb and nameSb fields. If APP_USER is null or no numbers remain, no
     * request is sent and the dialog stays up until the TIME tick.
     */
    private void getDataAction(String sb, String nameSb) {
        if (MyApplication.APP_USER != null) {
            String UID = MyApplication.APP_USER.getId();
            Map<String, String> map = new HashMap<String, String>();
            String phoneNums = "";
            String names = "";
            // A comma marks the address-book form, where every entry ends with a comma; dropping
            // the last character turns "111,222," into "111,222", and the names are trimmed the
            // same way. A typed number has no comma, so it is sent as is with an empty names
            // value.
            if (sb.contains(",")) {
                phoneNums = sb.substring(0, sb.length() - 1);
                int length = nameSb.length();
                names = nameSb.substring(0, length - 1);
            } else {
                phoneNums = sb;
            }
            if (!TextUtils.isEmpty(phoneNums)) {
                map.put("id", UID);
                map.put("phones", phoneNums);
                map.put("names", names);
                mHttpClient.asyncUploadStr(Config.host_findFrends, ParamsUtils.toPostStr(map), addFrendsCallBack);
            }
        }
    }

    // 根据账号查找用户
    private void findFriendByAccount(String phoneNum) {
        if (MyApplication.APP_USER != null) {
            String UID = MyApplication.APP_USER.getId();
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", UID);
            // The typed text is sent under "at" together with the current user's id.
            map.put("at", phoneNum);
            mHttpClient.asyncUploadStr(Config.host_findAccount, ParamsUtils.toPostStr(map),
                    findFrendsByAccountCallBack);
        }
    }

    HttpRequestResultCallback addFrendsCallBack = new HttpRequestResultCallback() {
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            // A reply counts as success only when "z" is 1 and "li" parses as an AddFirendsBean
            // array. A JSON error or a parse failure leaves phoneNumbers null, which becomes FAIL.
            JSONTokener jt = new JSONTokener(resultStr);
            List<AddFirendsBean> phoneNumbers = null;
            try {
                JSONObject jo = (JSONObject) jt.nextValue();
                int result_code = jo.getInt("z");
                if (result_code == 1) {
                    String phones = jo.getString("li");
                    try {
                        phoneNumbers = JSON.parseArray(phones, AddFirendsBean.class);
                    } catch (Exception e) {

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            if (phoneNumbers != null) {
                msg.what = SUCCESS;
                msg.obj = phoneNumbers;
                handler.sendMessage(msg);
            } else {
                msg.what = FAIL;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            // A network failure sends FAIL, which only dismisses the dialog and shows no message.
            Message msg = new Message();
            msg.what = FAIL;
            handler.sendMessage(msg);
        }
    };
    HttpRequestResultCallback findFrendsByAccountCallBack = new HttpRequestResultCallback() {
        @Override
        public void requestSuccess(String urlStr, String resultStr) {

            MyLog.e("==============friends ========", resultStr);
            ContractBean bean = null;
            JSONTokener jt = new JSONTokener(resultStr);
            try {
                // A bean is built only when "z" is 1. The server's "nm" fills both nm and the
                // contact name, and "at" fills the English name.
                JSONObject jo = (JSONObject) jt.nextValue();
                int result_code = jo.getInt("z");
                if (result_code == 1) {
                    bean = new ContractBean();
                    bean.setSt(jo.getString("st"));
                    bean.setOid(jo.getString("oid"));
                    bean.setEnglishName(jo.getString("at"));
                    bean.setNm(jo.getString("nm"));
                    bean.setContractPhoto(jo.getString("ic"));
                    bean.setContractName(jo.getString("nm"));
                    bean.setContractNumber(jo.getString("ph"));
                }
            } catch (JSONException e) {
                MyLog.i(urlStr, e.getMessage());
            }
            Message msg = new Message();
            if (bean != null) {
                msg.what = FINDFRIENDSSUCCESS;
                msg.obj = bean;
                handler.sendMessage(msg);
            } else {
                msg.what = FINDFRIENDFAIL;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            MyLog.e("m_tag", "=============errCode===" + errCode + "=====httpResponseCode======" + httpResponseCode);
            Message msg = new Message();
            // Unlike FAIL, this path makes handler show a "not found" toast.
            msg.what = FINDFRIENDFAIL;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created on the activity's thread, so handleMessage can dismiss dialogs and start activities.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    List<AddFirendsBean> phoneNumbers = (List<AddFirendsBean>) msg.obj;
                    // A single match opens CallForActivity directly. It takes the name from the
                    // server's nm field, unlike the multi-match branch below, which keeps the
                    // local contact name.
                    if (phoneNumbers.size() == 1) {
                        String number = phoneNumbers.get(0).getPhone();
                        int s = phoneNumbers.get(0).getS();
                        String oid = phoneNumbers.get(0).getOid();
                        String url = phoneNumbers.get(0).getIc();
                        String ename = phoneNumbers.get(0).getAt();
                        String name = phoneNumbers.get(0).getNm();
                        ContractBean bean = new ContractBean();
                        bean.setContractNumber(number);
                        bean.setS(s);
                        bean.setOid(oid);
                        bean.setContractPhoto(url);
                        bean.setEnglishName(ename);
                        bean.setNm(name);
                        bean.setContractName(name);
                        Intent intent = new Intent(SearchFriendsActivity.this, CallForActivity.class);
                        intent.putExtra("contractBean", bean);
                        startActivity(intent);
                    } else if (phoneNumbers.size() > 1) {
                        for (AddFirendsBean bean : phoneNumbers) {
                            String number = bean.getPhone();
                            int s = bean.getS();
                            String oid = bean.getOid();
                            String url = bean.getIc();
                            String ename = bean.getAt();
                            String name = bean.getNm();
                            for (ContractBean contractsBean : contracts) {

                                if (number.equals(contractsBean.getContractNumber())) {
                                    contractsBean.setContractNumber(number);
                                    contractsBean.setS(s);
                                    contractsBean.setContractPhoto(url);
                                    contractsBean.setEnglishName(ename);
                                    contractsBean.setNm(name);
                                    contractsBean.setContractName(contractsBean.getContractName());
                                    contractsBean.setOid(oid);
                                    needContracts.add(contractsBean);
                                }

                            }
                        }
                        Intent intent = new Intent(SearchFriendsActivity.this, ContractActivity.class);
                        intent.putParcelableArrayListExtra("contracts", needContracts);
                        startActivity(intent);
                    }
                    if (pdialog != null) {
                        pdialog.dismiss();
                        pdialog = null;
                    }
                    break;
                case FAIL:
                    if (pdialog != null) {
                        pdialog.dismiss();
                        pdialog = null;
                    }
                    break;

                case FINDFRIENDSSUCCESS:
                    if (pdialog != null) {
                        pdialog.dismiss();
                        pdialog = null;
                    }
                    ContractBean bean = (ContractBean) msg.obj;
                    Intent intent = new Intent(SearchFriendsActivity.this, CallForActivity.class);
                    intent.putExtra("contractBean", bean);
                    startActivity(intent);
                    // Closing this screen after an account hit means going back from
                    // CallForActivity skips the search page; the address-book branches leave it
                    // open.
                    finish();
                    break;
                case FINDFRIENDFAIL:
                    if (pdialog != null) {
                        pdialog.dismiss();
                        pdialog = null;
                    }
                    // The toast text means "not found".
                    Toast.makeText(SearchFriendsActivity.this, "未找到", Toast.LENGTH_LONG).show();
                    break;
                case TIME:
                    // On timeout the dialog is dismissed only if no matches have been collected,
                    // and the timer is cancelled either way.
                    if (needContracts == null || needContracts.size() == 0) {
                        if (pdialog != null) {
                            pdialog.dismiss();
                            pdialog = null;
                        }

                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 读取本地通讯录的线程
    class ActionTask extends AsyncTask<Void, Integer, ArrayList<ContractBean>> {
        /**
         * The constructor runs on the calling UI thread, so the dialog is showing before the
         * background read starts.
         */
        public ActionTask(Context context) {
            if (pdialog == null) {
                pdialog = DialogFactory.createDialogForLoadingSameStyle(SearchFriendsActivity.this);
                pdialog.show();
            }
        }

        @Override
        protected ArrayList<ContractBean> doInBackground(Void... params) {
            // Each run uses a fresh ContractUtils and clears its data before reading, then returns
            // the device contacts to onPostExecute.
            ContractUtils utils = new ContractUtils();
            utils.clearData();
            return utils.getPhoneContacts(SearchFriendsActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<ContractBean> result) {
            super.onPostExecute(result);
            // Each contact adds its number and name followed by a comma. For example, A with 111
            // and B with 222 give "111,222," and "A,B,", which keeps the two lists aligned by
            // position.
            sb = new StringBuffer();
            nameSb = new StringBuffer();
            if (result.size() != 0) {
                for (ContractBean bean : result) {
                    sb.append(bean.getContractNumber()).append(",");
                    nameSb.append(bean.getContractName()).append(",");
                }
                contracts = result;
                getDataAction(sb.toString(), nameSb.toString());
            } else {
                // An empty address book sends no request; the dialog is dismissed here, but the
                // timer keeps running until its TIME tick cancels it.
                Toast.makeText(SearchFriendsActivity.this, "Your address book is empty!", Toast.LENGTH_LONG).show();
                if (pdialog != null) {
                    pdialog.dismiss();
                    pdialog = null;
                }
            }
        }
    }
}

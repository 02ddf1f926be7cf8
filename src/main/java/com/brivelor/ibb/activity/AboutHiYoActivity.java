/*
 * Fetches and shows a sleep report for one device and day. On creation it reads the "did" and
 * "day" extras, shows a loading dialog, and posts them with the logged-in user's id to the sleep
 * report endpoint. The network callback parses the JSON, tallies heart and breath readings outside
 * fixed ranges into counters, and sends a result code to a main-looper handler. The handler then
 * shows the warning rows, the not-enough-data message, or a toast. Tapping a warning row opens an
 * explanatory dialog; tapping the suggestion view passes the flags and grade on to a detail
 * screen.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.MiveVelSleepReport;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AboutHiYoActivity extends Activity implements View.OnClickListener {
	/*联网*/
	private Dialog load_Dialog = null;
	View scrollView;
	TextView tv_not_enough_data;
	
	TextView 
	tv_breath_toofast,
	tv_breath_tooslow,
	tv_heart_toofast,
	tv_heart_tooslow;
	
	View
	suggestion;
	
	String
	did,
	day;
	
	
	/**
	 * Maps the report's z value to handler codes: 1 means a report arrived, 44 means there is no
	 * data, and any other value is handled like a network failure. upDateDate runs before
	 * sendToTarget, so the counters are filled before the handler reads them.
	 */
	private HttpRequestResultCallback sleeReportCallback = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String result) {
			MiveVelSleepReport reportData = JSON.parseObject(result, MiveVelSleepReport.class);
			Message msg = handler.obtainMessage();
			switch (reportData.getZ()) {
			case 1:
				msg.what = 1;
				upDateDate(reportData);
				break;
			case 44:
				msg.what = 2;
				break;
			default:
				msg.what = 3;
				break;
			}
			msg.sendToTarget();
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.sendToTarget();
		}
	};
	
	
	/**
	 * The counters only grow through += and are never reset. Since init requests the report once
	 * per activity instance, they hold the totals of a single report.
	 */
	int
	hithighCount = 0,
	hitlowCount = 0,
	
	breathhighCount = 0,
	breathlowCount = 0,
	
	grade = 0;
	
	
	//----------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_hiyo_layout);
		init();
	}
	//----------------------
	public int getStatusBarHeight() {

		int result = 0;

		// The status bar height is looked up only on KitKat and later. On older versions the
		// result stays 0, so the top spacer collapses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

			if (resourceId > 0)

				result = getResources().getDimensionPixelSize(resourceId);

		}

		return result;

	}
	//----------------------
	protected void upDateDate(MiveVelSleepReport reportData){
		// Each range entry adds its cnt to a bucket. For example, entries {hits 110, cnt 3}, {hits
		// 55, cnt 2} and {hits 80, cnt 5} give hithighCount 3 and hitlowCount 2; the 80 entry is
		// ignored. The values 60 and 100 themselves count as normal.
		grade = reportData.getGrade();
		
		for(MiveVelSleepReport.ItemHits.Hits hits : reportData.getItemhits().getHitscope()){
			if(hits.getHits() > 100){
				hithighCount += hits.getCnt();
			}else{
				if(hits.getHits() < 60){
					hitlowCount += hits.getCnt();
				}
			}
				
		}
		
		// Breath rates above 20 count as high and below 10 as low, so 10 through 20 inclusive add
		// nothing.
		for(MiveVelSleepReport.ItemBreaths.Breaths breaths : reportData.getItembreaths().getBreathscope()){
			if(breaths.getBreaths() > 20){
				breathhighCount += breaths.getCnt();
			}else{
				if(breaths.getBreaths() < 10){
					breathlowCount += breaths.getCnt();
				}
			}
		}
	}
	
	
	//----------------------
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				upDateVisibilty();
				break;
			// With no data, the report area is hidden and only the not-enough-data text is shown.
			case 2://坏了，没数据
				if (load_Dialog.isShowing()) {
					load_Dialog.dismiss();
				}
				scrollView.setVisibility(View.GONE);
				tv_not_enough_data.setVisibility(View.VISIBLE);
				
				break;
				
			case 3://联网异常
				if (load_Dialog.isShowing()) {
					load_Dialog.dismiss();
				}
				Toast.makeText(AboutHiYoActivity.this, "网络出问题了.", Toast.LENGTH_LONG).show();
				break;
				
			}
		}
	};
	//----------------------
	private void upDateVisibilty(){
		// Each warning row appears only when its counter is non-zero, and the suggestion entry
		// appears when at least one counter is.
		scrollView.setVisibility(View.VISIBLE);
		if(load_Dialog.isShowing())
			load_Dialog.dismiss();
		
		tv_heart_toofast.setVisibility(hithighCount>0?View.VISIBLE:View.GONE);
		tv_heart_tooslow.setVisibility(hitlowCount>0?View.VISIBLE:View.GONE);
		
		tv_breath_toofast.setVisibility(breathhighCount>0?View.VISIBLE:View.GONE);
		tv_breath_tooslow.setVisibility(breathlowCount>0?View.VISIBLE:View.GONE);
		
		suggestion.setVisibility(hithighCount!=0||hitlowCount!=0||breathhighCount!=0||breathlowCount!=0?View.VISIBLE:View.GONE);
	}
	
	//----------------------
	private void init(){
		// Sizes the top spacer to the status bar height so the custom top bar sits below it.
		findViewById(R.id.top_site).setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight()));
		scrollView = findViewById(R.id.scroll);
		tv_not_enough_data = (TextView)findViewById(R.id.tv_not_enough_data);
		//顶部状态
		ImageView back_img = (ImageView) findViewById(R.id.main_left_icon);
		back_img.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		back_img.setOnClickListener(this);
		
		findViewById(R.id.main_right_icon).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tx_TopBarTitle)).setText(R.string.tab_tx_setting);
		
		suggestion = findViewById(R.id.suggestion);
		suggestion.setOnClickListener(this);
		
		findViewById(R.id.enter_plan).setOnClickListener(this);
		
		
		tv_breath_toofast = (TextView)findViewById(R.id.tv_breath_toofast);
		tv_breath_tooslow = (TextView)findViewById(R.id.tv_breath_tooslow);
		tv_heart_toofast = (TextView)findViewById(R.id.tv_heart_toofast);
		tv_heart_tooslow = (TextView)findViewById(R.id.tv_heart_tooslow);
		
		tv_breath_toofast.setOnClickListener(this);
		tv_breath_tooslow.setOnClickListener(this);
		tv_heart_toofast.setOnClickListener(this);
		tv_heart_tooslow.setOnClickListener(this);
		
		// The dialog must exist before getSleepReport shows it and before the handler's dismiss
		// calls read it.
		load_Dialog = DialogFactory.createDialogForLoadingSameStyle(this,"正在获取报告...");
		
		
		did = getIntent().getStringExtra("did");
		// The "day" extra must be a Calendar. Its milliseconds are divided by 1000 and sent as a
		// string of seconds, so 1700000000123 ms becomes "1700000000".
		day = ((Calendar)getIntent().getSerializableExtra("day")).getTimeInMillis()/1000+"";
		
		getSleepReport();
	}
	
	private void getSleepReport(){
		// Without a logged-in user no request is sent and the loading dialog is never shown, so
		// the screen stays in its initial layout state.
		if(MyApplication.APP_USER != null){
			load_Dialog.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid",MyApplication.APP_USER.getId());
			map.put("seq", did);
			map.put("day", day);
			HttpPostData.getInstance().asyncUploadStr(Config.host_GetSleepReportMiveVel,
							ParamsUtils.toPostStr(map),sleeReportCallback);
			
		}
	}
	
	
	@Override
	public void onClick(View v) {
		//----------------------------
		switch(v.getId()){
			case R.id.main_left_icon:
				finish();
				break;
			case R.id.enter_plan:{
				Intent i = new Intent();
				i.setClass(this, AddFriendsActivity.class);
				startActivity(i);
				break;
			}
			case R.id.suggestion:{
				Intent i = new Intent();
				// The detail screen receives only booleans derived from the counters, not the
				// counts themselves, together with the report's grade.
				i.putExtra("breath_high", breathhighCount>0);
				i.putExtra("breath_low", breathlowCount>0);
				i.putExtra("hit_high", hithighCount>0);
				i.putExtra("hit_low", hitlowCount>0);
				i.putExtra("grade",grade);
				i.setClass(this, CollectDetailActivity.class);
				startActivity(i);
				break;
			}
			// Each warning row opens an alert with fixed text built from a reason, an explanation,
			// the hazards and a suggestion, joined by newlines.
			case R.id.tv_breath_tooslow:{
					String reason = "因素：睡眠中出现了呼吸过缓";
					String des = "解释：正常成人静息状态下，呼吸为12~20次/分，呼吸过缓指呼吸频率低于12次/分";
					String hazards = "危害：呼吸浅慢见于麻醉剂或镇静剂过量和颅内压增高等。";
					String suggestion = "建议：您睡眠中出现了呼吸过缓情况。如果是持续性呼吸过缓，需要进一步观察，长期出现该情况应及时就医。";
					String content = reason+"\n"+des+"\n"+hazards+"\n"+suggestion;
					
					DialogFactory.createDialogForSleepReportAlert(this, "呼吸过缓：", content).show();
				}
				break;
			case R.id.tv_heart_tooslow:{
				String reason = "因素：睡眠中出现了心率过缓";
				String des = "解释：正常成人的心率在每分钟60——100次之间，如果低于60次成为心动过缓；";
				String hazards = "危害：引起心动过缓的最常见的原因是病理性窦性心动过缓、窦性停博、窦房阻滞、房室传导阻滞";
				String suggestion = "建议：心动过缓是心律失常的一个重要类型，心动过缓可突然出现，当下降到每分钟40次以下，可出现头晕、一过性眼黑、乏力、心悸、胸闷、气短、有时心前区有冲击感，严重者可发生晕厥。长期出现该情况应及时就医。";
				String content = reason+"\n"+des+"\n"+hazards+"\n"+suggestion;
				
				DialogFactory.createDialogForSleepReportAlert(this, "心率过缓：", content).show();
			}
				break;
			case R.id.tv_breath_toofast:{
				String reason = "因素：睡眠中出现了呼吸过速";
				String des = "解释：正常成人静息状态下，呼吸为12~20次/分，呼吸过速指呼吸频率超过20次/分。";
				String hazards = "危害：常见于发热，疼痛，贫血，甲状腺功能亢进及心力衰竭等。一般体温升高1度，呼吸大约增加4次/分。";
				String suggestion = "建议：您睡眠中出现了呼吸过速情况。夜晚短暂的呼吸率过速可能是由做梦引起的（10分钟以内），请不要过于紧张。如果是持续性呼吸过速，需要进一步观察，长期出现该情况应及时就医。";
				String content = reason+"\n"+des+"\n"+hazards+"\n"+suggestion;
				
				DialogFactory.createDialogForSleepReportAlert(this, "呼吸过速：", content).show();
			}
				break;
			case R.id.tv_heart_toofast:{
				String reason = "因素：睡眠中出现了心率过速";
				String des = "解释：正常成人的心率在每分钟60~100次之间，如果超过100次称为心率过速";
				String hazards = "危害：心率过速分生理性和病理性两种。生理性心动过速是很常见的，许多因素都影响心率，如体位改变、体力活动、食物消化、情绪焦虑、妊娠、兴奋、恐惧、激动、饮酒、吸烟、饮茶等，都可使心率增快。此外，年龄也是一个因素，儿童心率往往过快。";
				String suggestion = "建议：生理性心率过速相对病理性心率过速危害较小，保持良好的精神状态和生活习惯并经常参加适度的体育运动是最好的改善方法。\n如果是持续性心动过速，则一定要查明原因，及早针对病因进行治疗。";
				String content = reason+"\n"+des+"\n"+hazards+"\n"+suggestion;
				
				DialogFactory.createDialogForSleepReportAlert(this, "心率过速：", content).show();
			}
				break;
		}
	}
}

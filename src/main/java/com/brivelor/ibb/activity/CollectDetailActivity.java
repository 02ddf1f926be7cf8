/*
 * Builds a read-only advice screen from the launching intent's extras. Four boolean flags each add
 * a warning paragraph, and an integer grade picks one of five tip lists. init sets up the top bar,
 * where the back icon finishes and the right icon is hidden, and then fills the single text view
 * once. Nothing is refreshed after onCreate.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.mivevel.ibb.R;

@SuppressLint("SetJavaScriptEnabled")
public class CollectDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public int getContentViewResourceID() {
		return R.layout.collect_detail_layout;
	}

	/**
	 * Looked up in init and written once by addTextContent, so init must find it before calling
	 * addTextContent.
	 */
	TextView tv_suggestion_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		tv_suggestion_content = (TextView) findViewById(R.id.tv_suggestion_content);
		ImageView main_left_icon = (ImageView) findViewById( R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable( R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the icon's space, so the title stays where it would be
		// with the icon shown.
		findViewById(R.id.main_right_icon).setVisibility(View.INVISIBLE);
		TextView tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText("改善建议");
		
		addTextContent();
	}
	
    private void addTextContent() {
        Intent intent = getIntent();
        StringBuilder txt = new StringBuilder();
        // A missing flag reads as false. Warnings are appended in a fixed order (fast heart rate,
        // slow heart rate, fast breathing, slow breathing), each followed by a blank line.
        if(intent.getBooleanExtra("hit_high", false)){
        	txt.append("出现心率过快，建议专业问诊\n\n");
        }
        if(intent.getBooleanExtra("hit_low", false)){
        	txt.append("出现心率过缓，建议专业问诊\n\n");
        }
        if(intent.getBooleanExtra("breath_high", false)){
        	txt.append("出现呼吸过快，建议专业问诊\n\n");
        }
        if(intent.getBooleanExtra("breath_low", false)){
        	txt.append("出现呼吸过缓，建议专业问诊\n\n");
        }
        // The extra newline is added only when at least one warning was written, to separate
        // warnings from the tips; with no warnings the builder stays empty here.
        if(txt.length()>0){
        	txt.append("\n");
        }
        // A missing grade reads as 0 and so lands in the lowest band. The bands are 0–20, 21–50,
        // 51–70, 71–90 and 91–100, all inclusive: for example grade 50 picks the second list and
        // 51 the third. A grade below 0 or above 100 adds no tips, leaving only the warnings or
        // empty text.
        int grade = intent.getIntExtra("grade",0);
    	if(grade>=0&& grade<=20){
     		txt.append("您的睡眠质量让小宝操碎了心啊\n" +
     				"	•白天不要过量睡眠\n" +
     				"	•进餐少油少盐\n" +
     				"	•晚饭不宜过饱\n" +
     				"	•选择一个理想的枕头，一件舒适的睡衣\n" +
     				"	•洗澡水温可以偏低一点\n" +
     				"	•睡前半小时用温水泡脚\n" +
     				"	•关掉手机，放松身心\n" +
     				"	•不要让床成为你学习、工作的场所\n" +
     				"	•清理大脑，把你的焦虑写出来\n" +
     				"	•睡前一杯温牛奶");
     	}else if(grade>20 && grade<=50){
     		txt.append("亲，您是不是要改善一下睡眠质量了呢。\n" +
     				"	•睡前不要剧烈运动\n" +
     				"	•选择睡前5分钟轻柔睡眠操\n" +
     				"	•放置香薰，帮助睡眠\n" +
     				"	•避免放置刺激性物体，如香水、花卉等\n" +
     				"	•睡前半小时到1小时之间，不宜思考问题或看书\n" +
     				"	•不要轻易使用催眠镇静药物\n" +
     				"	•睡眠保持足部温暖");
     	}else if(grade>50 && grade<=70){
     		txt.append("您的睡眠质量有待提高\n" +
     				"	•睡前半小时用温水泡脚\n" +
     				"	•进餐少油少盐\n" +
     				"	•勤活动颈椎\n" +
     				"	•每天八杯水\n" +
     				"	•不要轻易使用催眠镇静药物\n" +
     				"	•睡前不玩手机");
     	}else if(grade>70 && grade<=90){
     		txt.append("您的睡眠质量一般\n" +
     				"	•少吃多餐，\n" +
     				"	•睡前牛奶跟轻音乐更配哦\n" +
     				"	•晚餐只吃七八分饱\n" +
     				"	•每天八杯水\n" +
     				"	•勤活动颈椎\n" +
     				"	•晚上八点后不吃东西\n" +
     				"	•选择睡前5分钟轻柔睡眠操");
     	}else if(grade>90 && grade<=100){
     		txt.append("您的睡眠质量良好\n" +
     				"	•早起喝一杯温开水\n" +
     				"	•保持11点之前入睡\n" +
     				"	•多吃水果蔬菜\n" +
     				"	•每天八杯水\n" +
     				"	•坚持适量运动\n" +
     				"	•进餐少油少盐\n" +
     				"	•保持轻松愉悦的心情");
     	}
        // StringBuilder is a CharSequence, so it is shown directly without toString.
        tv_suggestion_content.setText(txt);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		}
	}

}

/*
 * Turns a server sleep-report JSON object into four Calendars, a per-character result list,
 * heart-rate events and out-of-bed intervals, then scores it. The expected order is
 * objectFromString to fill the report, then calculateResult. calculateResult derives durations and
 * counts, runs the three scoring steps in order, and sums them into total_score clamped to 0..100.
 * All fields are public and start at the creation time or empty.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 睡眠报告界面使用的数据类
 */
/*
 * { "did": "DVSLEEP20151100074", "goBed": 1455645294, "stSl": 1455645310,
 * "gra":
 * "22000000000000000022000000000002200000000000200000000000022000000000022200000000000022200000000022202220022000002000000000000002000022000000000000000000000220022220",
 * "sli": [ { "hits": 1, "tm": 1455645612 }, { "hits": 1, "tm": 1455660878 },
 * { "hits": 1, "tm": 1455663015 }, { "hits": 1, "tm": 1455665892 } ], "lli":
 * [ { "lea": 1455645611, "bac": 1455645613 }, { "lea": 1455645618, "bac":
 * 1455645619 }, { "lea": 1455660878, "bac": 1455660880 }, { "lea": 1455663016,
 * "bac": 1455663019 }, { "lea": 1455665892, "bac": 1455665897 } ], "endSl":
 * 1455681486, "outBed": 1455681703, "z": 1 }
 */
public class SleepReportBean implements Serializable{

	private static final long serialVersionUID = 1495990542620394189L;
	
	/**
	 * All four Calendars start at creation time, so an unparsed report gives durations of about
	 * zero minutes.
	 */
	public Calendar goBed_time=Calendar.getInstance();//上床时间
	public Calendar goSlp_time=Calendar.getInstance();//入睡时间
	public Calendar endSlp_time=Calendar.getInstance();//睡醒时间
	public Calendar endBed_time=Calendar.getInstance();//离床时间
	
	public ArrayList<String> sleep_results=new ArrayList<String>();//睡眠结果集
	public ArrayList<SleepReportHitBean> sleep_hits=new ArrayList<SleepReportHitBean>();//心率事件集合
	public ArrayList<SleepReportLeaveBean> sleep_leaves=new ArrayList<SleepReportLeaveBean>();//离床时间集合
	public int start_len=0;//入睡时长（分钟）
	public int sleep_len=0;//睡眠时长（分钟）
	public int abnormal_times=0;//睡眠异常次数（翻身）
	public int outbed_times=0;//离床次数
	
	public int total_score=0;//睡眠总评分
	public int startSlp_score=0;//入睡时长评分
	public int slpLen_score=0;//睡眠时长评分
	public int sleep_score=0;//睡眠质量评分
	
	/**
	 * Never returns null. On null input, z != 1, or any parse exception it returns the report as
	 * filled so far; fields set before a failure stay set.
	 */
	public static SleepReportBean objectFromString(JSONObject jo){
		SleepReportBean onereport=new SleepReportBean();
		
		if (jo!=null&&jo instanceof JSONObject) {
			try {
				int isok=jo.getInt("z");
				if (isok==1) {
					//{"z":1,"goBed":"上床时间戳","stSl":"入睡时间戳","endSl":"睡醒时间戳","outBed":"离开时间戳"，“gra”:"睡眠结果串","sli":[{"hits":"心率打扰次数","tm":"时间周期"}],"lli":[{"lea"："离开时间戳"，"bac"："返回床时间戳"}]}
					long goBed=jo.getLong("goBed")*1000;
					long goSlp=jo.getLong("stSl")*1000;
					long endSlp=jo.getLong("endSl")*1000;
					long endBed=jo.getLong("outBed")*1000;
					
					onereport.goBed_time.setTimeInMillis(goBed);
					onereport.goSlp_time.setTimeInMillis(goSlp);
					onereport.endSlp_time.setTimeInMillis(endSlp);
					onereport.endBed_time.setTimeInMillis(endBed);
					
					// Splits the result string into one-character strings, e.g. "220" gives
					// ["2","2","0"].
					String gra=jo.getString("gra");
					if (gra!=null&&gra.length()>0) {
						for(int idx=0;idx<gra.length();idx++){
							String tmpsub=gra.substring(idx, idx+1);
							onereport.sleep_results.add(tmpsub);
						}
					}
					
					JSONArray hits=jo.getJSONArray("sli");
					for(int hidx=0;hidx<hits.length();hidx++){
						// An element that is not a JSONObject throws ClassCastException, which is
						// caught below, leaving the hits added so far.
						JSONObject onehitJo=(JSONObject) hits.get(hidx);
						SleepReportHitBean oneHit=new SleepReportHitBean();
						oneHit.hits=onehitJo.getInt("hits");
						oneHit.hTime.setTimeInMillis(onehitJo.getLong("tm")*1000);
						
						onereport.sleep_hits.add(oneHit);
					}
					
					JSONArray leaves=jo.getJSONArray("lli");
					for(int lidx=0;lidx<leaves.length();lidx++){
						JSONObject oneJo=(JSONObject) leaves.get(lidx);
						SleepReportLeaveBean oneLea=new SleepReportLeaveBean();
						oneLea.start_time.setTimeInMillis(oneJo.getLong("lea")*1000);
						oneLea.end_time.setTimeInMillis(oneJo.getLong("bac")*1000);
						
						onereport.sleep_leaves.add(oneLea);
					}
					return onereport;
				}
			} catch (Exception e) {
				// 解析方式出错了
			}
		}
		
		return onereport;
	}
	/*
	 * 根据原始的数据计算出结果。
	 * */
	public void calculateResult() {
		// The Calendar fields are public and can be reassigned to null; if any is null, every
		// derived value keeps its previous value.
		if (goBed_time==null||!(goBed_time instanceof Calendar)||
				goSlp_time==null||!(goSlp_time instanceof Calendar)||
				endSlp_time==null||!(endSlp_time instanceof Calendar)||
				endBed_time==null||!(endBed_time instanceof Calendar)) {
			//时间信息不全，无法计算结果
			return;
		}
		
		// Each timestamp is truncated to whole minutes before subtracting. With goBed 1455645294 s
		// and stSl 1455645310 s, that gives 24260755 - 24260754 = 1 minute, though only 16 s
		// apart.
		start_len=(int) (goSlp_time.getTimeInMillis()/1000/60-goBed_time.getTimeInMillis()/1000/60);
		if (start_len<0) {
			start_len=0;//上床到入睡时长
		}
		
		// Same truncation. With stSl 1455645310 s and endSl 1455681486 s, this gives 24261358 -
		// 24260755 = 603 minutes.
		sleep_len=(int) (endSlp_time.getTimeInMillis()/1000/60-goSlp_time.getTimeInMillis()/1000/60);
		if (sleep_len<0) {
			sleep_len=0;//睡眠时长
		}
		
		abnormal_times=0;
		// Only a "0" character counts as abnormal; other digits are ignored and non-digit
		// characters are skipped by the catch.
		for(String onesleep:sleep_results){//在睡着状态有异常事件。包括睡觉翻身秒数
			if (onesleep!=null&&onesleep instanceof String) {
				try {
					int sleepint=Integer.valueOf(onesleep);
					if (sleepint==0) {
						abnormal_times++;
					}
				} catch (Exception e) {
					// 字符串不能转为数字
				}
			}
		}
		
		outbed_times=sleep_leaves.size();//离床次数
		
		// These steps read start_len, sleep_len, abnormal_times and outbed_times, so they must run
		// after those are set.
		calculateStartSleepScore();
		calculateSleepLengthScore();
		calculateSleepScore();
		// For the sample above, start_len 1 scores 15, sleep_len 603 scores 25, and five leaves
		// give 60 - 100 clamped to 0, so the total is 40.
		total_score=startSlp_score+sleep_score+slpLen_score;
		if (total_score>100) {
			total_score=100;
		}
		if (total_score<0) {
			total_score=0;
		}
		
	}
	/**
	 * The three weights add up to 100.
	 */
	public static final double sleepTotalScore_sleepLength=25d;
	public static final double sleepTotalScore_startSleep=15d;
	public static final double sleepTotalScore_sleepProcess=60d;
	/*
	 * 第一步：计算入睡时间评分
	 * */
	private void calculateStartSleepScore() {
		if (start_len<=30) {//入睡时长不超过30分钟，得满分
			startSlp_score=(int) sleepTotalScore_startSleep;
		}else if (start_len>=120) {//入睡时长不少于120分钟，不得分
			startSlp_score=0;
		}else {//否则，按比例
			// Linear between 30 and 120 minutes, truncated. For example, start_len 75 gives 15 -
			// 45/90*15 = 7.5, which truncates to 7.
			startSlp_score=(int) (sleepTotalScore_startSleep-(double)(start_len-30)/(double)90*sleepTotalScore_startSleep);
		}
		if (startSlp_score<0) {
			startSlp_score=0;
		}
		if (startSlp_score>sleepTotalScore_startSleep) {
			startSlp_score=(int) sleepTotalScore_startSleep;
		}
			
	}
	/*
	 * 第二步：计算睡眠时长评分
	 * */
	private void calculateSleepLengthScore() {
		if (sleep_len<=180) {//睡眠时长不超过180分钟，则不得分
			slpLen_score=0;
		}else if (sleep_len>=360) {//睡眠时长不少于360分钟，得满分
			slpLen_score=(int) sleepTotalScore_sleepLength;
		}else {//否则，按比例
			// Linear between 180 and 360 minutes, truncated. For example, sleep_len 270 gives
			// 90/180*25 = 12.5, which truncates to 12.
			slpLen_score=(int) ((double)(sleep_len-180)/(double)180*sleepTotalScore_sleepLength);
		}
		if (slpLen_score<0) {
			slpLen_score=0;
		}
		if (slpLen_score>sleepTotalScore_sleepLength) {
			slpLen_score=(int) sleepTotalScore_sleepLength;
		}
	}
	/*
	 * 第三步：计算睡眠质量评分
	 * */
	private void calculateSleepScore() {
		// Deducts 8 per abnormal mark and 20 per leave. For example, 2 abnormal marks and 1 leave
		// give 60 - 16 - 20 = 24; three leaves alone go below zero and clamp to 0.
		sleep_score=(int) sleepTotalScore_sleepProcess;
		sleep_score=sleep_score-abnormal_times*8;
		sleep_score=sleep_score-outbed_times*20;
		
		if (sleep_score<0) {
			sleep_score=0;
		}
		if (sleep_score>sleepTotalScore_sleepProcess) {
			sleep_score=(int) sleepTotalScore_sleepProcess;
		}
	}
	
}

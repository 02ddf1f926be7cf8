/*
 * Shows a daily sleep-plan screen. It loads the plan's entries (a time and a detail each) from the
 * server and lists them. It also lets the user add or delete that plan on the server, then
 * schedules or cancels one repeating daily alarm per entry. `init` starts two requests, one for
 * the entries and one for whether the plan is already added; both callbacks post messages to
 * `handler`, which does all UI and alarm work on the main thread. Message 1 fills `array`,
 * `intents` and `pendings` at matching indexes; the add (31) and delete (21) steps then walk those
 * shared lists.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.service.PlanReceiver;
import com.brivelor.ibb.service.TimerService;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("SimpleDateFormat")
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {
	HttpPostData httpPostData;
	MyAdapter adapter;
	Button addOrDel;
	/**
	 * Button mode: -1 until the plan-status reply arrives, 2 when the plan exists (button
	 * deletes), 3 when it does not (button adds); while -1, taps on the button send nothing.
	 */
	int addDel = -1;
	/**
	 * Plan entries from message 1, read by the adapter and by the alarm loops; null until the
	 * first load, which the adapter shows as zero rows.
	 */
	JSONArray array;
	ListView listView;
	Handler handler;
	/**
	 * Entry i of `pendings` and of `intents` belongs to entry i of `array`.
	 */
	List<PendingIntent> pendings;
	List<Intent> intents;
	/**
	 * Filled only on Meizu devices in message 31 and handed to `TimerService`.
	 */
	String[] time, detail;

	@Override
	public int getContentViewResourceID() {
		return R.layout.add_friends_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Network callbacks post here so that list, button and alarm changes run on the main
		// looper, whatever thread the reply arrives on.
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Message 1: new plan entries. The list is refreshed, then the intent lists
					// are rebuilt from scratch so that indexes keep matching `array`.
					array = (JSONArray) msg.obj;
					adapter.notifyDataSetChanged();
					if (intents != null) {
						intents.clear();
					} else {
						intents = new ArrayList<Intent>();
					}
					if (pendings != null) {
						pendings.clear();
					} else {
						pendings = new ArrayList<PendingIntent>();
					}
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject obj = array.getJSONObject(i);
							String time = obj.getString("time");
							String detail = obj.getString("detail");

							Intent intent = new Intent(AddFriendsActivity.this, PlanReceiver.class);
							intent.setAction("dp.action.alter");
							intent.putExtra("time", time);
							intent.putExtra("detail", detail);
							// Request code i + 1024 gives each entry its own PendingIntent, so
							// entry 0 gets 1024 and entry 2 gets 1026. FLAG_UPDATE_CURRENT makes a
							// reload reuse and update an existing one with the same code. Keeping
							// these objects lets message 21 cancel exactly these alarms.
							PendingIntent pending = PendingIntent.getBroadcast(AddFriendsActivity.this, i + 1024,
									intent, PendingIntent.FLAG_UPDATE_CURRENT);
							intents.add(intent);
							pendings.add(pending);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// Message 2: the server already lists a plan with pid 1, so the button offers
				// deletion.
				case 2:
					addDel = 2;
					addOrDel.setBackgroundResource(R.drawable.bg_tip3);
					addOrDel.setText("删除计划");
					addOrDel.setVisibility(View.VISIBLE);
					break;
				// Message 3: no pid 1 plan was found, so the button offers adding.
				case 3:
					addDel = 3;
					addOrDel.setBackgroundResource(R.drawable.bg_tip2);
					addOrDel.setText("添加计划");
					addOrDel.setVisibility(View.VISIBLE);
					break;
				// Message 21: the server deleted the plan. This clears `addedPlan`, removes each
				// entry's "seven_<time>" key, cancels its alarm, then clears the lists and
				// `setted_Notify` and closes the screen.
				case 21:
					AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					AppPreference appref = AppPreference.getAppPreference(AddFriendsActivity.this);
					appref.commitBoolean("addedPlan", false);
					// Bounded by `array`, but it indexes `intents` and `pendings` with the same i.
					for (int i = 0; array != null && i < array.length(); i++) {
						if (pendings != null && pendings.size() > 0) {
							appref.remove("seven_" + intents.get(i).getExtras().getString("time"));
							alarm.cancel(pendings.get(i));
						}
					}
					if (pendings != null) {
						pendings.clear();
						intents.clear();
					}
					AppPreference.getAppPreference(AddFriendsActivity.this).commitBoolean("setted_Notify",
							false);
					Toast.makeText(AddFriendsActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
					finish();
					break;
				// Message 31: the server added the plan. This sets `addedPlan` and schedules one
				// alarm per entry.
				case 31:
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					SimpleDateFormat format = new SimpleDateFormat("HH:mm");
					SimpleDateFormat xx = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					int year;
					AppPreference appr = AppPreference.getAppPreference(AddFriendsActivity.this);
					appr.commitBoolean("addedPlan", true);
					if (intents != null && pendings != null) {
						// On Meizu devices the times and details are also passed to
						// `TimerService`, as two parallel string arrays in a bundle under "data".
						if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
							time = new String[intents.size()];
							detail = new String[intents.size()];
							
							for(int i = 0; i < time.length; i++){
								time[i] = intents.get(i).getStringExtra("time");
								detail[i] = intents.get(i).getStringExtra("detail");
							}
							Intent service = new Intent(AddFriendsActivity.this,TimerService.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("time", time);
							bundle.putStringArray("detail", detail);
							service.putExtra("data", bundle);
							startService(service);
						}
						// `calendar` is reset to now on each pass, so every entry is scheduled
						// relative to the current moment, in GMT+8.
						for (int i = 0; i < array.length(); i++) {
							calendar.setTimeInMillis(System.currentTimeMillis());
							try {
								Calendar ca = Calendar.getInstance();
								// The "HH:mm" parse leaves only the hour and minute meaningful in
								// `ca`; its date is ignored below.
								ca.setTime(format.parse(intents.get(i).getExtras().getString("time")));
								// If today's reminder time has already passed, start from tomorrow
								if (calendar.get(Calendar.HOUR_OF_DAY) > ca.get(Calendar.HOUR_OF_DAY)
										|| (calendar.get(Calendar.HOUR_OF_DAY) == ca.get(Calendar.HOUR_OF_DAY)
										&& calendar.get(Calendar.MINUTE) >= ca.get(Calendar.MINUTE))) {
									// The next occurrence moves to tomorrow. On the last day of
									// the year (day 366 in a leap year, otherwise 365) it jumps to
									// day 1 of the next year instead. For example, on day 365 of a
									// non-leap year the year is increased by one and the day set
									// to 1.
									year = calendar.get(Calendar.YEAR);
									if (year % 400 == 0 || (year % 100 != 0 && year % 4 == 0)) {
										if (calendar.get(Calendar.DAY_OF_YEAR) == 366) {
											calendar.add(Calendar.YEAR, 1);
											calendar.clear(Calendar.DAY_OF_YEAR);
											calendar.set(Calendar.DAY_OF_YEAR, 1);
										} else {
											calendar.add(Calendar.DAY_OF_YEAR, 1);
										}
									} else {
										if (calendar.get(Calendar.DAY_OF_YEAR) == 365) {
											calendar.add(Calendar.YEAR, 1);
											calendar.clear(Calendar.DAY_OF_YEAR);
											calendar.set(Calendar.DAY_OF_YEAR, 1);
										} else {
											calendar.add(Calendar.DAY_OF_YEAR, 1);
										}
									}
								}
								// Keeps the chosen date and replaces the time of day with the
								// entry's hour and minute at zero seconds. If it is now 22:40,
								// entry "22:30" fires tomorrow at 22:30 and entry "23:00" fires
								// today at 23:00.
								calendar.clear(Calendar.HOUR_OF_DAY);
								calendar.clear(Calendar.MINUTE);
								calendar.clear(Calendar.SECOND);
								calendar.clear(Calendar.MILLISECOND);
								calendar.set(Calendar.HOUR_OF_DAY, ca.get(Calendar.HOUR_OF_DAY));
								calendar.set(Calendar.MINUTE, ca.get(Calendar.MINUTE));
								calendar.set(Calendar.SECOND, 0);
								calendar.set(Calendar.MILLISECOND, 0);
								MyLog.e("tag", xx.format(calendar.getTime()));
								// Repeats every INTERVAL_DAY from the first trigger and wakes the
								// device.
								am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
										pendings.get(i));
								
								// Stores 0 under "seven_<time>" for this entry; message 21 removes
								// the same key.
								appr.commitInt("seven_" + intents.get(i).getExtras().getString("time"), 0);
							} catch (ParseException e) {
								MyLog.e("tag", e.toString());
							}

						}
					}

					AppPreference.getAppPreference(AddFriendsActivity.this).commitBoolean("setted_Notify",
							true);

					// The screen closes only when the success dialog is dismissed.
					DialogFactory.createDialogForSleepReportAlert(AddFriendsActivity.this, "添加成功!", "注意事项:\n\n手机"
							+ "关机" + "或者" + "重启" + "后需要重新添加计划使得计划" + "继续进行" + ".", new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					}).show();
					break;
				}
			}

		};
		// Runs after `handler` exists, because the request callbacks started in `init` post to it.
		init();
	}

	private void init() {
		ImageView back = (ImageView) findViewById(R.id.main_left_icon);
		back.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		back.setOnClickListener(this);
		addOrDel = (Button) findViewById(R.id.addOrDelPlan);
		addOrDel.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		((TextView) findViewById(R.id.tx_TopBarTitle)).setText("睡眠计划");

		httpPostData = HttpPostData.getInstance();
		if (MyApplication.APP_USER != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", MyApplication.APP_USER.getId());
			// These parameters ask the content service for plan 1.
			map.put("pid", "1");
			map.put("cnt", "1");
			httpPostData.asyncUploadStr(Config.host_GetHealthContent, ParamsUtils.toPostStr(map),
					new HttpRequestResultCallback() {

						@Override
						public void requestSuccess(String urlStr, String resultStr) {
							JSONTokener tokener = new JSONTokener(resultStr);
							try {
								JSONObject js = (JSONObject) tokener.nextValue();
								if (js.getInt("z") == 1) {
									MyLog.e("result", js.toString());
									// The reply is nested: "li"[0] is an object whose "con" field
									// is a JSON string; parsed again, it holds the "content"
									// array. Each element of that array needs "time" and "detail".
									String con = js.getJSONArray("li").get(0).toString();
									JSONTokener ton = new JSONTokener(con);
									js = (JSONObject) ton.nextValue();
									ton = new JSONTokener(js.getString("con").toString());
									JSONObject plan = (JSONObject) ton.nextValue();
									JSONArray ays = plan.getJSONArray("content");
									Message msg = handler.obtainMessage(1, ays);
									msg.sendToTarget();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {

						}
					});
			// Reusing the map is possible because the first request's body string was already
			// built from it.
			map.clear();
			map.put("id", MyApplication.APP_USER.getId());
			httpPostData.asyncUploadStr(Config.host_GetHealthPlan, ParamsUtils.toPostStr(map),
					new HttpRequestResultCallback() {

						@Override
						public void requestSuccess(String urlStr, String resultStr) {
							JSONTokener tokener = new JSONTokener(resultStr);
							try {
								JSONObject js = (JSONObject) tokener.nextValue();
								if (js.getInt("z") == 1) {
									MyLog.e("result", js.toString());
									JSONArray array = js.getJSONArray("li");
									Message msg = handler.obtainMessage();
									boolean b = true;
									// The single message is sent once: as 2 on the first pid 1
									// entry, or as 3 if the loop finds none.
									for (int i = 0; i < array.length(); i++) {
										if (array.getJSONObject(i).getInt("pid") == 1) {
											msg.what = 2;
											msg.sendToTarget();
											b = false;
											break;
										}
									}
									if (b) {
										msg.what = 3;
										msg.sendToTarget();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;

		case R.id.addOrDelPlan:
			Map<String, String> map = new HashMap<String, String>();
			// Both add and delete send the user id with pid 1; which endpoint is used depends on
			// the mode last set by message 2 or 3.
			map.put("id", MyApplication.APP_USER.getId());
			map.put("pid", "1");
			switch (addDel) {
			case 2:
				httpPostData.asyncUploadStr(Config.host_DelHealthPlan, ParamsUtils.toPostStr(map), addOrDelCallback);
				break;
			case 3:
				httpPostData.asyncUploadStr(Config.host_AddHealthPlan, ParamsUtils.toPostStr(map), addOrDelCallback);
				break;

			default:
				break;
			}
			break;
		}
	}

	/**
	 * Shared by add and delete. On z == 1 it maps the current `addDel` to message 21 or 31. A z
	 * other than 1 or a parse error posts nothing, and a mode that is neither leaves what at 0,
	 * which the handler ignores.
	 */
	HttpRequestResultCallback addOrDelCallback = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener tokener = new JSONTokener(resultStr);
			try {
				JSONObject js = (JSONObject) tokener.nextValue();
				if (js.getInt("z") == 1) {
					Message msg = handler.obtainMessage();
					if (addDel == 2) {
						msg.what = 21;
					} else if (addDel == 3) {
						msg.what = 31;
					}
					msg.sendToTarget();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {

		}
	};

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows `array`, so `notifyDataSetChanged` after message 1 sets it shows
			// the new entries.
			return array == null ? 0 : array.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows are read straight from `array` in `getView`.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their `ViewHold` in the tag, so the lookups run only when a row
			// is first inflated.
			ViewHold vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sevenday_slp_item, null);

				vh = new ViewHold();
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.detail = (TextView) convertView.findViewById(R.id.detail);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}
			try {
				JSONObject obj = (JSONObject) array.get(position);
				String time = obj.getString("time");
				String detail = obj.getString("detail");
				vh.time.setText(time);
				vh.detail.setText(detail);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's time and detail text views between reuses.
	 */
	private class ViewHold {
		public TextView time, detail;
	}

}

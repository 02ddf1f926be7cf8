/*
 * List adapter that shows the timeline of one call record as rows, each with status code 2 (call),
 * 3 (response) or 4 (finish), and lets the current user answer the newest call or finish their
 * newest response. The constructor and every reload first run getLagerStatus to find the newest
 * call, response and finish beans, then numbers to find where each year-month block starts;
 * getView compares each row against those beans to decide whether to show an action button and a
 * month header. Clicking a button posts the new status through disponseCall, getRespondCallBack
 * turns the server reply into a handler message, and on success the adapter reloads the detail
 * list through GetDiscoverCallData. The reloaded list comes back in dataCallBack, is cached, and
 * replaces the shown list on the handler's thread.
 */
package com.brivelor.ibb.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.GetDiscoverCallData;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.DateFormatTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CallDetailAdapter extends BaseAdapter implements GetDiscoverCallData.DataSourceCallBack {
	/**
	 * Handler message codes for the status post's outcome; Request_Success marks a reloaded list
	 * arriving from dataCallBack.
	 */
	private static final int FAIL = 10013;
	private static final int SUCCESS = 10012;
	private Context context;
	private ArrayList<CallDetailBean> callDisponses;
	// 装最新的数据
	private CallDetailBean newCall;// 最新呼叫
	/**
	 * These newest-bean fields are written only by getLagerStatus and read by getView to decide
	 * which row gets an action button.
	 */
	private CallDetailBean newDispose;// 所有用户最新的响应
	private CallDetailBean newFinish;//所有用户最新的完成
	private CallDetailBean myNewDispose;// 我最新的响应
	private CallDetailBean myNewFinish;//我最新的完成
	private HttpPostData mHttpClient;
	private Dialog pdialog;
	public static final int Request_Success = 1001;
	private static final String TAG = "DiscoverCallAdapter";
	private GetDiscoverCallData getCallData;
	/**
	 * Call ID sent with every status post and used to reload the list and to name its cache entry.
	 */
	private String did = "";// 用户选中的呼叫ID
	private String dataTemp = "";
	private AnimationDrawable loadingAnimation;
	// 每个年月在列表中第一次出现的位置
	private HashMap<String, Integer> positionTemp = null;

	/**
	 * callDisponses must be non-null, since numbers iterates it directly; getLagerStatus runs
	 * first so getView has the newest beans ready for the first layout pass.
	 */
	public CallDetailAdapter(Context context, ArrayList<CallDetailBean> callDisponses, String did) {
		this.context = context;
		// 获得当前列表中的最新呼叫，在执行相应，以及是否完成
		getLagerStatus(callDisponses);
		this.callDisponses = callDisponses;
		numbers();
		this.did = did;
		// 获取网络请求实例
		mHttpClient = HttpPostData.getInstance();
	}

	/**
	 * Null-safe count, although the constructor already needs a non-null list.
	 */
	@Override
	public int getCount() {
		return callDisponses == null ? 0 : callDisponses.size();
	}

	/**
	 * Returns the position itself rather than the bean.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through ViewHolder, so every branch below must reset visibility, texts and
	 * colors it changes, or a recycled row keeps the previous row's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.descover_call_item_layout, null);
			mHolder = new ViewHolder();

			mHolder.disponseRelativeLayout = (LinearLayout) convertView.findViewById(R.id.disponseRelativeLayout);
			mHolder.user_img = (RoundImageView) convertView.findViewById(R.id.user_img);
			mHolder.callingText = (TextView) convertView.findViewById(R.id.callingText);
			mHolder.ling = (ImageView) convertView.findViewById(R.id.ling);
			mHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			mHolder.handUp = (ImageView) convertView.findViewById(R.id.handUp);
			mHolder.disponseLayout = (LinearLayout) convertView.findViewById(R.id.disponseLayout);
			mHolder.responseText = (TextView) convertView.findViewById(R.id.responseText);
			mHolder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
			mHolder.month_name = (TextView) convertView.findViewById(R.id.month_name);
			mHolder.year_name = (TextView) convertView.findViewById(R.id.year_name);
			mHolder.view = convertView.findViewById(R.id.view);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CallDetailBean deviceBean = callDisponses.get(position);
		// st and tm must be numeric strings; parseInt and parseLong throw on anything else.
		int st = Integer.parseInt(deviceBean.getSt());
		String user_img = String.valueOf(deviceBean.getIc());
		String nm = deviceBean.getNm();
		String time = DateFormatTools.toDateString(Long.parseLong(deviceBean.getTm()));
		MyLog.i("test", "usericon=" + user_img);
		final String dlid = String.valueOf(deviceBean.getDlid());
		//分页
		final String date = DateFormatTools.toDateYearMonth(Long.parseLong(deviceBean.getTm()));
		// The month header shows only on the row whose index numbers stored for this row's
		// year-month. The date string splits on "-" into year then month, giving texts like
		// "2024年" and "03月" style labels.
		if (null != positionTemp && positionTemp.size() > 0) {
			// 日期分界线是否显示
			if (position == positionTemp.get(date)) {
				String[] strs = date.split("-");
				mHolder.linearLayout2.setVisibility(View.VISIBLE);
				mHolder.view.setVisibility(View.GONE);
				mHolder.month_name.setText(new StringBuilder(strs[1]).append("月").toString());
				mHolder.year_name.setText(new StringBuilder(strs[0]).append("年").toString());
			} else {
				mHolder.linearLayout2.setVisibility(View.GONE);
				mHolder.view.setVisibility(View.VISIBLE);
			}
		}

		// ID of the logged-in user, compared with a row's uid to decide whether the finish button
		// belongs to them and sent as "id" when posting.
		String UIDTemp = MyApplication.APP_USER.getId();

		// 取出当前的信息
		String timeTemp = "0";
		// "0" stands for a missing status so the parseLong calls below treat it as time 0; e.g.
		// with no finish at all, newfinist is 0 and never beats a real call time.
		String newCalltime = "0";
		String newDisposetime = "0";
		String newFinishtime = "0";

		String uid = "";
		if (null != deviceBean) {
			timeTemp = deviceBean.getTm();// 时间
			uid = deviceBean.getUid();// uid;
		}
		// 最新呼叫
		if (null != newCall) {
			newCalltime = newCall.getTm();// 呼叫时间
			newCall.getUid();
		}
		// 最新相应
		if (null != newDispose) {
			newDisposetime = newDispose.getTm();// 响应时间
			newDispose.getUid();
		}
		// 最新完成
		if (null != newFinish) {
			newFinishtime = newFinish.getTm();// 完成时间
			newFinish.getUid();
		}

		if (null != myNewDispose) {
			myNewDispose.getTm();// 我的响应时间
		}

		if (null != myNewFinish) {
			myNewFinish.getTm();// 完成时间
		}

		if (null == nm)
			nm = "";
		// 头像
		if (2 == st) {
			// Call rows always show the fixed status_2 icon instead of the user's avatar.
			mHolder.user_img.setImageDrawable(context.getResources().getDrawable(R.drawable.status_2));
		} else {
			// String.valueOf turns a null icon into the text "null", which is why that literal is
			// treated as no image.
			if (null != user_img && !user_img.equals("") && !user_img.equals("null")) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.loading)
						.showImageOnFail(R.drawable.d)
						.showImageForEmptyUri(context.getResources().getDrawable(R.drawable.d))
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				ImageLoader.getInstance().displayImage(user_img, mHolder.user_img,
						options);
			} else {

				mHolder.user_img.setImageResource(R.drawable.d);
			}
		}

		// A new loader is made on each getView; the handler later registers its callback on
		// whichever instance was created last.
		getCallData = new GetDiscoverCallData(context);
		long newCallTime = Long.parseLong(newCalltime);
		long newDispost = Long.parseLong(newDisposetime);
		long newfinist = Long.parseLong(newFinishtime);

		// 当前列表中存在呼叫0x02 并且当前项为0x02
		if (2 == st) {
			// The empty check only triggers when the row's own tm is empty; newCalltime is at
			// least "0".
			if (TextUtils.isEmpty(timeTemp) || TextUtils.isEmpty(newCalltime)) {
				mHolder.disponseLayout.setVisibility(View.GONE);
				mHolder.timeText.setVisibility(View.VISIBLE);
				// 背景图
				initView(st, time, "", mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText,
						mHolder.disponseLayout);
			} else {
				// 判定当前项是否为最新呼叫
				if (timeTemp.equals(newCalltime)) {
					// 呼叫之后已有响应或完成
					if (newDispost > newCallTime || newfinist > newCallTime) {
						// 隐藏响应按钮
						mHolder.disponseLayout.setVisibility(View.GONE);
						mHolder.timeText.setVisibility(View.VISIBLE);
						// 背景图
						initView(st, time, "", mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText,
								mHolder.disponseLayout);
					} else {
						// 显示响应按钮
						mHolder.disponseLayout.setVisibility(View.VISIBLE);
						mHolder.ling.setVisibility(View.VISIBLE);
						mHolder.timeText.setVisibility(View.VISIBLE);
						// 背景图
						initView(st, time, "", mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText,
								mHolder.disponseLayout);
						// The ringing animation is a background AnimationDrawable; it must be set
						// before getBackground is cast and started.
						mHolder.ling.setBackgroundResource(R.anim.ling_loading);
						loadingAnimation = (AnimationDrawable) mHolder.ling.getBackground();
						loadingAnimation.start();
						mHolder.handUp.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hand_up));

						// 显示响应
						mHolder.responseText.setText(R.string.response);
						mHolder.disponseLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The loading dialog is created and shown only while pdialog is
								// still null.
								if (pdialog == null) {
									pdialog = DialogFactory.createDialogForLoadingSameStyle(context);
									pdialog.show();
								}
								// Posts status "3" (respond) for this row's dlid under the
								// adapter's call ID.
								disponseCall(did, "3", dlid, UIDTemp);
							}
						});
					}
				} else {
					mHolder.disponseLayout.setVisibility(View.GONE);
					mHolder.timeText.setVisibility(View.VISIBLE);
					// 底色图
					initView(st, time, "", mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText,
							mHolder.disponseLayout);
				}
			}
			// Each status branch returns early so the later status checks never run for this row.
			return convertView;
		}

		if (3 == st) {
			// Response rows hide the ringing icon in every case because a recycled call row may
			// have left it visible.
			if (TextUtils.isEmpty(timeTemp) || TextUtils.isEmpty(newDisposetime)) {
				mHolder.disponseLayout.setVisibility(View.GONE);
				mHolder.timeText.setVisibility(View.VISIBLE);
				mHolder.ling.setVisibility(View.GONE);
				// 底色图
				initView(st, time, nm, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText,
						mHolder.disponseLayout);
			} else {
				// 判定是否是最新响应
				if (timeTemp.equals(newDisposetime)) {
					// 判定是否是自己的工单
					if (uid.equals(UIDTemp)) {
						// 有效时间范围
						if (newfinist > newDispost || newCallTime > newDispost) {
							mHolder.disponseLayout.setVisibility(View.GONE);
							mHolder.timeText.setVisibility(View.VISIBLE);
							mHolder.ling.setVisibility(View.GONE);
							// 底色图
							initView(st, time, nm, mHolder.disponseRelativeLayout, mHolder.callingText,
									mHolder.timeText, mHolder.disponseLayout);
						} else {
							mHolder.disponseLayout.setVisibility(View.VISIBLE);
							mHolder.ling.setVisibility(View.GONE);
							mHolder.timeText.setVisibility(View.VISIBLE);
							// 底色
							initView(st, time, nm, mHolder.disponseRelativeLayout, mHolder.callingText,
									mHolder.timeText, mHolder.disponseLayout);

							mHolder.handUp.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ok));
							mHolder.responseText.setText(R.string.finish);
							mHolder.disponseLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (pdialog == null) {
										pdialog = DialogFactory.createDialogForLoadingSameStyle(context);
										pdialog.show();
									}
									// Posts status "4" (finish) for this response's dlid.
									disponseCall(did, "4", dlid, UIDTemp);
								}
							});
						}
					} else {
						mHolder.disponseLayout.setVisibility(View.GONE);
						mHolder.timeText.setVisibility(View.VISIBLE);
						mHolder.ling.setVisibility(View.GONE);
						initView(st, time, nm, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText,
								mHolder.disponseLayout);
					}

				} else {
					// 底色图片
					mHolder.disponseLayout.setVisibility(View.GONE);
					mHolder.timeText.setVisibility(View.VISIBLE);
					mHolder.ling.setVisibility(View.GONE);
					initView(st, time, nm, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText,
							mHolder.disponseLayout);
				}
			}
			return convertView;
		}

		// Finished rows never get an action button.
		if (4 == st) {
			mHolder.disponseLayout.setVisibility(View.GONE);
			mHolder.ling.setVisibility(View.GONE);
			mHolder.timeText.setVisibility(View.VISIBLE);
			// 底色
			initView(st, time, nm, mHolder.disponseRelativeLayout, mHolder.callingText, mHolder.timeText,
					mHolder.disponseLayout);
			return convertView;
		}
		// Rows with any other st value keep whatever the recycled view last showed, apart from the
		// header and avatar set above.
		return convertView;
	}

	/**
	 * Colors and texts the status row by its code. For call rows nm is ignored and a fixed
	 * "calling" text is shown, while response and finish rows prefix the user's name. Other codes
	 * leave the views unchanged.
	 */
	private void initView(int status, String time, String nm, LinearLayout disponseRelativeLayout, TextView callingText,
			TextView timeText, LinearLayout disponseLayout) {
		if (2 == status) {
			disponseRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_icon));
//			 底色
			disponseLayout.setBackgroundColor(Color.parseColor("#CB5959"));
			// 时间
			timeText.setTextColor(Color.parseColor("#FFFFFF"));
			callingText.setTextColor(Color.parseColor("#FFFFFF"));
			callingText.setText(R.string.calling);
			timeText.setText(time);
		} else if (3 == status) {
			disponseRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_icon));
//			 底色
			disponseLayout.setBackgroundColor(Color.parseColor("#58B2CC"));
			callingText.setTextColor(Color.parseColor("#323232"));
			callingText.setText(new StringBuilder(nm).append(" ").append(context.getString(R.string.responding))
					.toString());
			// 时间
			timeText.setTextColor(Color.parseColor("#787878"));
			timeText.setText(time);
		} else if (4 == status) {
			// Finish rows leave disponseLayout's background as it was, since that layout is hidden
			// for them.
			disponseRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_icon));
			callingText.setTextColor(Color.parseColor("#323232"));
			callingText.setText(new StringBuilder(nm).append(" ").append(context.getString(R.string.finish))
					.toString());
			// 时间
			timeText.setTextColor(Color.parseColor("#787878"));
			timeText.setText(time);
		}
	}

	/**
	 * Holds the child views of one inflated row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout disponseRelativeLayout;
		RoundImageView user_img;
		//呼叫文字
		TextView callingText;
		//第二行具体时间
		TextView timeText;
		ImageView ling;
		ImageView handUp;
		LinearLayout disponseLayout;
		TextView responseText;
		/**
		 * linearLayout2 is the year-month header; view is the divider shown on rows without a
		 * header.
		 */
		LinearLayout linearLayout2;
		TextView month_name;
		TextView year_name;
		View view;
	}

	/**
	 * 记录每个年月在列表中第一次出现的位置
	 */
	private void numbers() {
		// Rebuilds the map from scratch. A new key is written only when the month differs from the
		// previous row, so a month that reappears later is overwritten with the later index.
		// Example: months A, A, B, A give A→3 and B→2.
		positionTemp = new HashMap<String, Integer>();
		String dataTemp = "";
		String date = "";
		for (int i = 0; i < callDisponses.size(); i++) {
			date = DateFormatTools.toDateYearMonth(Long.parseLong(callDisponses.get(i).getTm()));

			// Seeds the first row's month at index 0 so the first row always starts a block.
			if (i == 0) {
				dataTemp = DateFormatTools.toDateYearMonth(Long.parseLong(callDisponses.get(0).getTm()));
				positionTemp.put(dataTemp, 0);

			}

			if (!dataTemp.equals(date)) {
				dataTemp = date;
				positionTemp.put(dataTemp, i);
			}
		}


	}

	/**
	 * Parses the status-post reply as a JSON object and posts SUCCESS when field "z" equals 1,
	 * FAIL otherwise. On a parse exception only the stack trace is printed and no message is
	 * posted.
	 */
	HttpRequestResultCallback getRespondCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String requestUrl, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			try {

				JSONObject json = (JSONObject) jsonParser.nextValue();
				if (1 == json.getInt("z")) {
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void requestFail(String requestUrl, int errcode, int httpresponecode, String errormsg) {
			// Network failure is reported the same way as a server-side refusal.
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The unchecked suppression covers the cast of msg.obj to a bean list in the Request_Success
	 * case.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				if (pdialog != null)
					pdialog.dismiss();
				// After a successful post the list is reloaded so the new status row and button
				// states appear; the reload result arrives in dataCallBack.
				getCallData.setCallBack(CallDetailAdapter.this);
				getCallData.getCallDetailAction("", "", did);
				break;
			case FAIL:
				if (pdialog != null)
					pdialog.dismiss();
				Toast.makeText(context, context.getString(R.string.fail), Toast.LENGTH_LONG).show();
				break;
			case Request_Success:
				// getLagerStatus runs even for an empty result, so it can update the newest beans
				// while the shown list stays unchanged.
				List<CallDetailBean> callDetailBeanLists = (List<CallDetailBean>) msg.obj;
				getLagerStatus(callDetailBeanLists);
				if (callDetailBeanLists.size() > 0) {
					// Clears the list object held until now, then adopts the new list object and
					// recomputes month positions before notifying the view.
					callDisponses.clear();
					callDisponses = (ArrayList<CallDetailBean>) callDetailBeanLists;
					numbers();
					// 调用适配器更新ListView
					notifyDataSetChanged();
				}
				break;
			}

		}
	};

	/**
	 * Caches non-empty results under TAG plus the call ID, then hands the list to the handler so
	 * the shown list is replaced on the handler's thread.
	 */
	@Override
	public void dataCallBack(ArrayList<CallDetailBean> datas) {
		// 保存当前数据
		if (null != datas && datas.size() > 0) {
			// 保存数据于本地
			CacheTools.saveHttpCache(MyApplication.CACHE_DIR, TAG + did, datas);
		}
		Message msg = new Message();
		msg.what = Request_Success;
		msg.obj = datas;
		handler.sendMessage(msg);
	}

	/**
	 * Posts the form fields id, did, st and dlid to Config.host_respondCall; the reply is handled
	 * by getRespondCallBack.
	 */
	private void disponseCall(String did, String st, String dlid, String uid) {
		// Nothing is sent when uid is null.
		if (null != uid) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", uid);
			map.put("did", did);
			map.put("st", st);
			map.put("dlid", dlid);
			mHttpClient.asyncUploadStr(Config.host_respondCall, ParamsUtils.toPostStr(map), getRespondCallBack);
		}
	}

	/**
	 * 获取相应的最新状态
	 */
	protected void getLagerStatus(List<CallDetailBean> callDetailBeanLists) {
		// The locals restart empty each run, but the bean fields are only overwritten, never
		// cleared, so a status absent from the new list keeps the bean found by an earlier scan.
		String lagerNewCallTime = "";// 最新的呼叫时间
		String lagerNewDisposeTime = "";// 最新的响应时间
		String lagerNewFinishTime = "";// 最新的完成时间
		String myNewDisponseTime = "";// 我最新的响应时间
		String myNewFinishTime = "";// 我最新的完成时间

		String time;
		String st;
		long beanTime;
		for (CallDetailBean bean : callDetailBeanLists) {
			time = bean.getTm();
			st = bean.getSt();
			// Beans without tm are skipped; tm must otherwise be numeric for parseLong.
			if (time == null || !(time instanceof String))
				continue;

			beanTime = Long.parseLong(time);
			// 判断是否为最新的呼叫时间
			if ("2".equals(st)) {
				// 第一次赋值
				if ("".equals(lagerNewCallTime)) {
					lagerNewCallTime = time;
					newCall = bean;
				}

				// The first bean of a kind seeds the maximum, and a later bean replaces it only
				// with a strictly greater time. Example: calls at 5, 9, 9 keep the first bean at
				// 9.
				long lTime = Long.parseLong(lagerNewCallTime);
				// 判断是否大于最新的呼叫时间
				if (lTime < beanTime) {
					lagerNewCallTime = time;
					newCall = bean;
				}
			}

			// 判断是否为最新的响应时间
			if ("3".equals(st)) {
				// 第一次赋值
				if ("".equals(lagerNewDisposeTime)) {
					lagerNewDisposeTime = time;
					newDispose = bean;
				}

				long lTime = Long.parseLong(lagerNewDisposeTime);
				// 判断是否大于最新的响应时间
				if (lTime < beanTime) {
					lagerNewDisposeTime = time;
					newDispose = bean;
				}
				// 判断是否为自己的响应
				String uid = MyApplication.APP_USER.getId();
				// Per-user tracking repeats the same maximum search restricted to beans whose uid
				// equals the logged-in user.
				if (uid.equals(bean.getUid())) {
					// 第一次进行赋值
					if ("".equals(myNewDisponseTime)) {
						myNewDisponseTime = time;
						myNewDispose = bean;
					}
					// 判断是否大于最新的响应时间
					long myDisposeTime = Long.parseLong(myNewDisponseTime);

					if (myDisposeTime < beanTime) {
						myNewDisponseTime = time;
						myNewDispose = bean;
					}
				}
			}

			// 判断是最新的完成时间
			if ("4".equals(st)) {
				// 第一次赋值
				if ("".equals(lagerNewFinishTime)) {
					lagerNewFinishTime = time;
					newFinish = bean;
				}

				long lTime = Long.parseLong(lagerNewFinishTime);
				// 判断是否大于最新的完成时间
				if (lTime < beanTime) {
					lagerNewFinishTime = time;
					newFinish = bean;
				}

				// 判断是否是自己的完成
				String uid = MyApplication.APP_USER.getId();
				// Same per-user maximum search as for responses, applied to the user's own
				// finishes.
				if (uid.equals(bean.getUid())) {
					// 第一次赋值
					if ("".equals(myNewFinishTime)) {
						myNewFinishTime = time;
						myNewFinish = bean;
					}
					// 判断是否大于最新的完成时间
					long myTime = Long.parseLong(myNewFinishTime);
					if (myTime < beanTime) {
						myNewFinishTime = time;
						myNewFinish = bean;
					}
				}
			}
		}
	}
}

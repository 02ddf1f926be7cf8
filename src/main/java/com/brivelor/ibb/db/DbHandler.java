/*
 * Keeps a local SQLite copy of three push-rule tables (custompush_condition, custompush_action,
 * custompush_respond) up to date with the server, and answers lookups by type and range. share()
 * creates the one shared handler. On first use it copies the bundled asset into the app's database
 * path if that file is missing, then opens it read-write. syncWebData() starts one asynchronous
 * request per table, each carrying the newest stored time, and each callback upserts the returned
 * rows. Every query checks mDatabase and falls back to a default when it is null, using 0 as the
 * not-found id or type.
 */
package com.brivelor.ibb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.datas.CustomPushDataObject;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DbHandler {
	private static final String DB_NAME = "hy.lite";
	/**
	 * Resolved once when the class loads, so MyApplication.AppContext must already be set by then;
	 * the same path is the copy target and the file that is opened.
	 */
	private static final String DB_PATH = MyApplication.AppContext.getDatabasePath(DB_NAME).getPath();
	public static final int web_actionData_finish = 101;		//Action数据更新成功
	public static final int web_conditionData_finish = 102;		//Condition数据更新成功
	public static final int web_respondData_finish = 103;		//Respond数据更新成功

	/**
	 * Type codes are compared against the type column of a table; the number 1 means something
	 * different in each table, so a code only has meaning together with its table.
	 */
	public final static int db_conditionType_time = 1;		//当日时间范围类型
	
	public final static int db_actionType_call = 1;			//紧急呼叫类型
	public final static int db_actionType_heart = 2;		//心率异常类型
	public final static int db_actionType_breath = 3;		//呼吸异常类型
	public static final int db_actionType_outbed = 4;		//离床
	public static final int db_actionType_dealcall = 5;		//处理的呼叫
	
	public static final int db_respondType_apppush = 1;		//APP推送
	
	private Context context;
	private SQLiteDatabase mDatabase;
	/**
	 * Created lazily by share() and never reset.
	 */
	private static DbHandler share_db = null; 	
	
	/**
	 * Only the first call creates the handler and runs copy-then-open; later calls return the same
	 * object, even when the open failed and mDatabase stayed null.
	 */
	public static DbHandler share(){
		if( share_db == null ){
			share_db = new DbHandler();
			share_db.copyLoadDB();
		}
		return share_db;
	}
	
	/**
	 * The reference is not cleared, and share() will not reopen the database because the instance
	 * already exists.
	 */
	public void close(){
		if( mDatabase != null ){
			mDatabase.close();
		}
	}
	
	/**
	 * Only stores the context; the database is opened by copyLoadDB() through share(), so a
	 * handler built directly with new keeps a null database and every query returns its default.
	 */
	public DbHandler(){
		context = MyApplication.AppContext;
		mDatabase = null;
	}
	
	private void copyLoadDB(){
		try {
			File dbFile = new File(DB_PATH);
			// Copies only when no file exists yet, so an existing database, including rows written
			// by earlier syncs, is never overwritten.
			if( dbFile.exists() == false ){ //从assets目录中复制数据库文档
				InputStream is = context.getAssets().open(DB_NAME);
				OutputStream os = new FileOutputStream(dbFile);
		
				// Streams the asset in 1 KB chunks until read signals end of stream.
				byte[] buffer = new byte[1024];
				int len;
				while((len = is.read(buffer)) > 0 ){
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				is.close();
			}
		} catch (Exception e) {
			new File(DB_PATH).delete(); //复制未完成: 删掉不完整的文档, 下次启动重新复制
		}
		
		// Runs whether or not the copy succeeded; after a failed copy the file is gone, and
		// opening without the create flag then fails, leaving mDatabase null.
		loadDB();
	}
	
	private void loadDB(){
		try {
			// OPEN_READWRITE without CREATE_IF_NECESSARY needs the file to exist; any error leaves
			// mDatabase null, which every method below treats as no data.
			mDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			mDatabase = null;
		}
	}

	
	/************************************************ 同步服务器数据 ************************************************/
	//同步数据
	public void syncWebData(){
		// The three requests are only started here; their results arrive later through the
		// callback fields below, in an order this method does not control.
		getWebActionData();
		getWebConditionData();
		getWebRespondData();
	}
	
	//获取服务器Action数据
	private void getWebActionData(){
		// The newest time in custompush_action, or "0" when there is none, is posted as tm; a
		// failed request leaves that time unchanged for the next sync.
		String lasttime = getLastActionTime();
		Map<String, String> map = new HashMap<String, String>();
		map.put("tm", lasttime);
		String postParamStr = ParamsUtils.toPostStr(map);

		HttpPostData.getInstance().asyncUploadStr(Config.host_pushGetActionData, postParamStr, getWebActionDataCallBack);
	}
	
	//获取服务器Condition数据
	private void getWebConditionData(){
		// Same request shape for custom push conditions.
		String lasttime = getLastConditionTime();
		Map<String, String> map = new HashMap<String, String>();
		map.put("tm", lasttime);
		String postParamStr = ParamsUtils.toPostStr(map);

		HttpPostData.getInstance().asyncUploadStr(Config.host_pushGetConditionData, postParamStr, 
				getWebConditionDataCallBack);
	}
	
	//获取服务器Respond数据
	private void getWebRespondData(){
		// Same request shape for custom push responds.
		String lasttime = getLastRespondTime();
		Map<String, String> map = new HashMap<String, String>();
		map.put("tm", lasttime);
		String postParamStr = ParamsUtils.toPostStr(map);

		HttpPostData.getInstance().asyncUploadStr(Config.host_pushGetRespondData, postParamStr, 
				getWebRespondDataCallBack);
	}
	
	/**
	 * Handles a reply object with fields z and Li; only z == 1 is processed, and each element of
	 * Li is upserted into custompush_action.
	 */
	HttpRequestResultCallback getWebActionDataCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener tokener = new JSONTokener(resultStr);
			
			try {
				// A reply whose top level is not an object, or that lacks z or Li, throws here or
				// just below and is caught, so the whole reply is dropped.
				JSONObject jo = (JSONObject) tokener.nextValue();
				if( jo.getInt("z") == 1 ) {
					JSONArray tmpArr = jo.getJSONArray("Li");
					if( tmpArr != null && tmpArr instanceof JSONArray ){
						for (int idx = 0; idx < tmpArr.length(); idx++) {  
						    // getJSONObject throws if an element is not an object, ending the
						    // loop; rows written before it stay stored because each insert runs on
						    // its own.
						    JSONObject oneJo = tmpArr.getJSONObject(idx);  
						    if( oneJo != null && oneJo instanceof JSONObject) {
						    	// Missing fields fall back to 0 for numbers and an empty string
						    	// for text, so an entry without id is written with id 0.
						    	int conid = (int) oneJo.optLong("id");
						    	int type = (int) oneJo.optLong("typ");
						    	String data1 = oneJo.optString("da1");
						    	String data2 = oneJo.optString("da2");
						    	String data3 = oneJo.optString("da3");
						    	String data4 = oneJo.optString("da4");
						    	int valid = (int) oneJo.optLong("val");
						    	// Read as a double here, while the other two callbacks read tm
						    	// with optLong; updateAction rounds it to a whole number either
						    	// way.
						    	double time = oneJo.optDouble("tm");
						    	String des = oneJo.optString("des");
						    	updateAction(conid, type, data1, data2, data3, data4, valid, time, des);
						    }
						}
					}
				}
			} catch (Exception e) {
				// Parse and insert errors are only printed; nothing is retried.
				e.printStackTrace();
			}
		}

		// Failures are ignored; the stored times stay as they were, so the next syncWebData() asks
		// from the same point.
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
		}
	};
	
	/**
	 * Same parsing as the action callback, writing into custompush_condition.
	 */
	HttpRequestResultCallback getWebConditionDataCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener tokener = new JSONTokener(resultStr);
			
			try {
				JSONObject jo = (JSONObject) tokener.nextValue();
				if( jo.getInt("z") == 1 ) {
					JSONArray tmpArr = jo.getJSONArray("Li");
					if( tmpArr != null && tmpArr instanceof JSONArray ){
						for (int idx = 0; idx < tmpArr.length(); idx++) {  
						    JSONObject oneJo = tmpArr.getJSONObject(idx);  
						    if( oneJo != null && oneJo instanceof JSONObject) {
						    	int conid = (int) oneJo.optLong("id");
						    	int type = (int)oneJo.optLong("typ");
						    	String data1 = oneJo.optString("da1");
						    	String data2 = oneJo.optString("da2");
						    	String data3 = oneJo.optString("da3");
						    	String data4 = oneJo.optString("da4");
						    	int valid = (int)oneJo.optLong("val");
						    	// optLong drops any fraction before the value widens to double,
						    	// e.g. 1500.7 becomes 1500.0.
						    	double time = oneJo.optLong("tm");
						    	String des = oneJo.optString("des");
						    	updateCondition(conid, type, data1, data2, data3, data4, valid, time, des);
						    }
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
		}
	};
	
	/**
	 * Same parsing again, writing into custompush_respond.
	 */
	HttpRequestResultCallback getWebRespondDataCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener tokener = new JSONTokener(resultStr);
			
			try {
				JSONObject jo = (JSONObject) tokener.nextValue();
				if( jo.getInt("z") == 1 ) {
					JSONArray tmpArr = jo.getJSONArray("Li");
					if( tmpArr != null && tmpArr instanceof JSONArray ){
						for (int idx = 0; idx < tmpArr.length(); idx++) {  
						    JSONObject oneJo = tmpArr.getJSONObject(idx);  
						    if( oneJo != null && oneJo instanceof JSONObject) {
						    	int conid = (int) oneJo.optLong("id");
						    	int type = (int)oneJo.optLong("typ");
						    	String data1 = oneJo.optString("da1");
						    	String data2 = oneJo.optString("da2");
						    	String data3 = oneJo.optString("da3");
						    	String data4 = oneJo.optString("da4");
						    	int valid = (int)oneJo.optLong("val");
						    	double time = oneJo.optLong("tm");
						    	String des = oneJo.optString("des");
						    	updateRespond(conid, type, data1, data2, data3, data4, valid, time, des);
						    }
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
		}
	};
	
	
	//更新Condition数据
	private boolean updateCondition(int conid, int type, 
			String data1, String data2, String data3, String data4, 
			int valid, double time, String des){

		// Without an open database nothing is written and false is returned; the callbacks ignore
		// the result.
		if( mDatabase == null ) return false;
		
		try {
			// INSERT OR REPLACE removes any existing row that conflicts on a unique or primary key
			// before inserting, so a colliding row is replaced instead of raising an error.
			String addSQL = "INSERT OR REPLACE INTO custompush_condition (id,type,data1,data2,data3,data4,valid,time,des) VALUES (?,?,?,?,?,?,?,?,?);";
		  	// Math.round turns the time into a long, e.g. 1500.5 becomes 1501; all values are
		  	// bound as parameters, not spliced into the SQL text.
		  	mDatabase.execSQL(addSQL, new Object[]{conid,type,data1,data2,data3,data4,valid,Math.round(time),des});

			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	//更新Action数据
	private boolean updateAction(int conid, int type, 
			String data1, String data2, String data3, String data4, 
			int valid, double time, String des){

		// Same upsert as updateCondition, into custompush_action.
		if( mDatabase == null ) return false;
		
		try {
			String addSQL = "INSERT OR REPLACE INTO custompush_action (id,type,data1,data2,data3,data4,valid,time,des) VALUES (?,?,?,?,?,?,?,?,?);";
		  	mDatabase.execSQL(addSQL, new Object[]{conid,type,data1,data2,data3,data4,valid,Math.round(time),des});

			return true;
		} catch (Exception e) {
			return false;
		}
	}
	

	//更新Respond数据
	private boolean updateRespond(int conid, int type, 
			String data1, String data2, String data3, String data4, 
			int valid, double time, String des){

		// Same upsert again, into custompush_respond.
		if( mDatabase == null ) return false;
		
		try {
			String addSQL = "INSERT OR REPLACE INTO custompush_respond (id,type,data1,data2,data3,data4,valid,time,des) VALUES (?,?,?,?,?,?,?,?,?);";
		  	mDatabase.execSQL(addSQL, new Object[]{conid,type,data1,data2,data3,data4,valid,Math.round(time),des});

			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/************************************************ 数据库查询处理 ************************************************/
	//获取紧急呼叫的ActionID
	public int getCallActionID(){
		// Holds the id of the first call-type action; it stays 0 when there is no such row, no
		// open database, or the query fails. LIMIT 0,1 means offset 0 and one row. With no ORDER
		// BY, several matches yield whichever SQLite returns first.
		int conid = 0;
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT id FROM custompush_action where type=? LIMIT 0,1;", 
				new String[]{String.valueOf(db_actionType_call)});
				if( c.moveToNext() ){
					conid = c.getInt(0);
				}
				c.close();
				c = null;
			}catch(Exception e){
				// The error path closes the cursor if it was opened, so it is released on both
				// paths; every query below follows this pattern.
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return conid;
	}
	
	//获取离床的ActionID
	public int getOutbedActionID(){
		// Same lookup for the out-of-bed action type.
		int conid = 0;
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT id FROM custompush_action where type=? LIMIT 0,1;", 
				new String[]{String.valueOf(db_actionType_outbed)});
				if( c.moveToNext() ){
					conid = c.getInt(0);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return conid;
	}
	
	//获取处理呼叫的ActionID
	public int getDealActionID(){
		// Same lookup for the handled-call action type.
		int conid = 0;
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT id FROM custompush_action where type=? LIMIT 0,1;", 
				new String[]{String.valueOf(db_actionType_dealcall)});
				if( c.moveToNext() ){
					conid = c.getInt(0);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return conid;
	}
	//获取App推送的RespondID
	public int getAppPushRespondID(){
		// Same lookup in custompush_respond for the app-push type.
		int conid = 0;
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT id FROM custompush_respond where type=? LIMIT 0,1;", 
				new String[]{String.valueOf(db_respondType_apppush)});
				if( c.moveToNext() ){
					conid = c.getInt(0);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return conid;
	}
	
	//获取心率异常对应的ActionID
	public int getHeartActionID(int beginData, int endData){
		// Matches an action whose data1 and data2 equal the given bounds, bound as text, e.g. (60,
		// 100) binds "60" and "100"; 0 means no such pair is stored.
		int conid = 0;
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT id FROM custompush_action where type=? and data1=? and data2=? LIMIT 0,1;", 
				new String[]{String.valueOf(db_actionType_heart), String.valueOf(beginData), String.valueOf(endData)});
				if( c.moveToNext() ){
					conid = c.getInt(0);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return conid;
	}
	
	//获取呼吸异常对应的ActionID
	public int getBreathActionID(int beginData, int endData){
		// Same pair lookup for the breath action type.
		int conid = 0;
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT id FROM custompush_action where type=? and data1=? and data2=? LIMIT 0,1;", 
				new String[]{String.valueOf(db_actionType_breath), String.valueOf(beginData), String.valueOf(endData)});
				if( c.moveToNext() ){
					conid = c.getInt(0);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return conid;
	}

	//获取app推送时间段对应的ConditionID
	public int getTimeConditionID(int beginData, int endData){
		// Same pair lookup in custompush_condition for the time type.
		int conid = 0;
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT id FROM custompush_condition where type=? and data1=? and data2=? LIMIT 0,1;", 
				new String[]{String.valueOf(db_conditionType_time), String.valueOf(beginData), String.valueOf(endData)});
				if( c.moveToNext() ){
					conid = c.getInt(0);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return conid;
	}
	
	//根据conditionID获取对应的开始和结束值
	public CustomPushDataObject getRangeFromConID(int conID){
		// A fresh object is returned each time; only non-null columns of the row with this id are
		// copied, so an unknown id gives an object with its default field values.
		CustomPushDataObject tmppush = new CustomPushDataObject();
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT data1,data2 FROM custompush_condition where id=?;", 
				new String[]{String.valueOf(conID)});
				if( c.moveToNext() ){
					String data1 = c.getString(0);
					String data2 = c.getString(1);
					// Integer.valueOf throws on text that is not a whole number, e.g. "60.5"; the
					// catch then returns the object with low_data possibly set and high_data not.
					if( data1 != null ) tmppush.low_data = Integer.valueOf(data1);
					if( data2 != null ) tmppush.high_data = Integer.valueOf(data2);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return tmppush;
	}
	
	//根据actionID获取对应的开始和结束值
	public CustomPushDataObject getRangeFromActID(int conID){
		// Same as getRangeFromConID, but conID is looked up as an id in custompush_action.
		CustomPushDataObject tmppush = new CustomPushDataObject();
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT data1,data2 FROM custompush_action where id=?;", 
				new String[]{String.valueOf(conID)});
				if( c.moveToNext() ){
					String data1 = c.getString(0);
					String data2 = c.getString(1);
					if( data1 != null ) tmppush.low_data = Integer.valueOf(data1);
					if( data2 != null ) tmppush.high_data = Integer.valueOf(data2);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return tmppush;
	}
	
	//获取默认的心率开始和结束值
	public CustomPushDataObject getDefaultHeartRange(){
		CustomPushDataObject tmppush = new CustomPushDataObject();
		// Prefers the 60–100 pair when such a heart action exists. Otherwise it takes the bounds
		// of the first heart action of any validity, and keeps 60–100 when there is none or no
		// open database. E.g. with no 60–100 row but one row 50–110, the result is 50–110.
		int data1 = 60;
		int data2 = 100;

		int actionID = getHeartActionID(data1,data2);
		if (actionID == 0) {
			if( mDatabase != null ){
				Cursor c = null;
				try{
					c = mDatabase.rawQuery("SELECT data1,data2 FROM custompush_action where type=? LIMIT 0,1;", 
					new String[]{String.valueOf(db_actionType_heart)});
					if( c.moveToNext() ){
						// Both bounds come from the same row and are read as numbers by getInt.
						data1 = c.getInt(0);
						data2 = c.getInt(1);
					}

					c.close();
					c = null;
				}catch(Exception e){
					if(c!=null)c.close();
					c=null;
				}
			}
		}
		tmppush.low_data = data1;
		tmppush.high_data = data2;
		return tmppush;
	}
	
	//获取默认的呼吸开始和结束值
	public CustomPushDataObject getDefaultBreathRange(){
		CustomPushDataObject tmppush = new CustomPushDataObject();

		// Same rule for breath, with 10–20 as the preferred and fallback pair.
		int data1 = 10;
		int data2 = 20;
		int actionID = getBreathActionID(data1,data2);
		if(actionID == 0){
			if( mDatabase != null ){
				Cursor c = null;
				try{
					c = mDatabase.rawQuery("SELECT data1,data2 FROM custompush_action where type=? LIMIT 0,1;", 
					new String[]{String.valueOf(db_actionType_breath)});
					if( c.moveToNext() ){
						data1 = c.getInt(0);
						data2 = c.getInt(1);
					}

					c.close();
					c = null;
				}catch(Exception e){
					if(c!=null)c.close();
					c=null;
				}
			}
		}
		tmppush.low_data = data1;
		tmppush.high_data = data2;
		return tmppush;
	}
	
	//获取默认的推送时间开始和结束值，无0-24时取第一个condition的值
	public CustomPushDataObject getDefaultTimeRange(){
		CustomPushDataObject tmppush = new CustomPushDataObject();
		// Same rule for time conditions, with 0–24 as the preferred and fallback pair; the
		// fallback query ignores valid.
		int data1 = 0;
		int data2 = 24;

		int actionID = getTimeConditionID(data1,data2);
		if(actionID == 0){
			if( mDatabase != null ){
				Cursor c = null;
				try{
					c = mDatabase.rawQuery("SELECT data1,data2 FROM custompush_condition where type=? LIMIT 0,1;", 
					new String[]{String.valueOf(db_conditionType_time)});
					if( c.moveToNext() ){
						data1 = c.getInt(0);
						data2 = c.getInt(1);
					}

					c.close();
					c = null;
				}catch(Exception e){
					if(c!=null)c.close();
					c=null;
				}
			}
		}
		
		tmppush.low_data = data1;
		tmppush.high_data = data2;
		return tmppush;
	}
	
	//所有Condition的开始时间的集合
	public ArrayList<Integer> getTimeRangeBegins(){
		// Collects each distinct start value of valid time conditions (valid=1) and sorts
		// ascending, e.g. stored starts 22, 8, 8, 0 give [0, 8, 22]; the list is empty when no
		// database is open.
		ArrayList<Integer> tmpArray = new ArrayList<Integer>();
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT DISTINCT data1 FROM custompush_condition where type=? and valid=1;", 
				new String[]{String.valueOf(db_conditionType_time)});
				while( c.moveToNext() ){
					Integer data1 = c.getInt(0);
					tmpArray.add(data1);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
			
			// The sort sits outside the try, so a list cut short by an error is still returned
			// sorted.
			Collections.sort(tmpArray);
		}
		return tmpArray;
	}
	//所有Condition的结束时间的集合
	public ArrayList<Integer> getTimeRangeEnds(){
		// Same as getTimeRangeBegins, for the distinct end values in data2.
		ArrayList<Integer> tmpArray = new ArrayList<Integer>();
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT DISTINCT data2 FROM custompush_condition where type=? and valid=1;", 
				new String[]{String.valueOf(db_conditionType_time)});
				while( c.moveToNext() ){
					Integer data1 = c.getInt(0);
					tmpArray.add(data1);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
			
			Collections.sort(tmpArray);
		}
		return tmpArray;
	}
	
	//所有HeartRange的开始值的集合
	public ArrayList<Integer> getHeartRangeBegins(){
		// Heart starts are read as text and parsed. Null values are skipped, and text that is not
		// a whole number throws, keeping what was gathered so far. DISTINCT compares stored text,
		// so "060" and "60" would both add 60.
		ArrayList<Integer> tmpArray = new ArrayList<Integer>();
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT DISTINCT data1 FROM custompush_action where type=? and valid=1;", 
				new String[]{String.valueOf(db_actionType_heart)});
				while( c.moveToNext() ){
					String data1str = c.getString(0);
					if( data1str != null ){
						tmpArray.add(Integer.valueOf(data1str));
					}
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
			
			Collections.sort(tmpArray);
		}
		return tmpArray;
	}
	
	//所有HeartRange的结束值的集合
	public ArrayList<Integer> getHeartRangeEnds(){
		// Same as getHeartRangeBegins, for the end values in data2.
		ArrayList<Integer> tmpArray = new ArrayList<Integer>();
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT DISTINCT data2 FROM custompush_action where type=? and valid=1;", 
				new String[]{String.valueOf(db_actionType_heart)});
				while( c.moveToNext() ){
					String data1str = c.getString(0);
					if(data1str != null){
						tmpArray.add(Integer.valueOf(data1str));
					}
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
			
			Collections.sort(tmpArray);
		}
		return tmpArray;
	}
	
	//所有BreathRange的开始值的集合
	public ArrayList<Integer> getBreathRangeBegins(){
		// Same as getHeartRangeBegins, for breath actions.
		ArrayList<Integer> tmpArray = new ArrayList<Integer>();
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT DISTINCT data1 FROM custompush_action where type=? and valid=1;", 
				new String[]{String.valueOf(db_actionType_breath)});
				while( c.moveToNext() ){
					String data1str = c.getString(0);
					if( data1str != null ){
						tmpArray.add(Integer.valueOf(data1str));
					}
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
			
			Collections.sort(tmpArray);
		}
		return tmpArray;
	}
	
	//所有BreathRange的结束值的集合
	public ArrayList<Integer> getBreathRangeEnds(){
		// Same as getHeartRangeEnds, for breath actions.
		ArrayList<Integer> tmpArray = new ArrayList<Integer>();
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT DISTINCT data2 FROM custompush_action where type=? and valid=1;", 
				new String[]{String.valueOf(db_actionType_breath)});
				while( c.moveToNext() ){
					String data1str = c.getString(0);
					if(data1str != null){
						tmpArray.add(Integer.valueOf(data1str));
					}
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
			
			Collections.sort(tmpArray);
		}
		return tmpArray;
	}
	

	//获取对应ActionID的类型
	public int getActionType(int actionID){
		// Returns the type code of the action with this id, or 0 when not found; no action type
		// constant is 0, so 0 cannot be taken for a real type.
		int conid = 0;
		
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT type FROM custompush_action where id=? LIMIT 0,1;", 
				new String[]{String.valueOf(actionID)});
				if( c.moveToNext() ){
					conid = c.getInt(0);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return conid;
	}

	
	//HTTP
	private String getLastConditionTime(){
		// Returns the largest time in custompush_condition with no decimals, e.g. 1500.0 gives
		// "1500". It stays "0" when the table is empty, no database is open, or the query fails.
		// The LIMIT means the loop runs at most once.
		String lastTime = "0";
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT time FROM custompush_condition ORDER BY time DESC LIMIT 0,1;", new String[]{});
				while( c.moveToNext() ){
					double timedoub = c.getDouble(0);
					// %.0f rounds half up, so a stored 1500.5 would be sent as "1501".
					lastTime = String.format("%.0f", timedoub);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return lastTime;
	}
	private String getLastActionTime(){
		// Same newest-time lookup for custompush_action, feeding getWebActionData().
		String lastTime = "0";
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT time FROM custompush_action ORDER BY time DESC LIMIT 0,1;", new String[]{});
				while( c.moveToNext() ){
					double timedoub = c.getDouble(0);
					lastTime = String.format("%.0f", timedoub);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return lastTime;
	}
	
	private String getLastRespondTime(){
		// Same newest-time lookup for custompush_respond, feeding getWebRespondData().
		String lastTime = "0";
		if( mDatabase != null ){
			Cursor c = null;
			try{
				c = mDatabase.rawQuery("SELECT time FROM custompush_respond ORDER BY time DESC LIMIT 0,1;", new String[]{});
				while( c.moveToNext() ){
					double timedoub = c.getDouble(0);
					lastTime = String.format("%.0f", timedoub);
				}
				c.close();
				c = null;
			}catch(Exception e){
				if(c!=null)c.close();
				c=null;
			}
		}
		
		return lastTime;
	}



}

/*
 * Builds a push rule from a JSON object. It copies the ids, turns cYN and aYN into booleans (only
 * 1 counts as true), then asks DbHandler for the time range, data range and action type keyed by
 * conId and actId. It returns null for null input or a missing or empty "id". did and setUid are
 * never set here.
 */
package com.brivelor.ibb.datas;

import com.brivelor.ibb.db.DbHandler;

import java.io.Serializable;

import org.json.JSONObject;

public class CustomPushObject  implements Serializable{
	private static final long serialVersionUID = -7519265905663619122L;
	public String did;
    public String pushId;
    public String recUid;
    public String resId;
    public String setUid;
    public boolean isCon;
    public String conId;
    public boolean isAct; 
    public String actId;
    public int actType;
    public CustomPushDataObject time_range = new CustomPushDataObject();
    public CustomPushDataObject data_range = new CustomPushDataObject();
    
   
    
    public static CustomPushObject objectFromJSON(JSONObject resDict) {
    	CustomPushObject tmppush = null;
    	
    	if(resDict == null || (!(resDict instanceof JSONObject))) {
    		return tmppush;
    	}
    	
    	   // optString gives "" for a missing key, so a missing "id" fails the length check below
    	   // and returns null.
    	   String pid = resDict.optString("id");
           String ruid = resDict.optString("ruid");
           String rid = resDict.optString("rid");
           int cYN = resDict.optInt("cYN");
           String aid = resDict.optString("aid");
           int aYN = resDict.optInt("aYN");
           String cid = resDict.optString("cid");
           
           
           if(pid == null || (! (pid instanceof String)) || (pid.length() <= 0) ) {
        	   return tmppush;
           }
           
           tmppush = new CustomPushObject();
           
           
           tmppush.pushId = pid;
           tmppush.recUid = ruid;
           tmppush.resId = rid;
           // Any value other than 1, including a missing key (optInt gives 0), means false.
           if(cYN == 1) {
        	   tmppush.isCon = true;
           } else {
        	   tmppush.isCon = false;
           }
           tmppush.actId = aid;
           if(aYN == 1) {
        	   tmppush.isAct = true;
           } else {
        	   tmppush.isAct = false;
           }
           tmppush.conId = cid;
           
           try{
        	   // Each lookup has its own try. If cid is "" or not an integer, Integer.valueOf
        	   // throws and the zero-filled default range stays. For example, cid "12" queries id
        	   // 12.
        	   tmppush.time_range = DbHandler.share().getRangeFromConID(Integer.valueOf(tmppush.conId));
           } catch(Exception e){
           }
           
           try{
        	   tmppush.data_range = DbHandler.share().getRangeFromActID(Integer.valueOf(tmppush.actId));
           } catch(Exception e){
           }
           
           // This is the same guard as above. A bad actId leaves actType at 0.
           try{
        	   tmppush.actType = DbHandler.share().getActionType(Integer.valueOf(tmppush.actId));
           } catch(Exception e){
           }
           
           

           return tmppush;
    }
     
    
}

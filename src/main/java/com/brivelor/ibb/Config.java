/*
 * Holds the app's global settings as mutable static fields. These are a debug flag, a socket port
 * and host, several standalone URLs, and a base HTTP host from which the server endpoint URLs are
 * built by appending an operation name. The endpoint fields are computed once, at class
 * initialization, from the value host has at that moment. If host is changed later, they keep the
 * old prefix until reload is called. Code that switches servers must therefore assign host first
 * and call reload before making requests. The other settings are never recomputed and must be
 * changed one by one.
 */
package com.brivelor.ibb;

/**
 * All members are static and shared across the whole process, so a write from anywhere is seen by
 * every later reader.
 */
public class Config {
	
	// 视频广告地址
	public static final String VIDEO_URL="http://www.media-host.example/androidapp/mivevel/mivevel.mp4";
	
	/**
	 * Not final, so other code may toggle it at runtime; readers see whatever value was assigned
	 * last.
	 */
	public static boolean DEBUG = true;
	
	/**
	 * The socket port is kept apart from socket_host and is not part of the host string, so reload
	 * leaves both of them untouched.
	 */
	public static int PORT = 21280;

	/**
	 * Stored as a bare address, with no scheme or port, unlike host; the port is held separately
	 * in PORT.
	 */
	public static String socket_host = "203.0.113.26";

	/**
	 * Base URL ending in a slash, because every endpoint field appends a bare operation name with
	 * no separator. For example, host + "Login" yields this base followed directly by Login.
	 * Assigning a new value does not update the endpoint fields until reload runs.
	 */
	public static String host = "http://203.0.113.26:8080/app/";

	// 启动检查地址
	public static String check_url = "http://203.0.113.24:8888/lxmintegration/lxmintegration?tag=lxmMz&type=and&ver=1&command=justifyisreview&sign=SIGN_PLACEHOLDER";

	/**
	 * Full URLs that do not depend on host; reload does not touch them, so changing servers needs
	 * separate assignments here.
	 */
	public static String DownLoadAPPURL = "http://www.media-host.example/androidapp/ifullcare.apk";
	public static String UpLoadCrushLog = "http://www.media-host.example/androidapp/upload_file.php";

	/**
	 * Static initializers run in textual order, so host already holds its value when these
	 * concatenations are evaluated. If host were declared below this line, it would still be null
	 * here and the result would be the string nullRegister.
	 */
	public static String host_register = host + "Register";
	public static String host_isregister = host + "IsRegister";
	public static String host_login = host + "Login";
	public static String host_addDevice = host + "AddDevice";
	public static String host_attentionDevice = host + "AttentionDevice";
	public static String host_findDevice = host + "FindDevice";
	public static String host_getOlderInfo = host + "GetElderInfo";
	public static String host_getDevicesInfo = host + "GetDeviceInfo";
	public static String host_getLocationData = host + "GetLocDevData";
	public static String host_getDevicesDetailInfo = host + "GetCallDevData";
	public static String host_getSleepDetailInfo = host + "GetSleepDevData2";
	public static String host_getSleepInfos = host + "GetSleepInfo";
	public static String host_GetAppLastInfo = host + "GetAppLastInfo";
	public static String host_getLastSleep = host + "GetLastSleepData";
	public static String host_findFrends = host + "FindContactFriends";
	public static String host_addFrends = host + "AddFriends";
	/**
	 * This field and host_AddFriends2 append the same operation name, so both always hold
	 * identical strings after initialization or reload.
	 */
	public static String host_addFrends2 = host + "AddFriends2";
	public static String host_getCaptcha = host + "GetCaptcha";
	public static String host_bindPhone = host + "BindPhone";
	public static String host_publishcontent = host + "PublishContent";
	public static String host_getcontents = host + "GetContents";
	/**
	 * The expression is only split across two lines; the result has the same base-plus-name form
	 * as the single-line fields.
	 */
	public static String host_getContentsAllComment = host
			+ "GetContentsAllComment";
	public static String host_delDevice = host + "DelDevice";
	public static String host_findAccount = host + "FindFriendByAt";
	public static String host_setlike = host + "SetLike";
	public static String host_commentcontent = host + "CommentContent";
	public static String host_getcomments = host + "GetComments";
	public static String host_getLikes = host + "GetLikes";
	public static String host_getContentTypeCount = host + "GetContentTypeCount";
	public static String host_GetContentInfo = host + "GetContentInfo";
	public static String host_setUserInfo = host + "SetUserInfo";
	public static String host_getfriends = host + "GetFriends";
	public static String host_setDeviceInfo = host + "SetDeviceInfo";
	public static String host_getGetCollectURL = host + "GetCollectURL";
	public static String host_getAlterPwd = host + "AlterPwd";
	public static String host_createGroup = host + "CreateGroup";
	public static String host_groupAddMember = host + "GroupAddMember";
	public static String host_getGroup = host + "GetGroup";
	public static String host_getGroups = host + "GetGroups";
	public static String host_respondCall = host + "RespondCall";
	public static String host_delFriend = host + "DelFriend";
	public static String host_delGroup = host + "DelGroup";
	public static String host_alterGroupName = host + "AlterGroupName";
	public static String host_quitGroup = host + "QuitGroup";
	public static String host_addCollectURL = host + "AddCollectURL";
	public static String host_setCollectURL = host + "SetCollectURL";
	public static String host_checkVersion = host + "GetVersions";
	public static String host_setBaiduUserChannel = host
			+ "SetBaiduUserChannel";
	public static String host_reportContent = host + "ReportContent";
	public static String host_getHiYoAd = host + "GetHiYoAd";
	public static String host_shareAttentionDevice = host + "ShareAttentionDevice";
	public static String host_DelContent = host + "DelContent";
	public static String host_setDeviceInfo2 = host + "SetDeviceInfo2";
	public static String host_ResetPwd = host + "ResetPwd";
	public static String host_GetNotCheckAddFriends = host + "GetNotCheckAddFriends";
	public static String host_CheckAddFriend = host + "CheckAddFriend";
	public static String host_GetRecommentFriends = host + "GetRecommendFriends";
	public static String host_AddFriends2 = host + "AddFriends2";
	public static String host_GetHealthContent = host + "GetHealthContent";
	public static String host_AddHealthPlan = host + "AddHealthPlan";
	public static String host_GetHealthPlan = host + "GetHealthPlan";
	public static String host_DelHealthPlan = host + "DelHealthPlan";
	public static String host_GetArticle = host + "GetArticle";
	public static String host_GetSleepReportMiveVel = host + "GetSleepReportMiveVel";
	public static String host_DelBaiduUserChannel = host + "DelBaiduUserChannel";
	public static String host_GetSleepReport = host + "GetSleepReport";
	
	/**
	 * The push-rule and voice-steward endpoints follow the same base-plus-name pattern and are
	 * also reassigned in reload.
	 */
	public static String host_pushGetConditionData = host + "GetConditionData"; // 条件数据
	public static String host_pushGetActionData = host + "GetActionData";	// 行为数据
	public static String host_pushGetRespondData = host + "GetRespondData"; // 事件数据
	public static String host_pushSetUserDefined = host + "SetUserDefined"; // 设置自定义
	public static String host_pushUpdateUserDefined = host + "UpdateUserDefined"; // 修改自定义
	public static String host_pushGetUserDefined = host + "GetUserDefined"; // 获取自定义
	public static String host_pushDeleteUserDefined = host + "DeleteUserDefined"; // 删除自定义
	public static String host_speech_getTiming = host + "GetVoiceStewardTiming"; // 获取语音管家定时
	public static String host_speech_addTiming = host + "SetVoiceStewardTiming"; // 设置语音管家定时
	public static String host_speech_updateTiming = host + "UpdateVoiceStewardTiming"; // 修改语音管家定时
	public static String host_speech_setinfo = host + "SetVoiceSteward"; // 设置语音管家副机或者是蓝牙
	public static String host_ResponseSleepDeviceAlarm = host + "ResponseSleepDeviceAlarm"; //回复过来的可以摘耳机了
	public static String host_GetSleepDeviceAlarm = host + "GetSleepDeviceAlarm";
	
	// 在 host 改变后重新生成各接口地址
	public static void reload()
	{
			 // The suffixes match the initializers exactly, so calling this without changing host
			 // rebuilds each string with the same content.
			 host_register = host + "Register";
			 host_isregister = host + "IsRegister";
			 host_login = host + "Login";
			 host_addDevice = host + "AddDevice";
			 host_attentionDevice = host + "AttentionDevice";
			 host_findDevice = host + "FindDevice";
			 host_getOlderInfo = host + "GetElderInfo";
			 host_getDevicesInfo = host + "GetDeviceInfo";
			 host_getLocationData = host + "GetLocDevData";
			 host_getDevicesDetailInfo = host + "GetCallDevData";
			 host_getSleepDetailInfo = host + "GetSleepDevData2";
			 host_getSleepInfos = host + "GetSleepInfo";
			 host_GetAppLastInfo = host + "GetAppLastInfo";
			 host_getLastSleep = host + "GetLastSleepData";
			 host_findFrends = host + "FindContactFriends";
			 host_addFrends = host + "AddFriends";
			 host_addFrends2 = host + "AddFriends2";
			 host_getCaptcha = host + "GetCaptcha";
			 host_bindPhone = host + "BindPhone";
			 host_publishcontent = host + "PublishContent";
			 host_getcontents = host + "GetContents";
			 host_getContentsAllComment = host
					+ "GetContentsAllComment";
			 host_delDevice = host + "DelDevice";
			 host_findAccount = host + "FindFriendByAt";
			 host_setlike = host + "SetLike";
			 host_commentcontent = host + "CommentContent";
			 host_getcomments = host + "GetComments";
			 host_getLikes = host + "GetLikes";
			 host_getContentTypeCount = host + "GetContentTypeCount";
			 host_GetContentInfo = host + "GetContentInfo";
			 host_setUserInfo = host + "SetUserInfo";
			 host_getfriends = host + "GetFriends";
			 host_setDeviceInfo = host + "SetDeviceInfo";
			 host_getGetCollectURL = host + "GetCollectURL";
			 host_getAlterPwd = host + "AlterPwd";
			 host_createGroup = host + "CreateGroup";
			 host_groupAddMember = host + "GroupAddMember";
			 host_getGroup = host + "GetGroup";
			 host_getGroups = host + "GetGroups";
			 host_respondCall = host + "RespondCall";
			 host_delFriend = host + "DelFriend";
			 host_delGroup = host + "DelGroup";
			 host_alterGroupName = host + "AlterGroupName";
			 host_quitGroup = host + "QuitGroup";
			 host_addCollectURL = host + "AddCollectURL";
			 host_setCollectURL = host + "SetCollectURL";
			 host_checkVersion = host + "GetVersions";
			 // This assignment is split over two lines in the same way as its initializer and
			 // gives the same result.
			 host_setBaiduUserChannel = host
					+ "SetBaiduUserChannel";
			 host_reportContent = host + "ReportContent";
			 host_getHiYoAd = host + "GetHiYoAd";
			 host_shareAttentionDevice = host + "ShareAttentionDevice";
			 host_DelContent = host + "DelContent";
			 host_setDeviceInfo2 = host + "SetDeviceInfo2";
			 host_ResetPwd = host + "ResetPwd";
			 host_GetNotCheckAddFriends = host + "GetNotCheckAddFriends";
			 host_CheckAddFriend = host + "CheckAddFriend";
			 host_GetRecommentFriends = host + "GetRecommendFriends";
			 // Reassigned here as well as at host_addFrends2, so the two duplicate endpoint
			 // strings stay equal after a host change.
			 host_AddFriends2 = host + "AddFriends2";
			 host_GetHealthContent = host + "GetHealthContent";
			 host_AddHealthPlan = host + "AddHealthPlan";
			 host_GetHealthPlan = host + "GetHealthPlan";
			 host_DelHealthPlan = host + "DelHealthPlan";
			 host_GetArticle = host + "GetArticle";
			 host_GetSleepReportMiveVel = host + "GetSleepReportMiveVel";
			 host_DelBaiduUserChannel = host + "DelBaiduUserChannel";
			 host_GetSleepReport = host + "GetSleepReport";
			 // The push and voice-steward endpoints are rebuilt here in the same order as they are
			 // declared, which keeps the initializer list and this list easy to compare.
			 host_pushGetConditionData = host + "GetConditionData"; // 条件数据
			 host_pushGetActionData = host + "GetActionData";	// 行为数据
			 host_pushGetRespondData = host + "GetRespondData"; // 事件数据
			 host_pushSetUserDefined = host + "SetUserDefined"; // 设置自定义
			 host_pushUpdateUserDefined = host + "UpdateUserDefined"; // 修改自定义
			 host_pushGetUserDefined = host + "GetUserDefined"; // 获取自定义
			 host_pushDeleteUserDefined = host + "DeleteUserDefined"; // 删除自定义
			 host_speech_getTiming = host + "GetVoiceStewardTiming"; // 获取语音管家定时
			 host_speech_addTiming = host + "SetVoiceStewardTiming"; // 设置语音管家定时
			 host_speech_updateTiming = host + "UpdateVoiceStewardTiming"; // 修改语音管家定时
			 host_speech_setinfo = host + "SetVoiceSteward"; // 设置语音管家副机或者是蓝牙
			 // The last two alarm endpoints are included as well, so no field declared above keeps
			 // the old prefix.
			 host_ResponseSleepDeviceAlarm = host + "ResponseSleepDeviceAlarm";
			 host_GetSleepDeviceAlarm = host + "GetSleepDeviceAlarm";
		
	}
}

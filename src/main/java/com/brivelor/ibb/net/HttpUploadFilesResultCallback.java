package com.brivelor.ibb.net;

/**
 * urlStr names the request in every call. tag lets the receiver tell uploads apart in the size,
 * progress and per-file calls.
 */
public interface HttpUploadFilesResultCallback {
	/**
	 * can get the file total size at here
	 * 
	 * @param tag
	 */
	void initUpload(long filesTotalSize, final String urlStr,final String tag);

	/**
	 * on upload process
	 * 
	 * @param currentProcess
	 * @param urlStr
	 * 
	 * @param tag
	 */
	void onUploadProcess(long currentProcess, final String urlStr,final String tag);

	/**
	 * 分项上传情况回调
	 * @param urlStr
	 * @param tag
	 */
	void fileUrl(final String urlStr, final String imgUrl, final String tag);
	
	/**
	 * 上传成功回调
	 * @param urlStr
	 * @param resultMsg
	 */
	void uploadSuccess(final String urlStr,final Object resultMsg);
	
	/**
	 * 单个文件上传成功回调
	 * @param urlStr
	 * @param imgUrl
	 */
	void onUploadSuccessFile(final String urlStr,final String imgUrl);
	
	/**
	 * 根据错误信息回调
	 * @param urlStr
	 * @param errorCode
	 * @param resCode
	 * @param errorMsg
	 */
	void uploadFail(final String urlStr,final int errorCode,final int resCode,final String errorMsg);		
}

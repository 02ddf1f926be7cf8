/*
 * Reads phone contacts and keeps only the entries whose number, after cleanup, is a mobile number.
 * Results build up in the instance list, so clearData must be called before a second read, or
 * entries appear twice.
 */
package com.brivelor.ibb.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brivelor.ibb.bean.ContractBean;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 读取手机通讯录
 */
public class ContractUtils {

	private ArrayList<ContractBean> contracts = new ArrayList<ContractBean>();

	/** 是否为手机号码 */
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public void clearData() {
		contracts.clear();
	}

	/** 通讯录中的联系人（名字和手机号码） */
	public ArrayList<ContractBean> getPhoneContacts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] {
				Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			// With no cursor, the list gathered so far is returned unchanged.
			return contracts;
		}
		while (cursor.moveToNext()) {
			// The column indices follow the projection order: 0 is the display name and 1 is the
			// number.
			String number = cursor.getString(1);
			if (number == null) {
				continue;
			}
			// 去掉空格、横线和国家码
			number = number.replaceAll("[\\s-]", "").replaceFirst("^\\+86", "");
			// Example: "+86 138-0000-0000" becomes "13800000000" after cleanup and passes the
			// check; landline numbers fail and are skipped.
			if (!isMobileNO(number)) {
				continue;
			}
			ContractBean bean = new ContractBean();
			bean.setContractName(cursor.getString(0));
			bean.setContractNumber(number);
			contracts.add(bean);
		}
		cursor.close();
		return contracts;
	}
}

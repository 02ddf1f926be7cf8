/*
 * Checks input text against anchored regular expressions, where null gives false instead of
 * throwing.
 */
package com.brivelor.ibb.tools;

import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class VerificationTools {

	/** 是否为手机号码：1 开头的 11 位数字 */
	public static boolean isMobileNO(String mobiles) {
		// The second digit must be 3 to 9, so 13900000044 passes while 12345678901 fails.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 是否全为数字 */
	public static boolean isNumeric(String str) {
		return str != null && Pattern.matches("^\\d+$", str);
	}
}

package com.brivelor.ibb.customview;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母，用于好友按字母排序
 * GB2312一级汉字（16-55区）按拼音排列，由每个声母第一个字的区位码即可查出首字母；
 * 二级汉字、GB2312以外的字符原样返回
 */
public class CharacterParser {

	private static final Charset GB2312 = Charset.forName("GB2312");

	// 各首字母第一个字的区位码：啊 芭 擦 搭 蛾 发 噶 哈 击 喀 垃 妈 拿 哦 啪 期 然 撒 塌 挖 昔 压 匝，末项为一级汉字结束
	private static final int[] SEC_POS_VALUES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] FIRST_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把字符串中的汉字换成拼音首字母（小写），其他字符不变
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// chs must not be null. The result has the same length as the input.
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}

	private char convert(char ch) {
		byte[] bytes = String.valueOf(ch).getBytes(GB2312);
		// Characters GB2312 cannot encode come back as one replacement byte, so they also end up
		// here.
		if (bytes.length < 2) {
			// ASCII或GB2312中没有的字
			return ch;
		}
		int area = (bytes[0] & 0xff) - 0xA0; // 区号
		int pos = (bytes[1] & 0xff) - 0xA0; // 位号
		// For example, bytes 0xB0 0xA1 give area 16, position 1, and code 1601, which lies in
		// [1601, 1637), so the letter is 'a'.
		int code = area * 100 + pos;
		for (int i = 0; i < FIRST_LETTERS.length; i++) {
			// SEC_POS_VALUES has one more entry than FIRST_LETTERS, so i + 1 stays in range. Codes
			// below 1601 or from 5590 up match no range.
			if (code >= SEC_POS_VALUES[i] && code < SEC_POS_VALUES[i + 1]) {
				return FIRST_LETTERS[i];
			}
		}
		return ch;
	}
}

/*
 * Checks phone numbers against a pattern and makes random six-digit codes.
 */
package com.zalmetor.tool;

import java.util.Random;

public class Check {

	private static final Random RANDOM = new Random();

	/** 大陆手机号码: 11位, 1开头, 第二位3-9 */
	public static boolean checkPhone(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}

	/** 6位数字验证码 */
	public static String getCheckNumber() {
		// nextInt gives 0 to 999999, and %06d pads, so 42 becomes "000042".
		return String.format("%06d", RANDOM.nextInt(1000000));
	}
}

/*
 * Converts an amount into Chinese capital-numeral money text. The string overload parses the text
 * and falls back to 0 on any parse failure. The double overload rounds to cents, then writes the
 * integer digits with their units, followed by 角 and 分.
 */
package com.fennonor.app.helper;

/**
 * 将数字转换成人民中文大写
 * 
 * 
 */
public class MoneyConvert {

	public static String convertToCapitalMoney(String moneyStr) {

		double money = 0;
		try {
			money = Double.parseDouble(moneyStr);

		} catch (Exception ex) {

		}
		return convertToCapitalMoney(money);
	}

	public static String convertToCapitalMoney(double money) {

		// Adding 0.005 before truncating rounds to the nearest cent; for example, 2.996 becomes
		// 3.001, giving integer 3 and point 0.
		money += 0.005;
		String Result = "";
		// 中文大写金额数字
		String capitalLetter = "零壹贰叁肆伍陆柒捌玖";
		// 中文大写金额数字单位
		String moneytaryUnit = "分角圆拾佰仟万拾佰仟亿拾佰仟万拾佰仟亿拾佰仟";
		// 将要转换的金额整数部分
		int integer = (int) money;
		// 获得转换的金额小数部分
		int point = (int) ((money - integer) * 100);

		if (integer == 0) {
			Result = "零圆";
		}
		// 将金额的整数部分转换为中文大写数字
		for (int i = 1; integer > 0; i++) {
			// 除10取余，逐位转换
			int tempValue = integer % 10;
			String tempCapital = capitalLetter.substring(tempValue, tempValue + 1);
			// Each digit gets the unit at index i + 1, starting at 圆. For 12, i = 1 gives "贰圆" and
			// i = 2 prepends "壹拾", producing "壹拾贰圆". Zero digits also receive a unit, so 10 gives
			// "壹拾零圆".
			String tempUnit = moneytaryUnit.substring(i + 1, i + 2);
			Result = tempCapital + tempUnit + Result;
			integer /= 10;
		}

		// 将金额的小数部分转换为中文大写数字
		int tempValue = point / 10;
		// Runs twice: first the tens digit of point with unit index 1 (角), then the ones digit
		// with index 0 (分). For example, point 5 gives "零角伍分".
		for (int i = 1; i > -1; i--) {

			String tempCapital = capitalLetter.substring(tempValue, tempValue + 1);
			String tempUnit = moneytaryUnit.substring(i, i + 1);
			Result += tempCapital + tempUnit;
			tempValue = point % 10;
		}
		return Result;
	}

}

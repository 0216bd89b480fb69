/*
 * Formats numbers as strings with exactly two decimals, either as amounts scaled down by 100 or as
 * distances in metres or kilometres.
 */
package com.dorbetia.publib.common.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DoubleUtil {
	public static String format(double number){
		// The value is rounded to two places first and then divided by 100, so 1234.567 becomes
		// 1234.57, then 12.3457, printed as "12.35"; the int overload turns 12345 into "123.45".
		return formatTwo(BigDecimal.valueOf(number).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() / 100);
	}

	public static String format(int number){
		return formatTwo(BigDecimal.valueOf(number).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() / 100);
	}

	public static String formatTwo(double number){
		return new DecimalFormat("######0.00").format(number);
	}

	public static String formatDistance(int distance){
		// Integer division means only 1000 or more switches to kilometres: 1500 gives "1.50km",
		// while 999 gives "999 m".
		if((distance / 1000) > 0) return formatTwo(distance / 1000.0) + "km";
		return distance + " m";
	}
}

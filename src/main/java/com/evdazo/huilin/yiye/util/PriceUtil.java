/*
 * Turns prices, per-person averages and scores, given as doubles or numeric strings, into display
 * text with a fixed or bounded number of decimals, and derives a 1-to-5 star rating from total and
 * positive review counts. Each String overload parses its input and passes it to the matching
 * double overload. When parsing fails, the input string is returned unchanged. Empty input gives
 * null, except in getPriceStringWithOne, which returns an empty string.
 */
package com.evdazo.huilin.yiye.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 价格处理类
 */
public class PriceUtil {
    public static String getPriceString(String priceStr) {
        if (TextUtils.isEmpty(priceStr)) {
            priceStr = null;
        } else {
            try {
                // For example, "12.50" parses to 12.5 and is formatted as "12.5".
                double price = Double.valueOf(priceStr);
                priceStr = getPriceString(price);
            } catch (Exception e) {
            }
        }
        return priceStr;
    }
	/**
	 * 返回0~2位小数的价格
	 * @param price 价格
	 * @return 0~2位小数的价格
	 */
	public static String getPriceString(double price) {
		// NumberFormat rounds half-even and grouping is turned off, so 3.0 gives "3", 3.456 gives
		// "3.46" and 1234.5 gives "1234.5" without a thousands separator.
		NumberFormat formater = NumberFormat.getInstance();
        formater.setMinimumFractionDigits(0);
        formater.setMaximumFractionDigits(2);
        formater.setGroupingUsed(false);
        return formater.format(price);
	}
	/**
	 * 返回0~1位小数的价格
	 * @param price 价格
	 * @return 0~1位小数的价格
	 */
	public static String getPriceStringWithOne(double price) {
		NumberFormat formater = NumberFormat.getInstance();
        formater.setMinimumFractionDigits(0);
        formater.setMaximumFractionDigits(1);
        // With at most one decimal, 3.75 gives "3.8" and 5.0 gives "5".
        formater.setGroupingUsed(false);
        return formater.format(price);
	}
	/**
	 * 返回0~1位小数的价格
	 * @param price 价格
	 * @return 0~1位小数的价格，无法解析时返回原值
	 */
	public static String getPriceStringWithOne(String price) {
		if (TextUtils.isEmpty(price)) {
            price = "";
        } else {
            try {
                double prices = Double.valueOf(price);
                price =  getPriceStringWithOne(prices);
            } catch (Exception e) {
            }
        }
		return price;
	}
	/**
	 * 返回2位小数的价格
	 * @param price 价格
	 * @return 2位小数的价格
	 */
	public static String getPriceStringWithTwo(double price) {
		// Always prints two decimals, padding where needed, so 3 gives "3.00".
		return String.format("%.2f",price);
	}
	/**
	 * 返回保留小数点后一位的价格
	 * @param price 原价
	 * @return 保留小数点后一位的价格，无法解析时返回原值
	 */
	public static String getStringWithOne(String price) {
		if (TextUtils.isEmpty(price)) {
            price = null;
        } else {
            try {
                // Always prints one decimal, so "7" becomes "7.0".
                price = String.format("%.1f", Double.valueOf(price));
            } catch (Exception e) {
            }
        }
		return price;
	}
	/**
	 * 返回保留小数点后一位的价格
	 * @param price 原价
	 * @return 保留小数点后一位的价格
	 */
	public static String getStringWithOne(double price) {
		return String.format("%.1f",price);
	}
	/**
	 * 人均价格取整
	 * @param resultPrice 人均
	 * @return 取整后的价格，无法解析时返回原值
	 */
	public static String getPersonalAvarege(String resultPrice) {
		if (TextUtils.isEmpty(resultPrice)) {
			resultPrice = null;
        } else {
            try {
                double resultPrices = Double.valueOf(resultPrice);
                resultPrice =  getPersonalAvarege(resultPrices);
            } catch (Exception e) {
    			// This is the only String overload that prints the stack trace when parsing fails.
    			e.printStackTrace();
            }
        }
		return resultPrice;
	}
	/**
	 * 人均价格取整
	 * @param price 人均
	 * @return 取整后的价格
	 */
	public static String getPersonalAvarege(double price) {
		NumberFormat formater = NumberFormat.getInstance();
        formater.setMinimumFractionDigits(0);
        // Zero fraction digits with half-even rounding, so 25.6 gives "26", 24.5 gives "24" and
        // 25.5 gives "26".
        formater.setMaximumFractionDigits(0);
        formater.setGroupingUsed(false);
        return formater.format(price);
	}
	
    public static String getScoreString(double score) {
        NumberFormat formater = NumberFormat.getInstance();
        // No maximum is set, so the default number pattern keeps up to three decimals: 4.56789
        // gives "4.568" and 4.0 gives "4".
        formater.setMinimumFractionDigits(0);
        formater.setGroupingUsed(false);
        return formater.format(score);
    }
    
    public static String getScoreString(String Score) {
        if (TextUtils.isEmpty(Score)) {
        	Score = null;
        } else {
            try {
            	Score = getScoreString(Double.parseDouble(Score));
            } catch (Exception e) {
            }
        }
        return Score;
    }
    
	/**
	 * 评星计算方法如下：
     * 总数或好评数为0时，星级默认为一星；否则星级为 5*好评数/总数，保留一位小数。
     * 若结果大于5则按5计算，小于1则按1计算。
     * @param countNum 总数
     * @param goodNum 好评数
     * @return 星级
     */
    public static float getRatingScore(int countNum, int goodNum) {
    	//默认是1
    	float resultScore = 1;
    	// A zero total or zero good count keeps the one-star default. Otherwise the ratio is
    	// scaled to five. For example, 6 good out of 8 gives 3.75, and more good than total is
    	// capped at 5.
    	if (countNum != 0 && goodNum != 0) {
            resultScore = 5 * goodNum * 1.0f / (countNum * 1.0f);
            if (resultScore > 5) {
            	resultScore = 5;
            }
            if (resultScore < 1) {
            	resultScore = 1;
            }
            // Rounds to one decimal half-even, so 3.75 becomes 3.8.
            resultScore = new BigDecimal((double) resultScore).setScale(1, RoundingMode.HALF_EVEN).floatValue();
        }
		return resultScore;
    
    }
    public static String getStringRatingScore(int countNum, int goodNum) {
    	//默认是1
    	String averageScore = "1";
        if (countNum != 0 && goodNum != 0) {
        	float score = 5 * goodNum * 1.0f / (countNum * 1.0f);
        	if (score > 5) {
        		score = 5;
        	}
        	if (score < 1) {
        		score = 1;
        	}
        	// Uses the same clamped ratio but formats it with at most one decimal and no trailing
        	// zero, so 6 of 8 gives "3.8" and 8 of 8 gives "5".
        	averageScore = PriceUtil.getPriceStringWithOne(score);
        }
		return averageScore;
    
    }
}

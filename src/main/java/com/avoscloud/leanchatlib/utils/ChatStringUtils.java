/*
 * Finds stock codes written as $name(MARKETdigits)$ in chat text. It turns them into HTML links or
 * clickable spans, or splits them into their parts, and replaceStockCode2 also swaps :key: emoji
 * markers for images. Every method compiles its pattern afresh on each call.
 */
package com.avoscloud.leanchatlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.EmotionHelper;
import com.avoscloud.leanchatlib.view.StockLinkSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatStringUtils {
	
	/**
	 * Matches a dollar sign, then 2 to 10 characters, then 2 to 4 letters followed by 4 to 9
	 * digits in parentheses, then a closing dollar sign, e.g. $ABCD(SZ000001)$.
	 */
	public static String STOCK_REGEX="\\$.{2,10}\\([a-zA-Z]{2,4}\\d{4,9}\\)\\$";
	/**
	 * Splitting on any of $, ( or ) separates the name from the market-and-code part.
	 */
	public static String STOCK_SPLIT_REGEX="\\$|\\(|\\)";
	
	/**
	 * 判断字符串中是否含有股票码
	 * @param str
	 * @return
	 */
	public static boolean isContainsStock(String str){
		Pattern p = Pattern.compile(STOCK_REGEX);  
		Matcher m = p.matcher(str);  
		if(m.find()){
			return true;
		}
		return false;
	}
	/**
	 * 获取股票码的数组
	 * @param str
	 * @return
	 */
	public static List<String> getStocks(String str) {
		Pattern p = Pattern.compile(STOCK_REGEX);
		Matcher m = p.matcher(str);
		List<String> stocks = new ArrayList<String>();

		while (m.find()) {
			stocks.add(m.group());
		}

		return stocks;
	}
	
	/**
	 * 替换字符串中的股票码
	 * 
	 * @param str
	 * @return
	 */
	public static String replaceStockCode(String str) {
		StringBuffer sb = new StringBuffer(str);
		Pattern p = Pattern.compile(STOCK_REGEX);
		Matcher m = p.matcher(str);

		while (m.find()) {
			String stock = m.group();
			String ss = "<a href='" + stock + "'>" + stock + "</a>";
			// Each replacement grows sb, so offsets found in str are shifted by the growth so far:
			// a 12-char stock becomes a 39-char link, so a later match moves 27 chars right.
			int start = m.start() + (sb.length() - str.length());
			int end = m.end() + (sb.length() - str.length());

			sb.replace(start, end, ss);
		}

		return sb.toString();
	}

	public static CharSequence replaceStockCode2(String str) {
		SpannableString sp = new SpannableString(str);
		Pattern p = Pattern.compile(STOCK_REGEX);
		Matcher m = p.matcher(str);

		while (m.find()) {
			String stock=m.group();
			StockLinkSpan stockSp = new StockLinkSpan(stock);

			int start = m.start();
			int end = m.end();
			// Spans leave the text unchanged, so offsets from str apply directly.
			sp.setSpan(stockSp, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// 以下是解析表情
		p = Pattern.compile("\\:[a-z0-9-_]*\\:");
		m = p.matcher(str);
		Context context = ChatManager.getContext();

		// Without a context only the stock spans are returned, because building the emoji images
		// needs one.
		if (context == null) {
			return sp;
		}

		while (m.find()) {
			String factText = m.group();
			// Strips the colons, so :abc: gives abc; the contain check still uses the full marker.
			String key = factText.substring(1, factText.length() - 1);

			if (EmotionHelper.contain(factText)) {
				Bitmap bitmap = EmotionHelper.getEmojiDrawable(context, key);
				ImageSpan image = new ImageSpan(context, bitmap);
				int start = m.start();
				int end = m.end();
				sp.setSpan(image, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return sp;
	}
	/**
     * 得到股票（在inputString中）的参数
     * @param stockString
     * @return 字符串数组 {0.scode,1.market,2.code}
     */
	public static String[] getStockParams(String stockString) {
        String[] params = new String[3];
        // For example, $ABCD(SZ000001)$ splits to ["", "ABCD", "SZ000001"] because trailing empty
        // parts are dropped, which takes the length-3 branch; ABCD(SZ000001) gives length 2. Any
        // other length leaves all three params null.
        String[] stock = stockString.split(ChatStringUtils.STOCK_SPLIT_REGEX);
        String marketAndCode = null;
        if (stock.length == 2) {
            params[0] = stock[0];
            marketAndCode = stock[1];
        } else if (stock.length == 3) {
            if (TextUtils.isEmpty(stock[0])) {
                params[0] = stock[1];
                marketAndCode = stock[2];
            } else {
                params[0] = stock[0];
                marketAndCode = stock[1];
            }
        }

        if (marketAndCode != null) {
            // Takes the first run of 2 to 4 letters as the market and the first run of 4 to 9
            // digits as the code, so SZ000001 yields SZ and 000001.
            Pattern p = Pattern.compile("[a-zA-Z]{2,4}");
            Matcher m = p.matcher(marketAndCode);
            if (m.find()) {
                params[1] = m.group();
            }

            m = Pattern.compile("\\d{4,9}").matcher(marketAndCode);
            if (m.find()) {
                params[2] = m.group();
            }
        }

        return params;
    }
}

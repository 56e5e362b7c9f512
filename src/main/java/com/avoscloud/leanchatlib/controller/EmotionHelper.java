/*
 * Turns emoji codes written as :key: in text into inline images, using drawable resources named
 * emoji_ plus the key. A code with no such drawable stays as plain text.
 */
package com.avoscloud.leanchatlib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的 :key: 显示为图片 emoji_key（应用带有该图片时）
 */
public class EmotionHelper {
    /**
     * Matches a colon, a run of lowercase letters, digits, hyphens or underscores, and another
     * colon. So :: also matches, but it yields no image.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\:[a-z0-9-_]*\\:");

    /**
     * @param emoji 形如 :smile:
     */
    public static boolean contain(String emoji) {
        Context context = ChatManager.getContext();
        // Returns false while ChatManager has no context. The length check rejects :: before an
        // empty key is looked up.
        return context != null && emoji.length() > 2 && drawableId(context, emoji.substring(1, emoji.length() - 1)) != 0;
    }

    public static Bitmap getEmojiDrawable(Context context, String key) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId(context, key));
    }

    private static int drawableId(Context context, String key) {
        // getIdentifier returns 0 when no drawable with that name exists in the app package. For
        // example, :smile: looks for emoji_smile.
        return context.getResources().getIdentifier("emoji_" + key, "drawable", context.getPackageName());
    }

    public static CharSequence replace(Context context, String text) {
        if (text == null || context == null) {
            return text;
        }
        SpannableString sp = new SpannableString(text);
        Matcher m = EMOJI_PATTERN.matcher(text);
        while (m.find()) {
            String emoji = m.group();
            if (contain(emoji)) {
                Bitmap bitmap = getEmojiDrawable(context, emoji.substring(1, emoji.length() - 1));
                sp.setSpan(new ImageSpan(context, bitmap), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sp;
    }
}

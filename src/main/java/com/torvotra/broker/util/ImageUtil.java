/*
 * Builds Glide requests with a placeholder, an error drawable and a cross-fade, and loads them
 * into ImageViews. It has presets for avatars and chat image previews. Every path ends in the
 * four-argument glideBuild, and every path uses the application context when no context is given.
 */
package com.torvotra.broker.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;

public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * @param <T>              数据类型
	 */
	public static <T> DrawableRequestBuilder<T> glideBuild(Context context, T requestUrl
			, int placeholderResId, int errorResId, boolean isCenterCrop) {
		// A null context becomes the application context, so the request follows the app's
		// lifetime rather than a screen's.
		if(context == null) {
            context = App.getApp();
        }
		// isCenterCrop chooses centerCrop or fitCenter on top of the shared builder.
		return isCenterCrop ?
				glideBuild(context, requestUrl, placeholderResId, errorResId).centerCrop() :
				glideBuild(context, requestUrl, placeholderResId, errorResId).fitCenter();
	}

	public static <T> DrawableRequestBuilder<T> glideBuild(Context context, T requestUrl
			, int placeholderResId, int errorResId) {
		// Applies centerCrop by default; the same resource id can serve as both placeholder and
		// error image.
		return Glide.with(context==null ? App.getApp() : context)
				.load(requestUrl)
				.error(errorResId)
				.placeholder(placeholderResId)
				.crossFade()
				.centerCrop();
	}

	public static <T> DrawableRequestBuilder<T> glideBuildForHeadIcon(T requestUrl) {
		return glideBuildForHeadIcon(App.getApp(), requestUrl);
	}

	public static <T> DrawableRequestBuilder<T> glideBuildForHeadIcon(Context context, T requestUrl) {
		// Avatars show the default avatar both while loading and when the load fails.
		return glideBuild(context, requestUrl, R.drawable.default_avatar, R.drawable.default_avatar);
	}

	public static <T> DrawableRequestBuilder<T> glideBuildForPreview(T requestUrl) {
		return glideBuildForPreview(App.getApp(), requestUrl);
	}

	public static <T> DrawableRequestBuilder<T> glideBuildForPreview(Context context, T requestUrl) {
		// Previews show an empty-photo image while loading and a different image when the load
		// fails.
		return glideBuild(context, requestUrl, R.drawable.chat_common_empty_photo, R.drawable.chat_common_image_load_fail);
	}

	public static <IMGV extends ImageView, T> void loadImage(Context context, IMGV imgView, T requestUrl
			, int placeholderResId, int errorResId, boolean isCenterCrop) {
		// into starts the load; the type parameters accept any ImageView subclass and any model
		// Glide can load, such as a URL string.
		glideBuild(context, requestUrl, placeholderResId, errorResId, isCenterCrop).into(imgView);
	}

	public static <IMGV extends ImageView, T> void loadImageForHeadIcon(IMGV imageView, T requestUrl
            , boolean isCenterCrop){
        // Uses the application context, so the load is not tied to an activity's lifecycle.
        loadImageForHeadIcon(App.getApp(), imageView, requestUrl, isCenterCrop);
    }

	public static <IMGV extends ImageView, T> void loadImageForHeadIcon(Context context, IMGV imageView, T requestUrl
			, boolean isCenterCrop) {
		loadImage(context, imageView, requestUrl, R.drawable.default_avatar, R.drawable.default_avatar, isCenterCrop);
	}

	public static <IMGV extends ImageView, T> void loadImageForPreview(IMGV imageView, T requestUrl
			, boolean isCenterCrop){
        loadImageForPreview(App.getApp(), imageView, requestUrl, isCenterCrop);
    }
	public static <IMGV extends ImageView, T> void loadImageForPreview(Context context, IMGV imageView, T requestUrl
			, boolean isCenterCrop) {
		loadImage(context, imageView, requestUrl, R.drawable.chat_common_empty_photo, R.drawable.chat_common_image_load_fail, isCenterCrop);
	}


}

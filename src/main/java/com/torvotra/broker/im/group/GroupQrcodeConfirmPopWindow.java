/*
 * Full-screen popup over a translucent dark background that shows a group QR code with cancel and
 * confirm texts. The constructor inflates the layout, loads the image, gives both texts the
 * caller's click listener and sets size, focus and background. loadImage shows the picture through
 * ImageLoader with one fallback picture.
 */
package com.torvotra.broker.im.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.message.SelectRecentlyContactsActivity;
import com.torvotra.broker.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class GroupQrcodeConfirmPopWindow extends PopupWindow{
	
	private View mMenuView;
	private LinearLayout viewLayout;
	private TextView cancelText;
	private TextView confirmText;
	private ImageView qrCodeImage;
	
	
	/**
	 * Needs a SelectRecentlyContactsActivity, used as the context for both the popup and the
	 * inflater.
	 */
	public GroupQrcodeConfirmPopWindow(final SelectRecentlyContactsActivity context,
			View.OnClickListener itemsOnClick, String imageUrl) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.confirm_group_qrcode_popwindow, null);
		viewLayout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		cancelText = (TextView)mMenuView.findViewById(R.id.tv_qrcode_share_cancel);
		confirmText = (TextView)mMenuView.findViewById(R.id.tv_qrcode_share_sure);
		//加载二维码图片
		qrCodeImage = (ImageView)mMenuView.findViewById(R.id.iv_group_qrcode);
		// An empty URL clears the image instead of loading one.
		if(!StringUtil.isEmpty(imageUrl)){
			loadImage(qrCodeImage, imageUrl, 0);
		}else{
			qrCodeImage.setImageResource(0);
		}
		// 取消和确认按钮
		cancelText.setOnClickListener(itemsOnClick);
		// Both texts share itemsOnClick, so the listener must tell them apart by view id.
		confirmText.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	/**
	 * 通过ImageLoader加载在线图片
	 * @param imageView
	 *            待加载图片的imageview
	 * @param imageUrl
	 *            图片的链接地址
	 * @param defImgResId
	 *            默认图片资源id，不大于0时使用默认图
	 */
	protected void loadImage(ImageView imageView, String imageUrl , int defImgResId) {
		// Any id of 0 or below, such as the 0 the constructor passes, becomes home_icon_bg.
		if (defImgResId <= 0) {
			defImgResId = R.drawable.home_icon_bg;
		}		
		// The same picture stands in while loading, for an empty URL and on failure. Results are
		// cached in memory and on disk, decoded as RGB_565, and drawn with rounded corners of
		// radius 5.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, new DisplayImageOptions.Builder()
				.showImageOnLoading(defImgResId).showImageForEmptyUri(defImgResId)
				.showImageOnFail(defImgResId).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) 	
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(5)).build());
	}

}

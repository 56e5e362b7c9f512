/*
 * Builds a single-choice dialog that spans the full width at the bottom of the screen. Callers
 * call start, optionally setTitle, add rows with addOption, and then call done. done inflates the
 * layout, adds one row per OptionItem in insertion order and returns the dialog for the caller to
 * show. Picking a row runs its listener and then cancels the dialog; the cancel button only
 * cancels.
 */
package com.torvotra.broker.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

import java.util.ArrayList;

public class DialogBuilder
{


	private Dialog dialog;
	private LayoutInflater inflater;
	private View contentView;
	/**
	 * Rows appear in the order they were added; duplicates are kept.
	 */
	private ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();
	private String strTitle;
	private int type;

	public static int TYPE_SINGLE_SELECT = 0;

	/**
	 * Holds the instance from the latest start call; each call replaces it.
	 */
	private static DialogBuilder builder;

	public void setTitle(String strTitle)
	{
		this.strTitle = strTitle;
	}

	/**
	 * Each call creates a new builder with its own dialog and an empty option list.
	 */
	public static DialogBuilder start(Context context, int type)
	{
		builder = new DialogBuilder(context);
		return builder;
	}

	/**
	 * Call this once, after every option is added, because each call inflates a new content view
	 * and replaces the dialog's content. The title only changes when it is non-empty; otherwise it
	 * keeps the visibility the layout gives it.
	 */
	public Dialog done()
	{
		contentView = inflater.inflate(R.layout.dialog_single_select, null);

		if (!TextUtils.isEmpty(strTitle))
		{
			TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_single_select_title_textView);
			tvTitle.setText(strTitle);
			tvTitle.setVisibility(View.VISIBLE);
		}

		Button cancelButton = (Button) contentView.findViewById(R.id.dialog_single_select_cancel_button);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		final LinearLayout optionsContainer = (LinearLayout) contentView.findViewById(R.id.dialog_single_select_options_container);

		for (final OptionItem item : optionItemList)
		{
			View optionView = inflater.inflate(R.layout.item_dialog_single_select, null);
			TextView titleTextView = (TextView) optionView.findViewById(R.id.item_dialog_single_select_title_textView);
			ImageView tipImageView = (ImageView) optionView.findViewById(R.id.item_dialog_single_select_tip_imageView);
			// String.valueOf turns a null title into the text "null" instead of throwing.
			titleTextView.setText(String.valueOf(item.title));
			// A color of 0 keeps the layout's default text color.
			if(item.titleTextColor!=0){
				titleTextView.setTextColor(item.titleTextColor);
			}
			// The tip image shows for any positive tipNum; zero or a negative value hides it.
			tipImageView.setVisibility(item.tipNum > 0 ? View.VISIBLE : View.GONE);
			optionView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The option's listener runs before the dialog is cancelled; a null listener
					// throws here, so the dialog does not close.
					item.l.onClick(v);
					dialog.cancel();
				}
			});

			optionsContainer.addView(optionView);
			// The layout params can only be read after addView, which gives the row LinearLayout
			// params; the 1-pixel top margin separates the rows.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionView.getLayoutParams();
			layoutParams.setMargins(0, 1, 0, 0);
			optionView.setLayoutParams(layoutParams);
		}

		dialog.setContentView(contentView);
		return dialog;
	}

	public DialogBuilder addOption(OptionItem option)
	{
		optionItemList.add(option);
		return this;
	}

	private DialogBuilder(Context context)
	{
		inflater = LayoutInflater.from(context);
		dialog = new Dialog(context, R.style.Button_Anim_Dialog);
		// Zero decor padding, MATCH_PARENT width and bottom gravity together make the dialog span
		// the screen edge to edge at the bottom, with its height following the content.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	public static class OptionItem{
		public String title;
		public int tipNum;
		public OnClickListener l;
		public int titleTextColor;// 如果为0则不设置，用默认色

		/**
		 * This constructor leaves titleTextColor at 0, so the default color is used.
		 */
		public OptionItem(String title, int tipNum, OnClickListener l){
			this.title = title;
			this.tipNum = tipNum;
			this.l = l;
		}
		public OptionItem(String title, int titleTextColor, int tipNum, OnClickListener l){
			this.title = title;
			this.tipNum = tipNum;
			this.l = l;
			this.titleTextColor = titleTextColor;
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("title:");b.append(title);
			b.append(", tipNum:");b.append(tipNum);
			b.append(", l:");b.append(l);
			return b.toString();
		}
	}
}

/*
 * Binds UploadIdentityCardActivity's views by id into its fields and attaches click handlers. Taps
 * on tv_select_company call selectCompany, and taps on upload_card_confirm call requestSubimt.
 * unbind clears the six view fields.
 */
package com.torvotra.broker.ui.futures;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.login.attach.RegisterUploadItemView;

public class UploadIdentityCardActivity$$ViewBinder<T extends UploadIdentityCardActivity> implements
		ButterKnife.ViewBinder<T> {
	/**
	 * findRequiredView fails with the quoted description if an id is missing from the layout.
	 * castView does the same if the view has the wrong type.
	 */
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.upload_card_front,
				"field 'cardFrontView'");
		target.cardFrontView = (RegisterUploadItemView) finder.castView(view, R.id.upload_card_front,
				"field 'cardFrontView'");
		view = (View) finder.findRequiredView(source,
				R.id.upload_card_reverse, "field 'cardReverseView'");
		target.cardReverseView = (RegisterUploadItemView) finder.castView(view,
				R.id.upload_card_reverse, "field 'cardReverseView'");
		view = (View) finder.findRequiredView(source,
				R.id.upload_card_headicon, "field 'cardHeadIcon'");
		target.cardHeadIcon = (RegisterUploadItemView) finder.castView(view,
				R.id.upload_card_headicon, "field 'cardHeadIcon'");
		view = (View) finder.findRequiredView(source,
				R.id.layout_select_company, "field 'selectCompanyLayout'");
		target.selectCompanyLayout = (LinearLayout) finder.castView(view,
				R.id.layout_select_company, "field 'selectCompanyLayout'");
		view = (View) finder.findRequiredView(source,
				R.id.tv_select_company,
				"field 'tvSelectCompany' and method 'selectCompany'");
		target.tvSelectCompany = (TextView) finder.castView(view,
				R.id.tv_select_company, "field 'tvSelectCompany'");
		// DebouncingOnClickListener ignores a click that comes right after another, so a double
		// tap runs selectCompany once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.selectCompany();
			}
		});
		view = (View) finder.findRequiredView(source,
				R.id.upload_card_confirm,
				"field 'confirm' and method 'requestSubimt'");
		target.confirm = (Button) finder.castView(view, R.id.upload_card_confirm,
				"field 'confirm'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.requestSubimt();
			}
		});
	}

	/**
	 * Only the fields are cleared. The click listeners set in bind stay on the views.
	 */
	@Override
	public void unbind(T target) {
		target.cardFrontView = null;
		target.cardReverseView = null;
		target.cardHeadIcon = null;
		target.selectCompanyLayout = null;
		target.tvSelectCompany = null;
		target.confirm = null;
	}
}

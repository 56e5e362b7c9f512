/*
 * Connects VerifyCertificateActivity to its layout. bind() looks up each required view by ID,
 * casts it to the type of the matching field and stores it on the target. It also sends clicks on
 * the confirm button to requestSubimt. unbind() clears the same seven fields so the views are no
 * longer held after teardown.
 */
package com.torvotra.broker.ui.login.attach;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obdatro.kingbroker.R;

public class VerifyCertificateActivity$$ViewBinder<T extends VerifyCertificateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field being bound, so a missing view can be reported in
    // ButterKnife's error message.
    view = finder.findRequiredView(source, R.id.upload_certificate, "field 'uploadCertificate'");
    target.uploadCertificate = finder.castView(view, R.id.upload_certificate, "field 'uploadCertificate'");
    // This view is looked up once and used for two things: it fills uploadConfirm and it receives
    // the click listener below.
    view = finder.findRequiredView(source, R.id.upload_confirm, "field 'uploadConfirm' and method 'requestSubimt'");
    target.uploadConfirm = finder.castView(view, R.id.upload_confirm, "field 'uploadConfirm'");
    // The debouncing listener lets a rapid second tap pass by, so one tap sends one confirm
    // request rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestSubimt();
      }
    });
    view = finder.findRequiredView(source, R.id.upload_tip_layout, "field 'uploadTipLayout'");
    target.uploadTipLayout = finder.castView(view, R.id.upload_tip_layout, "field 'uploadTipLayout'");
    view = finder.findRequiredView(source, R.id.reupload_tip_layout, "field 'reuploadTipLayout'");
    target.reuploadTipLayout = finder.castView(view, R.id.reupload_tip_layout, "field 'reuploadTipLayout'");
    view = finder.findRequiredView(source, R.id.img_reuploade, "field 'imgReuploade'");
    target.imgReuploade = finder.castView(view, R.id.img_reuploade, "field 'imgReuploade'");
    view = finder.findRequiredView(source, R.id.reupload_certificate, "field 'reuploadCertificate'");
    target.reuploadCertificate = finder.castView(view, R.id.reupload_certificate, "field 'reuploadCertificate'");
    // No cast is done here because btnReupload is declared as a plain View.
    view = finder.findRequiredView(source, R.id.btn_reupload, "field 'btnReupload'");
    target.btnReupload = view;
  }

  /**
   * The fields are cleared in the same set that bind() filled, so none of them keeps a reference
   * to a view after unbinding.
   */
  @Override public void unbind(T target) {
    target.uploadCertificate = null;
    target.uploadConfirm = null;
    target.uploadTipLayout = null;
    target.reuploadTipLayout = null;
    target.imgReuploade = null;
    target.reuploadCertificate = null;
    target.btnReupload = null;
  }
}

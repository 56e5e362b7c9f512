/*
 * Generated ButterKnife binder for InterviewOtherWayActivity. bind looks up the two text views in
 * the source, stores them in the activity's fields, and attaches debouncing click listeners that
 * call takeIdentityCardUpload and localInterview. unbind clears both fields.
 */
package com.torvotra.broker.ui.login.attach;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obdatro.kingbroker.R;

public class InterviewOtherWayActivity$$ViewBinder<T extends com.torvotra.broker.ui.login.attach.InterviewOtherWayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so the layout ids
    // and this binder must stay in step.
    view = finder.findRequiredView(source, R.id.tv_take_identity_card_image, "field 'tvTakeIdCardImage' and method 'takeIdentityCardUpload'");
    target.tvTakeIdCardImage = finder.castView(view, R.id.tv_take_identity_card_image, "field 'tvTakeIdCardImage'");
    // DebouncingOnClickListener drops repeat clicks that arrive while one is being handled, so a
    // double tap does not start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeIdentityCardUpload();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_select_local_interview, "field 'tvSelectLocalInterview' and method 'localInterview'");
    target.tvSelectLocalInterview = finder.castView(view, R.id.tv_select_local_interview, "field 'tvSelectLocalInterview'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.localInterview();
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.tvTakeIdCardImage = null;
    target.tvSelectLocalInterview = null;
  }
}

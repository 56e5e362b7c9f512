/*
 * Connects SelectInterviewWayActivity to its inflated layout. bind finds each of five required
 * text views in source, casts it and stores it in the matching public field. Four of those views
 * also get debounced click listeners that call back into the activity, and unbind clears the
 * fields again. The content view must already be set, because findRequiredView fails on an id it
 * cannot find, and the quoted strings only name the field or method in that failure.
 */
package com.torvotra.broker.ui.login.attach;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obdatro.kingbroker.R;

public class SelectInterviewWayActivity$$ViewBinder<T extends com.torvotra.broker.ui.login.attach.SelectInterviewWayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_select_prompt, "field 'tvPrompt'");
    target.tvPrompt = finder.castView(view, R.id.tv_select_prompt, "field 'tvPrompt'");
    view = finder.findRequiredView(source, R.id.tv_remote_interview, "field 'tvRemote' and method 'onClickRemoteInterview'");
    target.tvRemote = finder.castView(view, R.id.tv_remote_interview, "field 'tvRemote'");
    // Remote clicks go to the no-argument handler, so the clicked view is dropped here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRemoteInterview();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_local_interview, "field 'tvLocal' and method 'onClickLocaLInterview'");
    target.tvLocal = finder.castView(view, R.id.tv_local_interview, "field 'tvLocal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLocaLInterview(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_reselect_company, "field 'tvReSelectCompany' and method 'onClickReSelect'");
    target.tvReSelectCompany = finder.castView(view, R.id.tv_reselect_company, "field 'tvReSelectCompany'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReSelect(p0);
      }
    });
    // This view shares onClickReSelect with the reselect-company view, and the handler tells the
    // two apart by view id.
    view = finder.findRequiredView(source, R.id.tv_resend_contact, "field 'tvReSendContact' and method 'onClickReSelect'");
    target.tvReSendContact = finder.castView(view, R.id.tv_resend_contact, "field 'tvReSendContact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReSelect(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.tvPrompt = null;
    target.tvRemote = null;
    target.tvLocal = null;
    target.tvReSelectCompany = null;
    target.tvReSendContact = null;
  }
}

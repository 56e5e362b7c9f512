/*
 * Connects the views of a VisitingCardActivity2 layout to that activity's public view fields, and
 * releases them again. bind looks up each id in the given source with findRequiredView, which
 * fails with a message naming the field when the id is absent. It then casts the view to the
 * field's type. unbind clears the same eleven fields, so bind must run before the fields are read,
 * and after unbind they are null.
 */
package com.torvotra.broker.ui.me;

import android.view.View;

import butterknife.ButterKnife;

import com.obdatro.kingbroker.R;

public class VisitingCardActivity2$$ViewBinder<T extends com.torvotra.broker.ui.me.VisitingCardActivity2> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each pair of lines finds the view by id and stores it,
    // cast, in the matching target field; the quoted label only feeds error messages.
    View view;
    view = finder.findRequiredView(source, R.id.scrollview_layout, "field 'rootScrollView'");
    target.rootScrollView = finder.castView(view, R.id.scrollview_layout, "field 'rootScrollView'");
    view = finder.findRequiredView(source, R.id.img_card_head_icon, "field 'imgHeadIcon'");
    target.imgHeadIcon = finder.castView(view, R.id.img_card_head_icon, "field 'imgHeadIcon'");
    view = finder.findRequiredView(source, R.id.img_call_phone, "field 'imgCallPhone'");
    target.imgCallPhone = finder.castView(view, R.id.img_call_phone, "field 'imgCallPhone'");
    view = finder.findRequiredView(source, R.id.tv_card_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_card_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_introduction_info, "field 'tvIntroInfo'");
    target.tvIntroInfo = finder.castView(view, R.id.tv_introduction_info, "field 'tvIntroInfo'");
    view = finder.findRequiredView(source, R.id.tv_certification, "field 'tvCerification'");
    target.tvCerification = finder.castView(view, R.id.tv_certification, "field 'tvCerification'");
    view = finder.findRequiredView(source, R.id.tv_about_jzzq, "field 'tvAboutJzzq'");
    target.tvAboutJzzq = finder.castView(view, R.id.tv_about_jzzq, "field 'tvAboutJzzq'");
    // The view under this id is cast to ListContainerLayout, so the layout must declare it with
    // that type.
    view = finder.findRequiredView(source, R.id.visiting_card_info_list, "field 'visitingCardInfoList'");
    target.visitingCardInfoList = finder.castView(view, R.id.visiting_card_info_list, "field 'visitingCardInfoList'");
    view = finder.findRequiredView(source, R.id.tv_authority_content, "field 'tvAuthorityContent'");
    target.tvAuthorityContent = finder.castView(view, R.id.tv_authority_content, "field 'tvAuthorityContent'");
    view = finder.findRequiredView(source, R.id.tv_share_my_visiting_card, "field 'tvShareMyVisitingCard'");
    target.tvShareMyVisitingCard = finder.castView(view, R.id.tv_share_my_visiting_card, "field 'tvShareMyVisitingCard'");
    view = finder.findRequiredView(source, R.id.img_more_info, "field 'imgMoreInfo'");
    target.imgMoreInfo = finder.castView(view, R.id.img_more_info, "field 'imgMoreInfo'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field that bind set, in the same order, so the target no longer holds the views.
    target.rootScrollView = null;
    target.imgHeadIcon = null;
    target.imgCallPhone = null;
    target.tvName = null;
    target.tvIntroInfo = null;
    target.tvCerification = null;
    target.tvAboutJzzq = null;
    target.visitingCardInfoList = null;
    target.tvAuthorityContent = null;
    target.tvShareMyVisitingCard = null;
    target.imgMoreInfo = null;
  }
}

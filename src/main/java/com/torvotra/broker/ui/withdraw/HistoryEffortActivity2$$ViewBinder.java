/*
 * Binds the toolbar, tab layout and pager of HistoryEffortActivity2 into its fields through
 * ButterKnife's Finder, and unbind sets them back to null. Each view is required, so a layout
 * without one of these ids fails during bind.
 */
package com.torvotra.broker.ui.withdraw;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.obdatro.kingbroker.R;

public class HistoryEffortActivity2$$ViewBinder<T extends HistoryEffortActivity2>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source)
  {
    // The field description passed to findRequiredView and castView is the text reported when the
    // view is missing or has the wrong type.
    target.toolbar = ((Toolbar)finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'"));
    target.tabs = ((TabLayout)finder.castView(finder.findRequiredView(source, R.id.tabs, "field 'tabs'"), R.id.tabs, "field 'tabs'"));
    target.viewpager = ((ViewPager)finder.castView(finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'"), R.id.viewpager, "field 'viewpager'"));
  }

  @Override
  public void unbind(T target)
  {
    target.toolbar = null;
    target.tabs = null;
    target.viewpager = null;
  }
}

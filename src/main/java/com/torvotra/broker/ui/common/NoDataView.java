/*
 * An empty-state panel built on ListContainerLayout that starts hidden and swaps visibility with a
 * target view. Its content comes from a NoDataViewCreator, which inflates a layout resource and
 * fills it from a data value. Each refresh clears the container's item views and adds one item
 * built from the given data, or from a private placeholder object when no data is passed.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NoDataView extends ListContainerLayout {
  
  /*
   * 用法:
   * 隐藏目标view, 显示无数据页面调用方法:
   * no_data_view.showNoData(目标view);
   * 
   * 反之, 显示目标view, 隐藏无数据页面:
   * no_data_view.hiddenNoData(目标view);
   * 
   * 刷新无数据页面:
   * no_data_view.refreshNoDataView();
   * 
   * 刷新无数据页面, 并动态设置 NoDataViewCreator:
   * no_data_view.setNoDataViewCreatorAndRefreshView(new NoDataViewCreator(){
   *   ...
   * });
   */
  
  private Object NULL = new Object();

  public NoDataView(Context context) {
    super(context);
    init(context);
  }

  public NoDataView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public NoDataView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }
  
  private void init(Context context){
    // Hidden until showNoData is called.
    setVisibility(GONE);
  }
  
  public NoDataView showNoData(View targetView){
    if (null != targetView) {
      targetView.setVisibility(GONE);
    }
    setVisibility(VISIBLE);
    return this;
  }
  
  public NoDataView hiddenNoData(View targetView){
    if (null != targetView) {
      targetView.setVisibility(VISIBLE);
    }
    setVisibility(GONE);
    return this;
  }
  
  public NoDataView refreshNoDataView(){
    return refreshNoDataView(NULL);
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public <T> NoDataView refreshNoDataView(T data){
    // Clearing first means each refresh starts from an empty container before the single new item
    // is added.
    removeAllItemViews();
    addItemView(data);
    return this;
  }
  
  public NoDataView setNoDataViewCreatorAndRefreshView(NoDataViewCreator noDataViewCreator){
    return setNoDataViewCreatorAndRefreshView(noDataViewCreator, NULL);
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public <T> NoDataView setNoDataViewCreatorAndRefreshView(NoDataViewCreator noDataViewCreator, T data){
    // The creator is installed before the refresh so the new item is built by it.
    setItemViewCreator(noDataViewCreator);
    return refreshNoDataView(data);
  }
  
  public NoDataView setNoDataViewCreator(NoDataViewCreator noDataViewCreator){
    setItemViewCreator(noDataViewCreator);
    return this;
  }
  
  /**
   * Subclasses supply a layout resource and a fill method; the two ItemViewCreator hooks route to
   * them.
   */
  public static abstract class NoDataViewCreator<T> extends ItemViewCreator<T>{
    @Override
    protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
      // Not attached here; the container is given the view to add itself.
      return inflater.inflate(getNoDataLayoutRes(), container, false);
    }
    
    @Override
    protected void setData(T itemBean) {
      // Forwards the item data to the subclass fill method.
      refreshNoDataView(itemBean);
    }
    
    protected abstract int getNoDataLayoutRes();    
    protected abstract void refreshNoDataView(T itemBean);
  }
  
}

/*
 * Shared base for fragment-hosting screens. onCreate registers the activity with App, caches the
 * support FragmentManager, then calls the empty hooks initView(), initView(Bundle), initTitle()
 * and initData() in that order for subclasses to override. A lazily built main-looper Handler
 * backs every post and message helper and routes messages to handleMainMessage. Title-bar helpers
 * find views by fixed ids, so they only work once a layout holding those ids is set.
 * onResume/onPause report to the analytics agent, and onDestroy unregisters from App and dismisses
 * the loading dialog.
 */
package com.torvotra.broker.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.XLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * <strong>FragmentActivity 基类</strong>
 */
@Deprecated
public class OldBaseActivity extends FragmentActivity implements OnClickListener {
  /**
   * Assigned in onCreate before the hooks run; setFragment relies on it, so fragment changes must
   * happen after onCreate has started.
   */
  private FragmentManager fragmentManager;

  /**
   * Returned by getTag; subclasses get this same value unless they override getTag.
   */
  private final String TAG = "OldBaseActivity";

  /**
   * Null until the first showLoadingDialog call, then reused for the activity's lifetime;
   * dismissLoadingDialog checks for null.
   */
  private ProgressDlg progressDlg;

  private Handler mHandler = null;

  /**
   * 获得主线程handler实例
   */
  private Handler getMainHandler() {
    // Built on first use with getMainLooper, so messages and runnables run on the UI thread
    // whichever thread calls a helper first.
    if (mHandler == null) {
      mHandler = new Handler(getMainLooper()) {
        public void handleMessage(Message msg) {
          // Every message goes to the overridable hook; its default body is empty, so messages are
          // discarded unless a subclass overrides it.
          handleMainMessage(msg);
        }
      };
    }
    return mHandler;
  }

  /**
   * 处理Handler的Message
   * 
   * @param msg
   */
  protected void handleMainMessage(Message msg) {
  }

  /**
   * 往主线程发送Runnable对象，此方法在非UI线程中调用，比如工作线程，可以在工作线程中通过此方法更新UI。
   * 
   * @param runnable Runnable对象。
   */
  protected void mainPost(Runnable runnable) {
    getMainHandler().post(runnable);
  }

  /**
   * 往主线程发送Runnable对象（Runnable将在规定延时后被执行），此方法在非UI线程中调用，比如工作线程，可以在工作线程中通过此方法更新UI。
   * 
   * @param runnable Runnable对象。
   * @param delayMillis 延时毫秒数。
   */
  protected void mainPostDelayed(Runnable runnable, long delayMillis) {
    getMainHandler().postDelayed(runnable, delayMillis);
  }

  /**
   * 往主线程发送消息，此方法在非UI线程中调用，比如工作线程，可以在工作线程中通过此方法更新UI。
   * 
   * @param msg 消息对象。
   */
  protected void sendMainMessage(Message msg) {
    getMainHandler().sendMessage(msg);
  }

  /**
   * 往主线程发送消息（消息对象将在规定延时后被发送），此方法在非UI线程中调用，比如工作线程，可以在工作线程中通过此方法更新UI。
   * 
   * @param msg 消息对象。
   * @param delayMillis 延时毫秒数。
   */
  protected void sendMainMessageDelayed(Message msg, long delayMillis) {
    getMainHandler().sendMessageDelayed(msg, delayMillis);
  }

  /**
   * 获得Message对象
   * 
   * @param what Message对象的what成员。
   * @return Message对象。
   */
  protected Message obtainMessage(int what) {
    // The obj field is left null.
    return obtainMessage(what, null);
  }

  /**
   * 获得Message对象
   * 
   * @param what Message对象的what成员。
   * @param obj Message对象的obj成员。
   * @return Message对象。
   */
  protected Message obtainMessage(int what, Object obj) {
    // Taking the message from the same handler sets it as the target, so sending it later
    // dispatches to handleMainMessage.
    return getMainHandler().obtainMessage(what, obj);
  }

  /**
   * 显示加载对话框
   */
  @SuppressWarnings("deprecation")
  protected void showLoadingDialog() {
    // One dialog per activity: created with its loading text once, then shown again on later
    // calls.
    if (progressDlg == null) {
      progressDlg = new ProgressDlg(this);
      progressDlg.setMessage("加载中...");
    }
    // The isShowing check stops a second show when loading starts twice; a single dismiss then
    // closes it.
    if (!progressDlg.isShowing()) {
      progressDlg.show();
    }
  }

  protected void dismissLoadingDialog() {
    // Does nothing when the dialog was never created or is already hidden, which lets onDestroy
    // call it unconditionally.
    if (progressDlg != null && progressDlg.isShowing()) {
      progressDlg.dismiss();
    }
  }

  /**
   * 返回指定id的view
   * 
   * @param id
   * @return
   */
  protected <T extends View> T findView(int id) {
    // The cast is unchecked and resolved from the caller's assignment, so a wrong view type
    // surfaces as ClassCastException at the call site.
    return (T) findViewById(id);
  }

  /**
   * 添加基类事件
   */
  @SuppressLint("HandlerLeak")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Paired with removeAliveActivity in onDestroy.
    App.getApp().addAliveActivity(this);
    // 初始化fragment
    fragmentManager = getSupportFragmentManager();

    // Both initView variants run before initTitle and initData, so a subclass that sets its
    // content view in initView lets the title helpers find their views.
    initView();
    initView(savedInstanceState);
    initTitle();
    initData();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with MobclickAgent.onPause so the analytics agent sees each visible period of the
    // page.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes the registration made in onCreate.
    App.getApp().removeAliveActivity(this);

    // 尝试取消加载框，避免出现 进度条泄露 现象
    dismissLoadingDialog();
  }

  public void initView() {
  };

  public void initView(Bundle paramBundle) {
  };

  public void initTitle() {
  };

  public void initData() {
  };

  /**
   * 方法描述: 设置text控件的文本
   * 
   * @param textId 控件id
   * @method setText
   */
  protected void setText(int textId, String text) {
    // The id must belong to the current layout; findViewById returns null otherwise and the next
    // line fails.
    TextView textView = (TextView) findViewById(textId);
    textView.setText(text);
  }

  /**
   * 方法描述: 设置text控件的文本
   * 
   * @param textId 控件id
   * @method setText
   */
  protected void setText(int textId, int strId) {
    TextView textView = (TextView) findViewById(textId);
    textView.setText(strId);
  }

  /**
   * 方法描述:设置背景色
   * 
   * @param textId 控件id
   * @method setTextBgColor
   */
  @SuppressLint("NewApi")
  protected void setTextBgColor(int textId, int bgColor) {
    TextView textView = (TextView) findViewById(textId);
    textView.setBackgroundColor(bgColor);
  }

  /**
   * 方法描述:设置背景
   * 
   * @param textId 控件id
   * @method setTextBg
   */
  @SuppressLint("NewApi")
  protected void setTextBg(int textId, int bg) {
    TextView textView = (TextView) findViewById(textId);
    textView.setBackgroundResource(bg);
  }

  /**
   * 方法描述: 取消顶部右侧的按钮
   * 
   * @method unregisterTitleRight
   */
  @SuppressLint("NewApi")
  protected void unregisterTitleRight() {
    ((TextView) findViewById(R.id.title_right_text)).setVisibility(View.GONE);
  }

  protected void setTitleRightText(String text, int bg, OnClickListener clickListener) {
    TextView rightTv = (TextView) findViewById(R.id.title_right_text);
    if (rightTv != null) {
      // Text rejected by StringUtil.isTrimEmpty leaves the current label as it is.
      if (!StringUtil.isTrimEmpty(text)) {
        rightTv.setText(text);
      }
      // Only negative values skip: bg = -1 keeps the background, while bg = 0 is passed on and
      // removes the background.
      if (-1 < bg) {
        rightTv.setBackgroundResource(bg);
      }
      if (clickListener != null) {
        rightTv.setOnClickListener(clickListener);
      }
    }
  }

  protected void setTitleRightText(int resId, int bg, OnClickListener clickListener) {
    // The resource id is resolved through StringUtil.getString, then handled like the String
    // overload.
    setTitleRightText(StringUtil.getString(resId), bg, clickListener);
  }

  /**
   * 方法描述： 设置中间部分标题
   * 
   * @param titleRes 标题资源id
   */
  protected void setScreenTitle(int titleRes) {
    // Looks up the BaseTitle widget by the commonlib id, not the R.id.title_* views other helpers
    // use; when it is absent the call only logs.
    BaseTitle baseTitle = (BaseTitle) findViewById(com.torvotra.commonlib.R.id.title);
    if (baseTitle != null) {
      baseTitle.setTitleContent(titleRes);
    } else {
      XLog.e("null baseTitle");
    }
  }

  protected void setScreenTitle(String titleRes) {
    BaseTitle baseTitle = (BaseTitle) findViewById(com.torvotra.commonlib.R.id.title);
    if (baseTitle != null) {
      baseTitle.setTitleContent(titleRes);
    } else {
      XLog.e("null baseTitle");
    }
  }

  protected void setScreenRightText(int titleRes, OnClickListener onClickLis) {
    BaseTitle baseTitle = (BaseTitle) findViewById(com.torvotra.commonlib.R.id.title);
    if (baseTitle != null) {
      baseTitle.setRightText(titleRes);
      if (onClickLis != null) {
        baseTitle.setRightOnClickListener(onClickLis);
      }
    } else {
      XLog.e("null baseTitle");
    }
  }

  protected void setScreenRightText(String titleRes, OnClickListener onClickLis) {
    BaseTitle baseTitle = (BaseTitle) findViewById(com.torvotra.commonlib.R.id.title);
    if (baseTitle != null) {
      baseTitle.setRightText(titleRes);
      // 0 is View.VISIBLE; only this String overload forces the right button visible, the others
      // leave its visibility unchanged.
      baseTitle.getRightBtn().setVisibility(0);
      if (onClickLis != null) {
        baseTitle.setRightOnClickListener(onClickLis);
      }
    } else {
      XLog.e("null baseTitle");
    }
  }

  protected void setScreenRightText(int titleRes, int bg, OnClickListener onClickLis) {
    BaseTitle baseTitle = (BaseTitle) findViewById(com.torvotra.commonlib.R.id.title);
    if (baseTitle != null) {
      // Here 0 means "leave unchanged" for both text and background, unlike setTitleRightText
      // where only negative backgrounds are skipped.
      if (titleRes != 0) baseTitle.setRightText(titleRes);
      if (bg != 0) baseTitle.setRightBg(bg);
      if (onClickLis != null) {
        baseTitle.setRightOnClickListener(onClickLis);
      }
    } else {
      XLog.e("null baseTitle");
    }
  }

  /**
   * 方法描述: 取消顶部左侧的按钮
   * 
   * @method unregisterTitleBack
   */
  @SuppressLint("NewApi")
  protected void unregisterTitleBack() {
    View view = findViewById(R.id.title_back);
    if (view != null) {
      // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the right text.
      view.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * 方法描述: 顶部左侧返回按钮注册一个返回事件
   * 
   * @method registerTitleBack
   */
  @SuppressLint("NewApi")
  protected void registerTitleBack() {
    final View backBtn = findViewById(R.id.title_back);
    if (backBtn != null) {
      backBtn.setVisibility(View.VISIBLE);
      backBtn.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Navigates back first, then hides the soft keyboard using the back button's window
          // token.
          onBackPressed();

          InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          im.hideSoftInputFromWindow(backBtn.getWindowToken(), 0);
        }
      });
    }
  }

  /**
   * 方法描述: 页面用左侧文本__返回
   * 
   * @method registerTextBack
   */
  @SuppressLint("NewApi")
  protected void registerTextBack() {
    final View backBtn = findViewById(R.id.title_left_text);
    if (backBtn != null) {
      backBtn.setVisibility(View.VISIBLE);
      backBtn.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
    }
  }

  /**
   * 方法描述: 设置顶部右侧文本
   * 
   * @param resId 文本资源id
   * @method setTitleRightText
   */
  protected void setTitleRightText(int resId) {
    TextView rightTv = (TextView) findViewById(R.id.title_right_text);
    if (rightTv != null) {
      rightTv.setText(resId);
    }
  }

  /**
   * 方法描述: 顶部左侧返回按钮注册一个返回事件
   * 
   * @method registerTitleBack
   */
  @SuppressLint("NewApi")
  protected void registerTitleBack(OnClickListener listener) {
    View backBtn = findViewById(R.id.title_back);
    if (backBtn != null) {
      backBtn.setVisibility(View.VISIBLE);
      backBtn.setOnClickListener(listener);
    }
  }

  /**
   * 方法描述: 设置左侧返回标题用文本的时候,文本__返回
   * 
   * @method registerTitleBack
   */
  @SuppressLint("NewApi")
  protected void registerTitleBack(int backStr) {
    // Casts to TextView, so this overload assumes title_back is a text view in the layout.
    TextView backBtn = (TextView) findViewById(R.id.title_back);
    if (backBtn != null) {
      backBtn.setVisibility(View.VISIBLE);
      backBtn.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
      // backStr is a string resource id, not a literal.
      backBtn.setText(backStr);
    }

  }

  /**
   * 方法描述: 设置标题栏返回按钮的文本，点击后关闭页面
   * 
   * @param backStr 返回按钮文本
   * @param needBackIco 是否显示返回图标
   */
  protected void registerTitleBack(String backStr, boolean needBackIco) {
    BaseTitle baseTitle = (BaseTitle) findViewById(com.torvotra.commonlib.R.id.title);
    if (baseTitle != null) {
      if (!needBackIco) {// 不需要返回图片
        // Clears the drawables on all four sides and resets padding to margin_normal on the left
        // and 0 elsewhere, so the text keeps a left inset without the icon.
        baseTitle.getBackBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        baseTitle.getBackBtn().setPadding((int) getResources().getDimension(R.dimen.margin_normal), 0, 0, 0);
      }
      baseTitle.getBackBtn().setText(backStr);
      baseTitle.getBackBtn().setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Calls finish rather than onBackPressed, so any fragment back stack is not popped
          // first.
          finish();
        }
      });
    }

  }

  /**
   * 方法描述: 接收到点击事件
   * 
   * @param v
   */
  @Override
  public void onClick(View v) {

  }

  /**
   * 加载网络图片
   * 
   * @param imageView
   * @param imageUrl
   * @param defImgResId
   *          默认图的资源ID，当小于等于0时默认为 @link R.drawable.home_icon_bg
   */
  protected void loadImage(ImageView imageView, String imageUrl, int defImgResId) {
    // Zero or negative ids fall back to home_icon_bg.
    if (defImgResId <= 0) {
      defImgResId = R.drawable.home_icon_bg;
    }
    // One drawable serves for loading, empty URI and failure; images are cached in memory and on
    // disk, decoded as RGB_565 (2 bytes per pixel versus 4 for ARGB_8888), reset before loading so
    // recycled views drop old images, and shown with 5-pixel rounded corners.
    ImageLoader.getInstance().displayImage(imageUrl, imageView,
            new DisplayImageOptions.Builder().showImageOnLoading(defImgResId).showImageForEmptyUri(defImgResId)
                    .showImageOnFail(defImgResId).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(5)).build());
  }

  /**
   * 方法描述: 添加token
   * 
   * @method addTokenUserName
   */
  public void addTokenUserName(JSONObject msg) {
    // Adds the token to the given JSON object in place through NetUtil.
    NetUtil.addToken(msg);
  }

  protected String getTag() {
    return TAG;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * <strong>描述：设置fragment </strong><br>
   * 
   * @param id 布局id
   * @param fragment 要显示的fragment
   */
  public void setFragment(int id, Fragment fragment) {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // 用新的fragment 替换掉以前的fragment
    fragmentTransaction.replace(id, fragment);
    // 执行
    fragmentTransaction.commitAllowingStateLoss();
  }

  protected void openWebUIActivity(int title, int url) {
    // Both arguments are string resource ids resolved before opening the page.
    openWebUIActivity(getResources().getString(title), getResources().getString(url));
  }

  /**
   * 打开网页DetailActivity
   * 
   * @param title 网页标题
   * @param url 网页浏览链接
   */
  protected void openWebUIActivity(String title, String url) {
    // Passes the page title and address as extras under the keys "title" and "url".
    Intent intent = new Intent(OldBaseActivity.this, PostWebViewActivity.class);
    // 传递的参数
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    startActivity(intent);
  }

  protected void openActivity(String action, Bundle bundle) {
    // Resolved by action string, so the target needs a matching intent filter; extras are added
    // only when a bundle is given.
    Intent intent = new Intent(action);
    if (bundle != null) intent.putExtras(bundle);
    startActivity(intent);
  }

  protected void openActivity(Class targetClass) {
    openActivity(targetClass, null);
  }

  protected void openActivity(Class targetClass, Bundle bundle) {
    // Explicit intent to the given class; a null bundle starts it with no extras.
    Intent intent = new Intent(this, targetClass);
    if (bundle != null) intent.putExtras(bundle);
    startActivity(intent);
  }

  protected void friendlyToast(String msg) {
    // Blank messages show no toast.
    if (!StringUtil.isTrimEmpty(msg)) {
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
  }

  protected void friendlyToast(Object msg) {
    // Null shows nothing; any other object is shown via toString.
    if (msg != null) {
      friendlyToast(msg.toString());
    }
  }

  protected void friendlyToast() {
    // Fixed placeholder message for features that are not ready yet.
    friendlyToast("你太快了,  加紧赶工中...");
  }
}

/*
 * Shows one portfolio's detail screen: its gains, latest comment, a performance chart against a
 * reference series, and its holdings. The screen is started with either a symbol or a serialized
 * Portfolio, and initView checks these extras before binding any views. Every onResume posts a
 * details request, and a code-0 reply goes to updateUi. updateUi replaces mPortfolio and fills the
 * recent and last-year series lists, which setCharData later reads when the month or year button
 * is tapped. handleMainMessage separately applies favourite and share-info results delivered as
 * messages.
 */
package com.torvotra.broker.ui.portfolio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.portfolio.beans.PortfilioCommentBean;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;
import com.torvotra.broker.ui.portfolio.beans.PortfolioStockBean;
import com.torvotra.broker.ui.portfolio.views.HoldingsStockInfoItemViewCreator;
import com.torvotra.broker.ui.portfolio.views.PortfolioChartView;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;
import com.torvotra.commonlib.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智投详情页
 *
 */
public class PortfolioDetailActivity extends OldBaseActivity {
	private static final String TAG = "PortfolioDetailActivity";
	private static final boolean DEBUG = true;
	/**
	 * Extra key for the symbol; both startMe variants and initView must use the same keys.
	 */
	public static final String INTENT_EXTRA_PORTFOLIO_SYMBOL = "intent_extra_portfolio_symbol";
	public static final String INTENT_EXTRA_PORTFOLIO_BEAN = "intent_extra_stock_bean";

	/**
	 * Values of msg.what that handleMainMessage dispatches on.
	 */
	private static final int EVENT_TO_ATTENTION_PORTFOLIO = 1001;
	private static final int EVENT_GET_SHARE_CONTENT_INFO = 1002;

	/**
	 * Symbol sent in the details request; updateUi overwrites it with the symbol returned by the
	 * server.
	 */
	private String mPortfolioSymbol;
	/**
	 * After initView passes its check this is never null, and each successful load replaces it
	 * with a freshly parsed instance.
	 */
	private Portfolio mPortfolio;
	private JSONObject mShareInfo;
	
	private TextView tvTotalIncome;
	private TextView tvMonthIncome;
	private TextView tvEveryDayIncome;
	
	private TextView tvBlogSum;
	private TextView tvBlogDate;
	private TextView tvBlogContent;
	private TextView tvNoContent;
	
	private TextView tvHoldingsSum;
	private TextView tvHoldingDetail;
	private ListContainerLayout holdingsListLayout;
	/**
	 * Holds every parsed holding, although only the first three are drawn inline; it stays null
	 * until the first successful load, so an earlier tap on the detail link passes null.
	 */
	private ArrayList<PortfolioStockBean> mHoldingsStockList;
	
	private PortfolioChartView chartView;
	private TextView tvIncomeCreateDate;

	private View btnMonth,btnYear;
	private TextView tvLabel1,tvLabel2,tvLabel3,tvLabel4;

	private ArrayList<String> datesList;
	private ArrayList<Float> perList;
	private ArrayList<Float> hs300List;
	/**
	 * Recent series kept as three parallel lists, one entry per date at the same index; they stay
	 * null until a reply contains "performances".
	 */
	private ArrayList<String> monthDates;
	private ArrayList<Float> portfolioMonthPerformances;
	private ArrayList<Float> hs300MonthPerformances;
	/**
	 * Last-year series with the same layout, filled from "performances_last_year".
	 */
	private ArrayList<String> yearDates;
	private ArrayList<Float> portfolioYearPerformances;
	private ArrayList<Float> hs300YearPerformances;

	/**
	 * A blank or whitespace-only symbol returns silently without starting the screen.
	 */
	public static void startMe(Context context, String symbol) {
		if (StringUtil.isTrimEmpty(symbol)) {
			return;
		}
		Intent intent = new Intent(context, PortfolioDetailActivity.class);
		intent.putExtra(INTENT_EXTRA_PORTFOLIO_SYMBOL, symbol);
		context.startActivity(intent);
	}

	/**
	 * Passes the whole Portfolio as a Serializable; with a null portfolio no extra is added, so
	 * initView shows a toast and finishes.
	 */
	@Deprecated
	public static void startMe(Context context, Portfolio portfolio) {
		Intent intent = new Intent(context, PortfolioDetailActivity.class);
		if (portfolio != null) {
			intent.putExtra(INTENT_EXTRA_PORTFOLIO_BEAN, portfolio);
		}
		context.startActivity(intent);
	}

	@Override
	protected void handleMainMessage(Message msg) {
		switch (msg.what) {
		case EVENT_TO_ATTENTION_PORTFOLIO:
			// 修改自选股,处理
			if (NIL.isSuccess(msg)) {
				// On success msg.obj is cast to Boolean and stored on mPortfolio, which this code
				// expects to be already set.
				boolean favourite = (Boolean) msg.obj; 
				mPortfolio.favourited = favourite;
			}
			break;
		case EVENT_GET_SHARE_CONTENT_INFO:
			if (NIL.isSuccess(msg)) {
				mShareInfo = (JSONObject) msg.obj;
			} else {
				// On failure msg.obj is used as the toast text, so it must be a String.
				friendlyToast((String) msg.obj);
			}
		default:
			break;
		}
	}

	@Override
	public void initTitle() {
		BaseTitle baseTitle = (BaseTitle) findView(R.id.title);
		registerTitleBack();
		
		// Only a non-blank name from the passed-in Portfolio is used here; updateUi sets the title
		// again from the server reply.
		if(mPortfolio!=null && !StringUtil.isTrimEmpty(mPortfolio.name)){
			baseTitle.setTitleContent(mPortfolio.name);
		}
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// The symbol extra wins; when only the bean is present, the symbol is copied from the
		// bean, and a symbol-only start gets an empty Portfolio holding just that symbol.
		if (getIntent().hasExtra(INTENT_EXTRA_PORTFOLIO_SYMBOL)
				|| getIntent().hasExtra(INTENT_EXTRA_PORTFOLIO_BEAN)) {
			mPortfolioSymbol = getIntent().getStringExtra(
					INTENT_EXTRA_PORTFOLIO_SYMBOL);
			mPortfolio = (Portfolio) getIntent().getSerializableExtra(
					INTENT_EXTRA_PORTFOLIO_BEAN);
			if(mPortfolio == null){
				mPortfolio = new Portfolio();
				mPortfolio.symbol = mPortfolioSymbol;
			}
			if (StringUtil.isTrimEmpty(mPortfolioSymbol)) {
				mPortfolioSymbol = mPortfolio.symbol;
			}

		}

		// Reached with no usable symbol, for example a bean whose symbol is blank; it returns
		// before setContentView, so none of the view fields are bound.
		if (StringUtil.isTrimEmpty(mPortfolioSymbol) || mPortfolio == null) {
			friendlyToast("无法加载组合");
			finish();
			return;
		}

		setContentView(com.obdatro.kingbroker.R.layout.act_portfolio_detail);

		tvTotalIncome = (TextView) findView(com.obdatro.kingbroker.R.id.tv_total_income);
		tvEveryDayIncome = (TextView) findView(com.obdatro.kingbroker.R.id.tv_everyday_income);
		tvMonthIncome = (TextView) findView(com.obdatro.kingbroker.R.id.tv_month_income);
		
		tvBlogSum = (TextView) findView(com.obdatro.kingbroker.R.id.tv_blog_sum);
		tvBlogDate = (TextView) findView(com.obdatro.kingbroker.R.id.tv_blog_date);
		tvBlogContent = (TextView) findView(com.obdatro.kingbroker.R.id.tv_blog_content);
		tvNoContent = (TextView) findView(com.obdatro.kingbroker.R.id.tv_no_blog_content);
		
		tvHoldingsSum=(TextView) findView(com.obdatro.kingbroker.R.id.tv_holdings_sum);
		tvHoldingDetail=(TextView) findView(com.obdatro.kingbroker.R.id.tv_holdings_detail);
		holdingsListLayout=(ListContainerLayout) findView(com.obdatro.kingbroker.R.id.list_container_latest_holdings);
		
		tvIncomeCreateDate=(TextView) findView(com.obdatro.kingbroker.R.id.tv_income_create_date);
		
		// Tapping the comment date opens the comment list, keyed by the current portfolio symbol
		// and its owner.
		tvBlogDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 单条评论
				Intent i = new Intent(PortfolioDetailActivity.this, PortfolioCommentsActivity.class);
				i.putExtra("KEY_PORTFOLIO_ID", mPortfolio.symbol);
				i.putExtra("KEY_OWNER_ID", mPortfolio.owner);
				startActivity(i);
			}
		});
		
		tvHoldingDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HoldingsDetailListActivity.startMe(PortfolioDetailActivity.this, mPortfolio, mHoldingsStockList);
			}
		});
		// The creator must be set before updateUi calls addItemView or setDataList on this layout.
		holdingsListLayout.setItemViewCreator(new HoldingsStockInfoItemViewCreator());

		

		btnMonth = findViewById(com.obdatro.kingbroker.R.id.btn_month);
		btnYear = findViewById(com.obdatro.kingbroker.R.id.btn_year);
		// Month starts selected, matching the setCharData(true) call made after each load.
		btnMonth.setSelected(true);
		chartView = (PortfolioChartView)findViewById(com.obdatro.kingbroker.R.id.chart_view);
		
		btnMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMonth.setSelected(true);
				btnYear.setSelected(false);
				setCharData(true);
			}
		});
		
		btnYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMonth.setSelected(false);
				btnYear.setSelected(true);
				setCharData(false);
			}
		});
		
		tvLabel1 = (TextView)findView(com.obdatro.kingbroker.R.id.tv_label1);
		tvLabel2 = (TextView)findView(com.obdatro.kingbroker.R.id.tv_label2);
		tvLabel3 = (TextView)findView(com.obdatro.kingbroker.R.id.tv_label3);
		tvLabel4 = (TextView)findView(com.obdatro.kingbroker.R.id.tv_label4);
		// The labels stay hidden until setDateLabel has dates to show.
		tvLabel1.setVisibility(View.INVISIBLE);
		tvLabel2.setVisibility(View.INVISIBLE);
		tvLabel3.setVisibility(View.INVISIBLE);
		tvLabel4.setVisibility(View.INVISIBLE);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The details are reloaded on every resume, so returning from the comments screen
		// refreshes the count and the latest comment.
		loadPortfolioDetail();
		
	}

	/**
	 * Returns true only when the IM client id is non-blank and equals the portfolio owner.
	 */
	private boolean isOwner() {
		if (mPortfolio == null) {
			return false;
		}

		String id = UserInfoHelper.getImClientId();
		if (StringUtil.isTrimEmpty(id)) {
			return false;
		}
		if (id.equals(mPortfolio.owner)) {
			return true;
		}

		return false;
	}
	
	/**
	 * 加载组合详情
	 * */
	private void loadPortfolioDetail() {
		// The request body carries the token and the symbol; a failure from put is swallowed, and
		// the request is still sent.
		JSONObject jo = new JSONObject();
		NetUtil.addToken(jo);
		try {
			jo.put("symbol", mPortfolioSymbol);
		} catch (Exception e) {
		}
		showLoadingDialog();
		final String URL_COMMENT = NIL.getPortfolioUrl() + "portfolio/details";
		App.getApp().doVolleyRequest(URL_COMMENT, jo,
				new BaseRequestListener() {
					@Override
					public void onRequestSuc(int code, String msg,
							JSONObject resultJObj) {
						// Only code 0 reaches updateUi; the loading dialog is dismissed on every
						// path, including network failure.
						if (code == 0) {
							updateUi(resultJObj);
						}
						dismissLoadingDialog();
					}

					@Override
					public void onRequestFail(VolleyError error) {
						dismissLoadingDialog();
					}
				});
	}
	
	private void updateUi(JSONObject data) {
		if (data != null) {
			// The portfolio fields and the nested sections are all read from the "data" object of
			// the reply.
			JSONObject object= data.optJSONObject("data");
			mPortfolio= Portfolio.formJSONObject(object);
			// Keeps the symbol in step with the reply, so the next resume requests this same
			// symbol.
			mPortfolioSymbol=mPortfolio.symbol;
			if (!StringUtil.isTrimEmpty(mPortfolio.name)) {
                this.setScreenTitle(mPortfolio.name);
            }
			// 收益部分
			tvTotalIncome.setText(mPortfolio.getTotalGain());
			tvMonthIncome.setText(mPortfolio.getMonthGain());
			tvEveryDayIncome.setText(mPortfolio.getDayGain());
			// 博客部分
			tvBlogSum.setText("("+mPortfolio.comments_count+")");
			// When the count is non-zero but no "comments" object is present, only the date is
			// cleared, and the content and empty-state views keep their earlier visibility.
			if (mPortfolio.comments_count != 0) {
				JSONObject joComment= object.optJSONObject("comments");
				if (joComment != null) {
					PortfilioCommentBean comment = new PortfilioCommentBean();
					comment.id = joComment.optString("id");
					comment.content = joComment.optString("content");
					comment.create_time = joComment.optString("create_time");
					comment.symbol = joComment.optString("symbol");
					comment.status = joComment.optString("status");
					// 显示
					String date = DateUtil.StringToString(comment.create_time, DateUtil.DateStyle.YYYY_MM_DD_HH_MM);
					tvBlogDate.setText(date);
					tvBlogContent.setVisibility(View.VISIBLE);
					tvBlogContent.setText(comment.content);
					tvNoContent.setVisibility(View.GONE);
				}else {
					tvBlogDate.setText("");
				}
			}else {
				tvBlogDate.setText("");
				tvBlogContent.setVisibility(View.GONE);
				tvNoContent.setVisibility(View.VISIBLE);
			}
			
			
			/* performances 近期 */
			JSONObject joMonth= object.optJSONObject("performances");
			// The series is rebuilt only when all three arrays exist, and its length comes from
			// "dates"; otherwise the lists from an earlier load stay as they are.
			if (joMonth != null) {
				JSONArray jaDates = joMonth.optJSONArray("dates");
				JSONArray jaValues = joMonth.optJSONArray("values");
				JSONArray jaReferences =joMonth.optJSONArray("references");
				if (jaDates!=null&&jaValues!=null&&jaReferences!=null) {
					int count = jaDates.length();
					monthDates = new ArrayList<String>(count);
					portfolioMonthPerformances = new ArrayList<Float>(count);
					hs300MonthPerformances = new ArrayList<Float>(count);
					for (int i = 0; i < count; i++) {
						try {
							monthDates.add(jaDates.optString(i));
							// JSONArray.optDouble returns NaN for a missing or non-numeric entry,
							// so a shorter values array yields NaN points rather than an error.
							Double value = jaValues.optDouble(i);
							portfolioMonthPerformances.add(value.floatValue());
							Double reference = jaReferences.optDouble(i);
							hs300MonthPerformances.add(reference.floatValue());
						} catch (Exception e) {
						}
					}
				}
			}
			
			/* performances 12月 */
			JSONObject joYear = object.optJSONObject("performances_last_year");
			if (joYear != null) {
				JSONArray jaDates = joYear.optJSONArray("dates");
				JSONArray jaValues = joYear.optJSONArray("values");
				JSONArray jaReferences = joYear.optJSONArray("references");
				if (jaDates!=null&&jaValues!=null&&jaReferences!=null) {
					int count = jaDates.length();
					yearDates = new ArrayList<String>(count);
					portfolioYearPerformances = new ArrayList<Float>(count);
					hs300YearPerformances = new ArrayList<Float>(count);
					for (int i = 0; i < count; i++) {
						try {
							yearDates.add(jaDates.optString(i));
							Double value = jaValues.optDouble(i);
							portfolioYearPerformances.add(value.floatValue());
							Double reference = jaReferences.optDouble(i);
							hs300YearPerformances.add(reference.floatValue());
						} catch (Exception e) {
						}
					}
				}
			}
			// The chart is redrawn with the recent series after each load.
			setCharData(true);
			
			String date = DateUtil.StringToString(mPortfolio.created_at, DateUtil.DateStyle.YYYY_MM_DD);
			tvIncomeCreateDate.setText("创建于"+date);
			// holdings 持仓股票信息
			JSONArray joHoldings = object.optJSONArray("holdings");
			// From this point the list is never null; null results from formJSONObject are
			// skipped, so the count can be lower than the array length.
			mHoldingsStockList = new ArrayList<PortfolioStockBean>();
			if(joHoldings != null && joHoldings.length() > 0) {
				mHoldingsStockList = new ArrayList<PortfolioStockBean>(joHoldings.length());
				for (int i = 0; i < joHoldings.length(); i++) {
					JSONObject joStock= joHoldings.optJSONObject(i);
					PortfolioStockBean stock= PortfolioStockBean.formJSONObject(joStock);
					if (stock!= null) {
						mHoldingsStockList.add(stock);
					}
				}
			}
			
			// The old rows are cleared first so that repeated loads do not add the same holdings
			// twice.
			holdingsListLayout.removeAllItemViews();
			tvHoldingsSum.setText("("+mHoldingsStockList.size()+")");
			if(mHoldingsStockList != null && mHoldingsStockList.isEmpty() == false) {
				// With five holdings, for example, the sum reads "(5)" but only rows 0, 1 and 2
				// are added; the detail link shows the rest.
				if(mHoldingsStockList.size() > 3) {
					holdingsListLayout.addItemView(mHoldingsStockList.get(0));
					holdingsListLayout.addItemView(mHoldingsStockList.get(1));
					holdingsListLayout.addItemView(mHoldingsStockList.get(2));
				}else {
					holdingsListLayout.setDataList(mHoldingsStockList);
				}
			}
		}
	}

	/**
	 * Picks the recent or the last-year series. The chart gets new data only when all three lists
	 * are non-empty, otherwise it keeps its previous data, while the date labels are updated
	 * either way.
	 */
	public void setCharData(boolean showThreeMoth) {
		List<String> tempDates;
		List<Float> tempPer;
		List<Float> tempHs300;
		if (showThreeMoth) {
			tempDates = this.monthDates;
			tempPer = this.portfolioMonthPerformances;
			tempHs300 = this.hs300MonthPerformances;
		} else {
			tempDates = this.yearDates;
			tempPer = this.portfolioYearPerformances;
			tempHs300 = this.hs300YearPerformances;
		}

		if (tempDates != null && tempDates.size() > 0 && tempPer != null
				&& tempPer.size() > 0 && tempHs300 != null
				&& tempHs300.size() > 0) {
			chartView.setData(tempDates, tempPer, tempHs300);
		}
		setDateLabel(tempDates);

	}
	
	/**
	 * Four or more dates fill all four labels with the first date, the dates at step and 2*step
	 * where step is size/4, and the last date; for example, 10 dates gives step 2 and shows dates
	 * 0, 2, 4 and 9. Two or three dates show only the first and last, and one date shows only the
	 * first.
	 */
	private void setDateLabel(List<String> dates) {
		if (dates != null && !dates.isEmpty()) {
			if (dates.size() >= 4) {
				tvLabel1.setText(dates.get(0));
				int step = dates.size() / 4;
				tvLabel2.setText(dates.get(step));
				tvLabel3.setText(dates.get(step * 2));
				tvLabel4.setText(dates.get(dates.size() - 1));
				tvLabel1.setVisibility(View.VISIBLE);
				tvLabel2.setVisibility(View.VISIBLE);
				tvLabel3.setVisibility(View.VISIBLE);
				tvLabel4.setVisibility(View.VISIBLE);
			} else if (dates.size() == 1) {
				tvLabel1.setText(dates.get(0));
				tvLabel1.setVisibility(View.VISIBLE);
				tvLabel2.setVisibility(View.INVISIBLE);
				tvLabel3.setVisibility(View.INVISIBLE);
				tvLabel4.setVisibility(View.INVISIBLE);
			} else if (dates.size() == 2 || dates.size() == 3) {
				tvLabel1.setText(dates.get(0));
				tvLabel1.setVisibility(View.VISIBLE);
				tvLabel2.setVisibility(View.INVISIBLE);
				tvLabel3.setVisibility(View.INVISIBLE);
				tvLabel4.setText(dates.get(dates.size() - 1));
				tvLabel4.setVisibility(View.VISIBLE);
			}
		} else {
			tvLabel1.setVisibility(View.INVISIBLE);
			tvLabel2.setVisibility(View.INVISIBLE);
			tvLabel3.setVisibility(View.INVISIBLE);
			tvLabel4.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Error-level log under TAG.
	 */
	private void loge(String msg) {
		Zlog.et(TAG, msg);
	}

	/**
	 * Debug-level log under TAG.
	 */
	private void log(String msg) {
		Zlog.dt(TAG, msg);
	}
}

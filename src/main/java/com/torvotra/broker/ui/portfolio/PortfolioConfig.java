package com.torvotra.broker.ui.portfolio;

/**
 * 智投组合参数配置
 */
public interface PortfolioConfig {
	// 组合最大持仓个性
	int PORTFOLIO_HOLDINGS_STOCK_MAX = 20;
	// 换仓记录最大存活次数
	int PORTFOLIO_HOLDINGS_MAX_LIFE = 100;

	// 普通状态
	int PORTFOLIO_BEAN_STATE_NORMAL = 0;
	// 新增状态
	int PORTFOLIO_BEAN_STATE_NEW_ADD = 1;

	// 显示全部自选
	int SEARCH_STOCK_OPTIONAL_ALL = 0;
	// 显示组合存在
	int SEARCH_STOCK_OPTIONAL_PORTFOLIO = 1;

	/**
	 * 股票编码类型
	 */
	public enum StockType {
		/**
		 * Codes are not in declaration order and skip 28 and 29, so look constants up by code and
		 * never by ordinal().
		 */
		SZ_A_STK(0, "深圳A", true), // SZSE A
		SZ_B_STK(1, "深圳B", false), // SZSE B
		SZ_ZXB_STK(2, "深圳中小板", true), // SMESE A中小板
		SZ_ETF_STK(3, "深圳开放式基金", true),// SZSE ETF
		SZ_FJ_STK(4, "深圳封闭式基金", true), // SZSE 分级基金
		SZ_QZ_STK(5, "深圳权证", false), // SZSE 权证
		SZ_ZQ_STK(6, "深圳债券", true), // SMESE 债券
		SZ_ZS_STK(7, "深圳指数", false), // SZSE 指数
		SZ_ZQGZ_STK(21, "深圳国债", true), // SMESE 国债
		SZ_ZQQZ_STK(22, "深圳企债", true), // SMESE企债
		SZ_ZQKZZ_STK(23, "深圳可转债", true), // SMESE可转债
		SZ_ZQHG_STK(24, "深圳回购", false), // SZSE 回购
		SZ_LOF_STK(19, "深圳LOF基金", true),// SZSE LOF
		SANBAN_STK(17, "三板", false), // SZSE 三板
		CHUANGYE_STK(18, "创业版", true), // SZSE 创业板
		SZ_OTHER_STK(8, "深市其它", false), // SZSE OTHERS

		SH_A_STK(9, "上海A", true),  // SHSE A
		SH_B_STK(10, "上海B", true),  // SHSE B
		SH_ETF_STK(11, "上海开放式基金", true),// SHSE ETF
		SH_FJ_STK(12, "上海封闭式基金", true), // SHSE 分级基金
		SH_QZ_STK(13, "上海权证", false), // SHSE 权证
		SH_ZQ_STK(14, "上海债券", true), // 上海债卷
		SH_ZS_STK(15, "上海指数", false), // 上海指数
		SH_JYF_STK(20, "上海交易型基金", true), // SHSE 交易型基金
		SH_ZQGZ_STK(25, "上海国债", true), // SHSE 国债
		SH_ZQQZ_STK(26, "上海企债", true), // SHSE企债
		SH_ZQKZZ_STK(27, "上海可转债", true), // SHSE可转债
		SH_HG_STK(30, "上海回购", false), // SHSE 回购
		SH_OTHER_STK(16, "上海其他", false); // SHSE OTHERS
		private int code;
		private String name;
		private boolean beUse;

		private StockType(int code, String name, boolean isUsed) {
			this.code = code;
			this.name = name;
			this.beUse = isUsed;
		}

		/**
		 * Scans by the code field, not by ordinal. Returns null when no constant carries the code.
		 */
		public static StockType getStockType(int code) {
			for (StockType s : StockType.values()) {
				if (s.code == code) {
					return s;
				}
			}
			return null;
		}

		public boolean isBeUse() {
			return beUse;
		}

		public String getName() {
			return name;
		}

		/**
		 * Enum constants are process-wide singletons, so this setter and setName change the value
		 * for every caller until the process restarts.
		 */
		public void setBeUse(boolean beUse) {
			this.beUse = beUse;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}

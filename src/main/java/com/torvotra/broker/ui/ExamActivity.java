/*
 * Opens the exam web page in PostWebViewActivity with a fixed title and back navigation disabled.
 */
package com.torvotra.broker.ui;

import android.os.Bundle;

import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.common.PostWebViewActivity;

/**
 * 考试页面(CheckService 检查到需要考试时打开)：网页考试，不能返回；
 * 考试完成时网页 js-call code 99 通知检查服务并关闭页面
 */
public class ExamActivity extends PostWebViewActivity {
    private static final String URL_EXAM = App.BASE_URL + "system/exam";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written into the launching intent before super.onCreate so that the
        // parent class reads them.
        getIntent().putExtra(EXTRA_TITLE, "在线考试");
        getIntent().putExtra(EXTRA_URL, URL_EXAM);
        getIntent().putExtra(EXTRA_NO_BACK, true);
        super.onCreate(savedInstanceState);
    }
}

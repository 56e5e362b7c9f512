/*
 * Shows the add-friends screen with three tap targets, each of which opens its own activity. The
 * phone-contacts row opens PhoneContactActivity and the broker-contacts row opens
 * CustomerListActivity. The search field acts as a button for SearchPhoneActivity and takes no
 * text here.
 */
package com.torvotra.broker.im.contacts;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;

/**
 * 添加朋友
 */
public class AddFriendsActivity extends BaseTitleActivity implements View.OnClickListener {
    private LinearLayout phoneLayout;
    private LinearLayout brokerLayout;
    private EditText searchPhoneET;

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and crash on setOnClickListener.
        setContentView(R.layout.act_add_friends);
        phoneLayout = findViewById(R.id.ll_phone_contact);
        phoneLayout.setOnClickListener(this);
        brokerLayout = findViewById(R.id.ll_broker_contact);
        brokerLayout.setOnClickListener(this);
        searchPhoneET = findViewById(R.id.et_search_phone);
        // Because the field cannot take focus, no text is typed into it here and the keyboard does
        // not open for it; a tap only reaches onClick, which opens the search screen.
        searchPhoneET.setFocusable(false);
        searchPhoneET.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        setTitleContent(getString(R.string.add_friends));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_phone_contact:
                startActivity(new Intent(this, PhoneContactActivity.class));
                break;
            case R.id.ll_broker_contact:
                startActivity(new Intent(this, CustomerListActivity.class));
                break;
            case R.id.et_search_phone:
                // Before switching screens, hides any soft keyboard tied to this window so it does
                // not stay open over SearchPhoneActivity; the isActive check skips the call when
                // the input method reports nothing active.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchPhoneET
                            .getApplicationWindowToken(), 0);
                }
                startActivity(new Intent(this, SearchPhoneActivity.class));
                break;
            default:
                break;
        }

    }

}

/*
 * Lists every ContactType and puts a check mark on the type whose code the caller passed in,
 * falling back to the mobile type when that extra is absent. Tapping a row returns that type's
 * code and name to the caller with RESULT_OK and closes the screen.
 */
package com.torvotra.broker.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.RecycleBaseAdapter;

import java.util.List;

public class ChooseContactTypeActivity extends OldBaseActivity{
	public static final int REQUEST_CODE_CONTACT_TYPE_ADD = 2;
	public static final int REQUEST_CODE_CONTACT_TYPE_EDIT = 4;
	/**
	 * The same key carries the incoming current type code as a byte and the returned code.
	 */
	public static final String EXTRA_KEY_CONTACT_TYPE_CODE = "EXTRA_KEY_CONTACT_TYPE_CODE";
	public static final String EXTRA_KEY_CONTACT_TYPE_NAME = "EXTRA_KEY_CONTACT_TYPE_NAME";
	
	private ListView mContactTypeList;
	
	private Context mContext;
	private RecycleBaseAdapter<ContactType> mContactTypeListAdapter;
	private ContactType mCurrentType;
	
	@Override
	public void initTitle() {
		registerTitleBack(R.string.cancel);
		this.setScreenTitle("标签");
	}

	@Override
	public void initView() {
		// Set first because the adapter's onCreateViewHolder inflates rows with mContext.
		mContext = this;
		byte currentChooseTypeCode = this.getIntent().getByteExtra(
				EXTRA_KEY_CONTACT_TYPE_CODE, ContactType.TYPE_MOBILE.getType());
		mCurrentType = ContactType.valueOf(currentChooseTypeCode);
		setContentView(R.layout.act_choose_contact_type);
		mContactTypeList = (ListView) findViewById(R.id.lv_choose_contact_type_list);
		mContactTypeListAdapter = new RecycleBaseAdapter<ContactType>() {

			@Override
			protected RecycleViewHolder onCreateViewHolder(ViewGroup viewGroup) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_choose_contact_type, viewGroup, false);
				return new ViewHolder(view);
			}
			
		};
		
		mContactTypeList.setAdapter(mContactTypeListAdapter);
		List<ContactType> typeList = ContactType.getContactTypeList();
		mContactTypeListAdapter.setDataList(typeList);
		mContactTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item becomes the result; the list is not redrawn because the screen
				// finishes at once.
				ContactType item = (ContactType) mContactTypeListAdapter.getItem(position);
				mCurrentType = item;
				Intent intent = new Intent();
				intent.putExtra(EXTRA_KEY_CONTACT_TYPE_CODE, mCurrentType.getType());
				intent.putExtra(EXTRA_KEY_CONTACT_TYPE_NAME, item.getTypeName());
				ChooseContactTypeActivity.this.setResult(RESULT_OK, intent);
				ChooseContactTypeActivity.this.finish();
			}
		});
	}
	
	
	private class ViewHolder extends RecycleBaseAdapter.RecycleViewHolder<ContactType>{
		/**
		 * Field initializers run after super(view) returns, so each lookup happens once per
		 * holder, not on every update.
		 */
		TextView tvTypeName = (TextView) findView(R.id.tv_choose_contact_type_name);
		ImageView imgChooseStatus = (ImageView) findView(R.id.item_choose_contact_type_status);
		public ViewHolder(View view) {
			super(view);
		}

		@Override
		protected void update(ContactType item) {
			tvTypeName.setText(item.getTypeName());
			// Only the row equal to mCurrentType shows the mark; the else branch clears the mark
			// on reused rows.
			if (item.equals(mCurrentType)) {
				imgChooseStatus.setVisibility(View.VISIBLE);
			}else{
				imgChooseStatus.setVisibility(View.GONE);
			}
		}
	}


}

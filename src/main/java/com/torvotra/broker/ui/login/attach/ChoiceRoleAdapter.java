/*
 * Binds a JSON array of role objects to a list. Each row shows the role's "name" and reveals a
 * select button only when the row's "id" equals the id set by setSelectRoleId. The array is held
 * by reference and read on every call, so after changing it or the selected id the list must be
 * redrawn to show the change.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.util.XLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ChoiceRoleAdapter extends BaseAdapter {

	private JSONArray roleArray;
	private LayoutInflater inflater;
	/**
	 * Compared with each row's "id". It defaults to 0, so a role whose id is 0 shows as selected
	 * until another id is set.
	 */
	private int selectRoleId;

	public void setSelectRoleId(int id) {
		this.selectRoleId = id;
	}

	public void setRoleArray(JSONArray array) {
		this.roleArray = array;
	}

	public ChoiceRoleAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * setRoleArray must be called before the list asks for its count, because the array starts out
	 * null.
	 */
	@Override
	public int getCount(){
		return roleArray.length();
	}
	/**
	 * Returns null instead of throwing when the element at the position is not a JSON object.
	 */
	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = roleArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled row views are reused, so both branches of the visibility check must run every time
	 * to clear a marker left by an earlier row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_act_register_choice_role, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_act_choice_role_list_name_tv);
		Button selectItem = (Button) convertView.findViewById(R.id.item_act_choice_role_list_choice);
		JSONObject obj = getItem(position);
		name.setText(obj.optString("name"));
		XLog.d(selectRoleId + "??" + obj.optInt("id"));
		// INVISIBLE rather than GONE keeps the button's space, so rows keep the same layout
		// whether or not they are selected.
		if (selectRoleId == obj.optInt("id")) {
			selectItem.setVisibility(View.VISIBLE);
		}else{
			selectItem.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}

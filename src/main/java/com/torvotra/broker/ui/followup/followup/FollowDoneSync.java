/*
 * Keeps locally stored follow-up records in step with the server by downloading first and then
 * uploading. The download asks for everything when the local table is empty and for differences
 * otherwise, upserts each returned record by server id, then tells the optional listener and
 * chains into the static upload. The upload posts every record the helper reports as unsynced. For
 * each success in the reply it marks the matching local row synced, found by server id or else by
 * temporary id, then physically removes rows flagged as deleted.
 */
package com.torvotra.broker.ui.followup.followup;

import android.util.Log;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowDoneSync {

	private static final boolean DEBUG = true;

	public FollowDoneSync() {

	}

	/**
	 * 开始，先下载，再上传
	 */
	public void startSync() {
		// Upload is chained from the download callback only for codes 0 and 100, so no network, a
		// failed request or another code skips it.
		downLoad();
	}

	private void downLoad() {
		if (NetUtil.goodNet()) {

			JSONObject requestJSON = new JSONObject();
			try {
				NetUtil.addToken(requestJSON);
				// An empty table asks for a full download (flag 1), otherwise only differences
				// (flag 0); for example a count of 5 sends flag 0.
				if (FollowDoneHelper.getInstance().getCount() == 0) {
					// 本地无跟进
					requestJSON.put("flag", 1);
				} else {
					requestJSON.put("flag", 0);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			logd("----下载跟进开始------");
			App.doVolleyRequest(App.BASE_URL + "followdone/followdones", requestJSON,
					new BaseRequestListener() {

						@Override
						public void onRequestSuc(int status, String msg,
								JSONObject resultJObj) throws JSONException {
							logd(resultJObj.toString());
							try {
								if (resultJObj.getInt("code") == 0) {
									JSONArray dataArray = resultJObj
											.getJSONArray("data");
									if (dataArray.length() > 0) {
										logd("----下载跟进结束 差异："
												+ dataArray.toString());
										if (requestJSON.optInt("flag") == 1) {// 全量才先删光，增量只是差异：按服务器id更新
											FollowDoneHelper.getInstance().clear();
										}
										// Each record is marked synced, and an existing row with
										// the same server id keeps its local id, so update
										// replaces that row instead of adding a duplicate.
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject followJOb = dataArray
													.getJSONObject(i);
											FollowDone followDone = FollowDone
													.jsonToObj(followJOb);
											followDone.setIs_web_sync(1);
											FollowDone exist = FollowDoneHelper.getInstance().queryByServerId(followDone.getServer_followdone_id());
											if (exist != null) {
												followDone.setId(exist.getId());
												FollowDoneHelper.getInstance().update(followDone);
											} else
											FollowDoneHelper.getInstance()
													.insert(followDone);
										}
									}

									// The listener gets true only when code 0 came with at least
									// one record; an empty data array reports false but still
									// uploads.
									if (onSyncListener != null) {
										onSyncListener.onSync(dataArray.length() > 0);
									}
									upLoadFollowDone();
								} else if (resultJObj.getInt("code") == 100) {
									// Code 100 is treated as nothing to download: listener false,
									// upload still runs.
									logd("----下载跟进结束：" + resultJObj.getString("msg"));
									if (onSyncListener != null) {
										onSyncListener.onSync(false);
									}
									upLoadFollowDone();
								} else {
									// Any other code ends the chain here: listener false and
									// nothing uploaded.
									if (onSyncListener != null) {
										onSyncListener.onSync(false);
									}
									loge("----下载跟进结束："
											+ resultJObj.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed reply also reports false and skips the upload.
								if (onSyncListener != null) {
									onSyncListener.onSync(false);
								}
							}
						}

						@Override
						public void onRequestFail(VolleyError error) {
							error.printStackTrace();
							if (onSyncListener != null) {
								onSyncListener.onSync(false);
							}
						}

					});

		}else{
			// Without a usable network the listener is told false at once and no request is made.
			if (onSyncListener != null) {
				onSyncListener.onSync(false);
			}
		}
	}

	/**
	 * Optional; every use is null-checked, so sync works without one.
	 */
	private OnSyncListener onSyncListener;

	public void setOnSyncListener(OnSyncListener onSyncListener) {
		this.onSyncListener = onSyncListener;
	}

	public interface OnSyncListener {
		void onSync(boolean isSync);
	}

	/**
	 * Static, so callers can trigger an upload without a sync instance or listener.
	 */
	public static void upLoadFollowDone() {
		if (NetUtil.goodNet()) {
			List<FollowDone> unSyncList = FollowDoneHelper.getInstance().getUnSyncFollowDone();
			// A null list from the helper is handled like an empty one.
			int appSize = unSyncList == null ? 0 : unSyncList.size();
			if(appSize == 0){
				logd("--------无跟进需要上传---------");
			}else{
				JSONArray uploadArray = new JSONArray();

				for (int i = 0; i < appSize; i++) {
					FollowDone followDone = unSyncList.get(i);
					JSONObject followJOb = FollowDone.objToJson(followDone);
					uploadArray.put(followJOb);
				}

				JSONObject requestJson = new JSONObject();
				NetUtil.addToken(requestJson);
				try {
					requestJson.put("data", uploadArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				logd("----上传跟进开始-----");
				App.doVolleyRequest(App.BASE_URL + "followdone/import", requestJson,
						new BaseRequestListener() {
							@Override
							public void onRequestSuc(int status, String msg,
									JSONObject resultJObj) throws JSONException {
								try {
									if (resultJObj.getInt("code") == 0) {
										JSONArray dataArray = resultJObj.getJSONArray("data");
										logd("----上传跟进结束：" + dataArray.toString());
										// Only code 0 replies are applied locally; otherwise local
										// rows stay unsynced.
										responseFollowDoneData(dataArray);
									} else {
										loge("----上传跟进结束：" + resultJObj.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// On a request failure no local row changes.
							@Override
							public void onRequestFail(VolleyError error) {

							}
						});

			}
		}
	}

	/**
	 * 处理上传跟进后服务器返回的结果
	 * @param responseArray
	 */
	private static void responseFollowDoneData(JSONArray responseArray) {
		try {
			// A null array counts as zero entries, which also skips the deletion below.
			int length = responseArray == null ? 0 : responseArray.length();
			JSONObject obj;
			for (int i = 0; i < length; i++) {

				obj = responseArray.getJSONObject(i);
				// Entries without is_success 1 are left alone, so those rows stay unsynced.
				if (obj.getInt("is_success") == 1) {
					// 先按服务器id查找，找不到再按临时id查找
					FollowDone followDone = null;
					try {
						// A missing "id" throws here and is caught, leaving followDone null so the
						// temp_id lookup below runs.
						String serverId = obj.getString("id");
						followDone = FollowDoneHelper.getInstance().queryByServerId(serverId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (followDone != null) {
						followDone.setIs_web_sync(1);
						FollowDoneHelper.getInstance().update(followDone);
					} else {
						try {
							// temp_id is matched against the local fdone id; the found row also
							// gets the server id, so later downloads match it by server id.
							String fdoneId = obj.getString("temp_id");
							FollowDone followDone1 = FollowDoneHelper.getInstance().queryByFdoneId(fdoneId);
							if (followDone1 != null) {
								followDone1.setIs_web_sync(1);
								followDone1.setServer_followdone_id(obj.getString("id"));
								FollowDoneHelper.getInstance().update(followDone1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Runs whenever the reply had any entries, whatever their is_success values.
			if (length > 0) {
				logd("------物理删除本地已被逻辑删除的跟进-----");
				FollowDoneHelper.getInstance().removeDeletedDone();
			}

			logd("------------上传跟进数据处理结束结束--------------");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void logd(String msg){
		// DEBUG is a compile-time true, so both log helpers always write.
		if (DEBUG) {
			Log.d("FollowDoneSync", msg);
		}
	}

	private static void loge(String msg){
		if (DEBUG) {
			Log.e("FollowDoneSync", msg);
		}
	}

}

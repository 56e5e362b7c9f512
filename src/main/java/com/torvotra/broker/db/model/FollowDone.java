/*
 * Holds one follow-up record and converts it to and from org.json objects, with Gson mapping the
 * plain fields and the date fields handled separately. The record carries two identities: a local
 * Long id and a server id string, which travels under the JSON key "id". jsonToObj and objToJson
 * move the server id and the dates between their JSON keys and the fields around the Gson step,
 * and copyFrom clones a record without its local id.
 */
package com.torvotra.broker.db.model;

import com.google.gson.Gson;
import com.torvotra.broker.util.TimeUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowDone implements Serializable {

	/**
	 * Local key, kept apart from server_followdone_id; the JSON helpers never fill it from a JSON
	 * "id" value.
	 */
	private Long id;
	private String server_followdone_id;
	private int type;
	private String phone;
	private String content;
	private String attach;
	private String b_userid;
	private String cid;
	private Integer comefrom;
	private String bapp_fdone_id;
	private Date follow_done_time;
	private Date create_time;
	private Date update_time;
	private int is_web_sync;
	private int status;
	/**
	 * Not set by the full constructor and not carried over by copyFrom.
	 */
	private String truename;
	
	public FollowDone() {
	}

	public FollowDone(Long id) {
		this.id = id;
	}

	public FollowDone(Long id, String server_followdone_id, int type,
			String phone, String content, String attach, String b_userid,
			String cid, Integer comefrom, String bapp_fdone_id,
			Date follow_done_time, Date create_time, Date update_time,
			int is_web_sync, int status) {
		this.id = id;
		this.server_followdone_id = server_followdone_id;
		this.type = type;
		this.phone = phone;
		this.content = content;
		this.attach = attach;
		this.b_userid = b_userid;
		this.cid = cid;
		this.comefrom = comefrom;
		this.bapp_fdone_id = bapp_fdone_id;
		this.follow_done_time = follow_done_time;
		this.create_time = create_time;
		this.update_time = update_time;
		this.is_web_sync = is_web_sync;
		this.status = status;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getServer_followdone_id() {
		return this.server_followdone_id;
	}

	public void setServer_followdone_id(String server_followdone_id) {
		this.server_followdone_id = server_followdone_id;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttach() {
		return this.attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getB_userid() {
		return this.b_userid;
	}

	public void setB_userid(String b_userid) {
		this.b_userid = b_userid;
	}

	public String getCid() {
		return this.cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public Integer getComefrom() {
		return this.comefrom;
	}

	public void setComefrom(Integer comefrom) {
		this.comefrom = comefrom;
	}

	public String getBapp_fdone_id() {
		return this.bapp_fdone_id;
	}

	public void setBapp_fdone_id(String bapp_fdone_id) {
		this.bapp_fdone_id = bapp_fdone_id;
	}

	public Date getFollow_done_time() {
		return this.follow_done_time;
	}

	public void setFollow_done_time(Date follow_done_time) {
		this.follow_done_time = follow_done_time;
	}

	public Date getCreate_time() {
		return this.create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public Date getUpdate_time() {
		return this.update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}

	public int getIs_web_sync() {
		return this.is_web_sync;
	}

	public void setIs_web_sync(int is_web_sync) {
		this.is_web_sync = is_web_sync;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * jsonObj ---> 实例
	 */
	public static FollowDone jsonToObj(JSONObject json) {
		// Each starts as "" so that a missing or failed key below leaves an empty string rather
		// than null for the length checks and parse calls.
		String server_followdone_id = "";
		String doneDateStr = "";
		String createDateStr = "";
		String updateDateStr = "";
		try {
			// getString throws when "id" or "follow_done_time" is absent; the catch then skips
			// every later read and remove in this block.
			server_followdone_id = json.getString("id");
			doneDateStr = json.getString("follow_done_time");
			createDateStr = json.optString("create_time");
			updateDateStr = json.optString("update_time");
			// The passed object is changed in place. Removing these keys keeps Gson from reading
			// the server's "id" into the local Long id and from parsing date strings with its own
			// format.
			json.remove("id");
			json.remove("create_time");
			json.remove("update_time");
			json.remove("follow_done_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date doneDate = null;
		
		try {
			// An empty doneDateStr makes parse throw ParseException, which leaves doneDate null.
			doneDate = sdf.parse(doneDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date createDate = null;
		// optString returns "" for a missing key, so an absent create_time leaves createDate null
		// without trying to parse.
		if (createDateStr.length() > 0) {
			try {
				createDate = sdf.parse(createDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Date updateDate = null;
		if (updateDateStr.length() > 0) {
			try {
				updateDate = sdf.parse(updateDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Only the keys left after the removals reach Gson, which fills the remaining fields by
		// their field names.
		FollowDone done = new Gson().fromJson(json.toString(), FollowDone.class);
		done.setServer_followdone_id(server_followdone_id);
		done.setFollow_done_time(doneDate);
		done.setCreate_time(createDate);
		done.setUpdate_time(updateDate);
		return done;
	}
	
	/**
	 * 实例 --->  jsonObj
	 */
	public static JSONObject objToJson(FollowDone done) {
		JSONObject json = null;
		try {
			// Gson writes each field under its own name and by default leaves out null fields; the
			// puts below add or replace keys on that output.
			json = new JSONObject(new Gson().toJson(done));
			json.put("tempId", done.getBapp_fdone_id());
			// Replaces the local id that Gson wrote under "id" with the server id, so a record
			// with id 5 and server id "abc" is sent as "id":"abc".
			json.put("id", done.getServer_followdone_id());
			Date doneDate = done.getFollow_done_time();
			if (doneDate != null) {
				// Goes out under the camel-case key followDoneTime, while jsonToObj reads
				// follow_done_time.
				json.put("followDoneTime", TimeUtil.getDateToString(doneDate));
			}
			Date createDate = done.getCreate_time();
			if (createDate != null) {
				json.put("create_time", TimeUtil.getDateToString(createDate));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stays null if the JSONObject constructor throws.
		return json;
	}

	/**
	 * Copies every field except id and truename, so the copy has no local key. The Date fields
	 * share the same instances with the source.
	 */
	public static FollowDone copyFrom(FollowDone todo) {
		FollowDone f = new FollowDone();
		f.setServer_followdone_id(todo.getServer_followdone_id());
		f.setIs_web_sync(todo.getIs_web_sync());
		f.setStatus(todo.getStatus());
		f.setCid(todo.getCid());
		f.setAttach(todo.getAttach());
		f.setB_userid(todo.getB_userid());
		f.setBapp_fdone_id(todo.getBapp_fdone_id());
		f.setComefrom(todo.getComefrom());
		f.setContent(todo.getContent());
		f.setFollow_done_time(todo.getFollow_done_time());
		f.setPhone(todo.getPhone());
		f.setType(todo.getType());
		f.setCreate_time(todo.getCreate_time());
		f.setUpdate_time(todo.getUpdate_time());
		return f;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}
	
}

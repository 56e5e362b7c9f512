package com.torvotra.broker.db.model;

import com.google.gson.Gson;
import com.torvotra.broker.util.TimeUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowTodo implements Serializable {

	/**
	 * Long key that may be null; in objToJson output the id key holds server_followtodo_id
	 * instead.
	 */
	private Long id;
	private String server_followtodo_id;
	/**
	 * The int fields default to 0 when the incoming JSON omits them, since Gson starts from the
	 * no-argument constructor.
	 */
	private int is_web_sync;
	private int type;
	private String phone;
	private String content;
	private String place;
	private String attach;
	private String b_userid;
	private String cid;
	private Integer comefrom;
	private int status;
	private Date notice_time;
	private Date create_time;
	private Date update_time;
	private String bapp_ftodo_id;
	/**
	 * Separate from notice_time; objToJson does not touch it, so it goes out under its field name.
	 */
	private int notice;
	private String truename;
	
	public FollowTodo() {
	}

	public FollowTodo(Long id) {
		this.id = id;
	}

	/**
	 * Takes every field but truename, which stays null.
	 */
	public FollowTodo(Long id, String server_followtodo_id, int is_web_sync,
			int type, String phone, String content, String place, String attach,
			String b_userid, String cid, Integer comefrom,
			int status, Date notice_time, Date create_time, Date update_time,
			String bapp_ftodo_id, int notice) {
		this.id = id;
		this.server_followtodo_id = server_followtodo_id;
		this.is_web_sync = is_web_sync;
		this.type = type;
		this.phone = phone;
		this.content = content;
		this.place = place;
		this.attach =attach;
		this.b_userid = b_userid;
		this.cid = cid;
		this.comefrom = comefrom;
		this.status = status;
		this.notice_time = notice_time;
		this.create_time = create_time;
		this.update_time = update_time;
		this.bapp_ftodo_id = bapp_ftodo_id;
		this.notice = notice;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getServer_followtodo_id() {
		return this.server_followtodo_id;
	}

	public void setServer_followtodo_id(String server_followtodo_id) {
		this.server_followtodo_id = server_followtodo_id;
	}

	public int getIs_web_sync() {
		return this.is_web_sync;
	}

	public void setIs_web_sync(int is_web_sync) {
		this.is_web_sync = is_web_sync;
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

	public String getPlace() {
		return this.place;
	}

	public void setPlace(String place) {
		this.place = place;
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

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getNotice_time() {
		return this.notice_time;
	}

	public void setNotice_time(Date notice_time) {
		this.notice_time = notice_time;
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

	public String getBapp_ftodo_id() {
		return this.bapp_ftodo_id;
	}

	public void setBapp_ftodo_id(String bapp_ftodo_id) {
		this.bapp_ftodo_id = bapp_ftodo_id;
	}

	public int getNotice() {
		return this.notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}
	
	/**
	 * jsonObj ---> 实例
	 */
	public static FollowTodo jsonToObj(JSONObject json) {
		String server_followtodo_id = "";
		String createDate = "";
		String updateDate = "";
		String noticeDate = "";
		try {
			// All four reads use getString, so one missing key throws and skips the remaining
			// reads and every remove, leaving the later strings as "".
			server_followtodo_id = json.getString("id");
			createDate = json.getString("create_time");
			updateDate = json.getString("update_time");
			noticeDate = json.getString("notice_time");
			// Removed before Gson runs so the server id string is not mapped to the Long id and
			// the time strings are not mapped to Date fields; the caller's JSONObject is changed.
			json.remove("id");
			json.remove("create_time");
			json.remove("update_time");
			json.remove("notice_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Parses in the JVM's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date create = null;
		Date update = null;
		Date notice = null;
		
		// All three parses share one try, so the first failure stops the rest: an empty
		// create_time throws at once and leaves update and notice null even when their strings are
		// valid.
		try {
			create = sdf.parse(createDate);
			update = sdf.parse(updateDate);
			notice = sdf.parse(noticeDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Gson fills the other fields by exact field name, so keys such as bapp_ftodo_id must
		// match.
		FollowTodo todo = new Gson().fromJson(json.toString(), FollowTodo.class);
		
		todo.setServer_followtodo_id(server_followtodo_id);
		todo.setCreate_time(create);
		todo.setUpdate_time(update);
		todo.setNotice_time(notice);
		return todo;
	}
	
	/**
	 * 实例 --->  jsonObj
	 */
	public static JSONObject objToJson(FollowTodo todo) {
		JSONObject json = null;
		try {
			json = new JSONObject(new Gson().toJson(todo));
			// A null value makes org.json remove the key, so a null bapp_ftodo_id omits tempId and
			// a null server id removes the id Gson wrote from the Long field.
			json.put("tempId", todo.getBapp_ftodo_id());
			json.put("id", todo.getServer_followtodo_id());
			Date noticeDate = todo.getNotice_time();
			if (noticeDate != null) {
				// Written as camelCase noticeTime alongside Gson's notice_time key, which remains.
				json.put("noticeTime", TimeUtil.getDateToString(noticeDate));
			}
			
			Date createDate = todo.getCreate_time();
			if (createDate != null) {
				// Replaces Gson's create_time text with TimeUtil's; update_time is left in Gson's
				// default Date form.
				json.put("create_time", TimeUtil.getDateToString(createDate));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null if the JSONObject could not be built.
		return json;
	}

	public static FollowTodo copyFrom(FollowTodo todo) {
		// Copies every field except id and truename; the Date instances are shared with the
		// source, not cloned.
		FollowTodo f = new FollowTodo();
		f.setServer_followtodo_id(todo.getServer_followtodo_id());
		f.setIs_web_sync(todo.getIs_web_sync());
		f.setStatus(todo.getStatus());
		f.setCid(todo.getCid());
		f.setAttach(todo.getAttach());
		f.setB_userid(todo.getB_userid());
		f.setBapp_ftodo_id(todo.getBapp_ftodo_id());
		f.setComefrom(todo.getComefrom());
		f.setContent(todo.getContent());
		f.setNotice(todo.getNotice());
		f.setNotice_time(todo.getNotice_time());
		f.setPhone(todo.getPhone());
		f.setType(todo.getType());
		f.setPlace(todo.getPlace());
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

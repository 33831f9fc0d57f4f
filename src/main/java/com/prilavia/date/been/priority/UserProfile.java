/*
 * Collects one user's detailed profile: basic facts, a paged list of that user's question answers
 * with its filter tag and page counters, verification entries and a photo album. All fields are
 * private, with getters and setters that store and return references unchanged. The two lists and
 * the album start as empty objects, so they read as non-null until a setter stores null.
 */
package com.prilavia.date.been.priority;

import com.prilavia.date.been.common.AlbumPhotoList;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细资料实体类
 */
public class UserProfile {

	// 1 表示为男 ， 2 表示为女
	private int gender = 0;

	// 生日
	private String birthday = "";

	// 现居地
	private String city_str = "";

	// 个人独白
	private String monologue = "";

	// 昵称
	private String user_nick_name = "";

	/**
	 * The ID is a String here, unlike the int userId in PriorityUser, so comparing the two needs a
	 * conversion.
	 */
	private String user_id = "";

	// 他(她)的答案数
	private int user_ask_total_count = 0;

	// 总页数
	private String user_ask_page_count = "";

	// 当前页码
	private String currentPage = "";

	// 1：全部答案,2：你们答案相同的,3：你们答案不同的,4：你还没有回答的
	private int current_tag = 0;

	// 个人认证
	private List<Integer> user_authen = new ArrayList<Integer>();

	// 问题列表
	private List<UserAsk> user_ask = new ArrayList<UserAsk>();

	// 相册
	private AlbumPhotoList user_photo = new AlbumPhotoList();

	public String getBirthday() {
		return birthday;
	}

	public String getCity_str() {
		return city_str;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public int getCurrent_tag() {
		return current_tag;
	}

	public int getGender() {
		return gender;
	}

	public String getMonologue() {
		return monologue;
	}

	public List<UserAsk> getUser_ask() {
		return user_ask;
	}

	/**
	 * The page count and current page are kept as strings while the total answer count is an int;
	 * both strings start as "", so page arithmetic must parse them first and handle that empty
	 * value.
	 */
	public String getUser_ask_page_count() {
		return user_ask_page_count;
	}

	public int getUser_ask_total_count() {
		return user_ask_total_count;
	}

	public List<Integer> getUser_authen() {
		return user_authen;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public AlbumPhotoList getUser_photo() {
		return user_photo;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity_str(String city_str) {
		this.city_str = city_str;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setCurrent_tag(int current_tag) {
		this.current_tag = current_tag;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setMonologue(String monologue) {
		this.monologue = monologue;
	}

	/**
	 * Replaces the question list reference; the list passed in becomes shared with the caller, so
	 * later changes on either side show on the other.
	 */
	public void setUser_ask(List<UserAsk> user_ask) {
		this.user_ask = user_ask;
	}

	public void setUser_ask_page_count(String user_ask_page_count) {
		this.user_ask_page_count = user_ask_page_count;
	}

	public void setUser_ask_total_count(int user_ask_total_count) {
		this.user_ask_total_count = user_ask_total_count;
	}

	public void setUser_authen(List<Integer> user_authen) {
		this.user_authen = user_authen;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_nick_name(String user_nick_name) {
		this.user_nick_name = user_nick_name;
	}

	public void setUser_photo(AlbumPhotoList user_photo) {
		this.user_photo = user_photo;
	}
}

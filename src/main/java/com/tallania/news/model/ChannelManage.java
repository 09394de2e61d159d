/*
 * Stores the news channel lists in a local database, using one lazily created shared instance.
 * getUserChannel and getOtherChannel read rows whose selected flag is 1 or 0, and fall back to the
 * static default lists when nothing is stored. The two save methods renumber each item's order
 * from 0, set its flag and insert it. getManage must be called before any instance method, because
 * it assigns the static mDB that every query and write uses.
 */
package com.tallania.news.model;

import android.database.Cursor;

import com.tallania.news.App;

import java.util.ArrayList;
import java.util.List;

import org.fenvedor.library.db.DbHelper;
import org.fenvedor.library.log.Logger;

/**
 * 栏目管理
 * 
 * 负责所有栏目的添加和删除
 */
public class ChannelManage {
	private static final String TAG = "ChannelManage";

	/**
	 * Set true by getUserChannel once stored user rows are found, and never cleared. After that,
	 * getOtherChannel returns an empty result as it is instead of the default other channels.
	 */
	private boolean userExist = false;
	public static ChannelManage channelManage;

	/** 默认的用户栏目 */
	public static List<ChannelItem> defaultUserChannels = new ArrayList<ChannelItem>();
	/** 默认的其他栏目 */
	public static List<ChannelItem> defaultOtherChannels = new ArrayList<ChannelItem>();
	static {
		defaultUserChannels.add(new ChannelItem("1", "推荐", "1", "1"));
		defaultUserChannels.add(new ChannelItem("2", "新闻", "2", "1"));
		defaultUserChannels.add(new ChannelItem("3", "点播", "3", "1"));
		defaultUserChannels.add(new ChannelItem("4", "公告", "4", "1"));
		defaultUserChannels.add(new ChannelItem("5", "服务", "5", "1"));
		defaultUserChannels.add(new ChannelItem("6", "时政", "6", "1"));

		defaultOtherChannels.add(new ChannelItem("7", "书记", "1", "0"));
		defaultOtherChannels.add(new ChannelItem("8", "县长", "2", "0"));
		defaultOtherChannels.add(new ChannelItem("9", "人大", "3", "0"));
		defaultOtherChannels.add(new ChannelItem("10", "部门", "4", "0"));
		defaultOtherChannels.add(new ChannelItem("11", "乡镇", "5", "0"));
		defaultOtherChannels.add(new ChannelItem("12", "MTV", "6", "0"));
		defaultOtherChannels.add(new ChannelItem("13", "大舞台", "7", "0"));
		defaultOtherChannels.add(new ChannelItem("14", "奉节人", "8", "0"));
		defaultOtherChannels.add(new ChannelItem("15", "文旅", "9", "0"));

		defaultOtherChannels.add(new ChannelItem("16", "正气", "10", "0"));
		defaultOtherChannels.add(new ChannelItem("17", "家庭", "11", "0"));
		defaultOtherChannels.add(new ChannelItem("18", "记遗", "12", "0"));
		defaultOtherChannels.add(new ChannelItem("19", "平安", "13", "0"));
		defaultOtherChannels.add(new ChannelItem("20", "中医", "14", "0"));

		defaultOtherChannels.add(new ChannelItem("21", "卫生", "15", "0"));
		defaultOtherChannels.add(new ChannelItem("22", "纵横", "16", "0"));
		defaultOtherChannels.add(new ChannelItem("23", "节会", "17", "0"));
		defaultOtherChannels.add(new ChannelItem("24", "名片", "18", "0"));
		defaultOtherChannels.add(new ChannelItem("25", "旅游", "19", "0"));

		defaultOtherChannels.add(new ChannelItem("26", "今晚有约", "20", "0"));
		defaultOtherChannels.add(new ChannelItem("27", "两岸", "21", "0"));
		defaultOtherChannels.add(new ChannelItem("28", "乡村", "22", "0"));
		defaultOtherChannels.add(new ChannelItem("29", "民生", "23", "0"));
		defaultOtherChannels.add(new ChannelItem("30", "周末", "24", "0"));
		defaultOtherChannels.add(new ChannelItem("31", "记者", "25", "0"));
		defaultOtherChannels.add(new ChannelItem("32", "酒店住宿", "26", "0"));
		defaultOtherChannels.add(new ChannelItem("33", "休闲娱乐", "27", "0"));
		defaultOtherChannels.add(new ChannelItem("34", "旅游频道", "28", "0"));
		defaultOtherChannels.add(new ChannelItem("35", "摄影", "29", "0"));
	}

	/**
	 * Static, and assigned only on the first getManage call, so every instance shares this helper.
	 */
	private static DbHelper mDB;

	/**
	 * The first call takes the DbHelper from the App instance, so the application object must
	 * already exist; later calls return the same instance.
	 */
	public static ChannelManage getManage() {
		if (channelManage == null) {
			mDB = App.getInstance().getDbHelper();
			channelManage = new ChannelManage();
		}
		return channelManage;
	}

	/**
	 * getUserChannel may reseed an empty table by itself, in which case the sum comes to 6 + 29
	 * and no second reseed happens. Any other stored total is reset to the defaults, losing the
	 * user's arrangement. For example, 5 user plus 29 other gives 34 and triggers a reset.
	 */
	public void checkSize() {
		List<ChannelItem> userChannel = getUserChannel();
		List<ChannelItem> otherChannel = getOtherChannel();
		if ((userChannel.size() + otherChannel.size()) != 35) {
			initDefaultChannel();
		}

	}

	/**
	 * 清除所有的频道
	 */
	public void deleteAllChannel() {
		mDB.ensureOpen();
		mDB.delete(ChannelItem.class, null);
	}

	/**
	 * The delete must come first so the inserts start from an empty table. The save calls also
	 * overwrite orderId and selected on the shared static default item objects.
	 */
	private void initDefaultChannel() {
		deleteAllChannel();
		saveUserChannel(defaultUserChannels);
		saveOtherChannel(defaultOtherChannels);
	}

	/**
	 * Errors are logged and swallowed, so a caller cannot tell whether the delete took place.
	 */
	private void remove(Class<?> cls, String whereClause) {
		try {
			mDB.ensureOpen();
			mDB.delete(cls, whereClause);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "remove failed " + e.getMessage());
		}
	}

	/**
	 * 获取其它的栏目
	 */
	public List<ChannelItem> getOtherChannel() {
		List<ChannelItem> list = null;
		Cursor cursor = null;
		list = new ArrayList<ChannelItem>();
		try {
			mDB.ensureOpen();
			cursor = mDB.queryList(ChannelItem.class, "selected = 0", null);
			if (cursor.moveToFirst()) {
				do {
					list.add(DbHelper.fromCursor(cursor, ChannelItem.class));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Logger.error(TAG, "load data:" + e.getMessage());
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e2) {
			}
		}

		// Stored rows win. With no rows, an empty list is returned once user rows have ever been
		// seen. Otherwise the result is a new list holding the same default item objects.
		if (list != null && !list.isEmpty())
			return list;
		if (userExist)
			return list;
		return new ArrayList<ChannelItem>(defaultOtherChannels);
	}

	/**
	 * 获取用户栏目
	 */
	public List<ChannelItem> getUserChannel() {
		List<ChannelItem> list = null;
		Cursor cursor = null;
		list = new ArrayList<ChannelItem>();
		try {
			mDB.ensureOpen();
			cursor = mDB.queryList(ChannelItem.class, "selected = 1", null);
			if (cursor.moveToFirst()) {
				do {
					list.add(DbHelper.fromCursor(cursor, ChannelItem.class));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Logger.error(TAG, "load data:" + e.getMessage());
			// A failed query is no empty table: the stored channels stay, the defaults show this time.
			return new ArrayList<ChannelItem>(defaultUserChannels);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e2) {
			}

		}
		// No stored user channels means first run or a cleared table: the table is reseeded and
		// a copy of the static defaults is returned; userExist is set only once real rows are found and is
		// never reset.
		if (!(list != null && !list.isEmpty())) {
			// Reseeding deletes the other-channel rows too and rewrites both default lists.
			initDefaultChannel();
			list = new ArrayList<ChannelItem>(defaultUserChannels);
		} else {
			userExist = true;
		}
		return list;
	}

	/**
	 * 保存其它的栏目数据
	 * 
	 * @param otherList
	 */
	public void saveOtherChannel(List<ChannelItem> otherList) {
		// The items passed in are changed in place: the third item gets orderId "2" and every item
		// gets selected "0".
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		for (int i = 0; i < otherList.size(); i++) {
			ChannelItem item = otherList.get(i);
			item.setOrderId("" + i);
			item.setSelected("0");
			list.add(item);
		}
		saveList(list);

	}

	/**
	 * 保存用户频道到数据库
	 * 
	 * @param userList
	 */
	public void saveUserChannel(List<ChannelItem> userList) {
		// Same renumbering as saveOtherChannel, but the flag is "1", so these rows come back from
		// getUserChannel.
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		for (int i = 0; i < userList.size(); i++) {
			ChannelItem item = userList.get(i);
			item.setOrderId("" + i);
			item.setSelected("1");
			list.add(item);
		}
		saveList(list);
	}

	/**
	 * The first exception ends the loop, and rows already inserted stay in the table.
	 */
	private void saveList(List<?> objects) {
		try {
			mDB.ensureOpen();
			for (int i = 0; i < objects.size(); i++) {
				mDB.insert(objects.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "error in saveList " + e.getMessage());
		}

	}

}

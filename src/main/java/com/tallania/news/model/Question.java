/*
 * Models a quiz question that is open only between a start time and an end time. setValue reads
 * the title, id, answer id, times and an option list, keeping option texts and option ids in two
 * parallel arrays. getAnswerIndex finds where the answer id sits among the option ids, and
 * getExpired compares the current time with the start and end.
 */
package com.tallania.news.model;

import android.text.TextUtils;

import com.tallania.news.helper.AppUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question {
	public static final int MAX_OPTION = 4;
	private String answer;
	private String content;
	private long endtime;
	private String id = "";
	private String[] options;
	private String[] optionids;
	private long starttime;

	/**
	 * Private parsers used by setValue. An empty or unparsable string is ignored, and the previous
	 * time is kept, which is 0 for a new question.
	 */
	private void setEndTime(String endstr) {
		try {
			Date parsed = AppUtils.dateTimeSecondFormat.parse(endstr);
			setEndtime(parsed.getTime());
		} catch (Exception e) {
			
		}
	}

	private void setStartTime(String startstr) {
		try {
			Date parsed = AppUtils.dateTimeSecondFormat.parse(startstr);
			setStarttime(parsed.getTime());
		} catch (Exception e) {
			
		}
	}
 
	public String getAnswer() {
		return answer;
	}

	/**
	 * Returns the position of answer in optionids, or -1 when there are no options or no match.
	 * For example, optionids {"a","b","c"} with answer "c" gives 2, which indexes the matching
	 * text in getOptions.
	 */
	public int getAnswerIndex() {
		if (optionids != null) {
			for (int i = 0; i < optionids.length; i++) {
				if (optionids[i].equals(answer)) {
					return i;
				}
			}
		}
		return -1;
	}

	public String getContent() {
		return content;
	}

	public long getEndtime() {
		return endtime;
	}

	/**
	 * 尚未开始，正在进行，是否已经结束
	 * 
	 * @return -1:尚未开始，0：正在进行，1：已经结束。
	 */
	public int getExpired() {
		// The signs run the opposite way to Match.getExpired: here -1 means not yet started and 1
		// means ended.
		long currentTime = System.currentTimeMillis();
		if (currentTime < starttime) {
			return -1;
		} else if (currentTime < endtime) {
			return 0;
		}
		return 1;
	}

	public String getId() {
		return id;
	}

	public String[] getIds() {
		return optionids;
	}

	public String[] getOptions() {
		return options;
	}

	public long getStarttime() {
		return starttime;
	}

	/**
	 * setId turns null into "", and setValue uses optString, which gives "" for a missing key, so
	 * id is never null here and an absent id makes the question invalid.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public void setId(String id) {
		if (id != null) {
			this.id = id;
		} else {
			this.id = "";
		}
	}

	public void setOptions(String[] options, String[] optionids) {
		this.options = options;
		this.optionids = optionids;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public void setValue(JSONObject obj) {
		this.content = obj.optString("title");
		this.id = obj.optString("id");
		this.setAnswer(obj.optString("answer"));
		setStartTime(obj.optString("start"));
		setEndTime(obj.optString("end"));
		JSONArray array = obj.optJSONArray("options");
		// A list with fewer than two options is ignored and the earlier arrays stay. A non-object
		// entry leaves null in both arrays at that index.
		if (array != null && array.length() > 1) {
			int len = array.length();
			options = new String[len];
			optionids = new String[len];
			JSONObject optionObj;
			for (int i = 0; i < len; i++) {
				optionObj = array.optJSONObject(i);
				if (optionObj != null) {
					options[i] = optionObj.optString("opt");
					optionids[i] = optionObj.optString("id");
				}
			}
			
		}
	}
}

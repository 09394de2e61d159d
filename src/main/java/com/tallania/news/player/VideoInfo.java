/*
 * Serializable holder for one stream's title, url, cover url and live flag. The player activity
 * builds it and passes it through intent extras and saved state; live is 1 for a live stream and
 * otherwise stays 0.
 */
package com.tallania.news.player;

import java.io.Serializable;

public class VideoInfo implements Serializable {
		private String  title;
		private String  url;
		private String  picUrl;
		private int     live;
		
		public String getPicUrl() {
        		return picUrl;
		}

		public void setLive(int live) {
        		this.live = live;
		}

		public void setPicUrl(String picUrl) {
        		this.picUrl = picUrl;
		}

		public int getLive() {
        		return live;
		}

		public void setUrl(String url) {
        		this.url = url;
		}

		public String getUrl() {
        		return url;
		}

		public void setTitle(String title) {
        		this.title = title;
		}

		public String getTitle() {
        		return title;
		}
}

/*
 * Models one discover-feed program read from JSON, with its picture and link properties held in
 * FindProgProp. It also works out dates from its showDate text. generateId turns showDate into a
 * numeric id, getLastDate yields the previous day in yyyyMMdd form, and isToday compares the day
 * with the device clock.
 */
package com.iflytek.musicsearching.componet.newhome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.utils.common.DateUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class BigDiscoverEntity implements Serializable {
	private static final long serialVersionUID = 7327683414731171319L;

	/**
	 * Has no Gson annotation, and generateId fills it from showDate.
	 */
	public long id;
 
	@Expose
	@SerializedName("progNo")
	public String progNo = "";
	
	@Expose
	@SerializedName("type")
	public String type = "";
	
	@Expose
	@SerializedName("name")
	public String name = "";
	
	@Expose
	@SerializedName("title")
	public String title = "";
	
	@Expose
	@SerializedName("desc")
	public String desc = "";
	 
	@Expose
	@SerializedName("showDate")
	public String showDate = "";
		
	@Expose
	@SerializedName("props")
	public FindProgProp props;
	
	@Expose
	@SerializedName("stas")
	public FindProgSta stas;
	
	@Expose
	@SerializedName("channel")
	public String channel = "";	
	
	@Expose
	@SerializedName("childChannel")
	public String chlidChannel = "";		
	
	
	public void generateId() {
		// Strips the 年, 月 and 日 characters, so a showDate shaped like yyyy年MM月dd日 becomes the long
		// yyyyMMdd. Any other leftover non-digit character makes Long.parseLong throw
		// NumberFormatException.
		id = Long.parseLong(showDate.replaceAll("年", "").replaceAll("月", "").replaceAll("日", ""));
	}
	
	public  String getLastDate() {
		// Parses showDate with the pattern yyyyMMdd. Calendar.add rolls across boundaries, so the
		// first day of a month steps back to the last day of the previous month, and the first of
		// January steps back to the last day of the prior year.
		Date date = DateUtil.fmtStrToDate(showDate, "yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return DateUtil.fmtDateToStr(calendar.getTime(), "yyyyMMdd");
	}
	
	public boolean isToday(){
		
		Date date = DateUtil.fmtStrToDate(showDate, "yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.getInstance uses the default time zone and locale, so "today" follows the
		// device settings. Only the year, month and day are compared, and the time of day is
		// ignored.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());
		
		return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
				&& calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
	}


	public class FindProgSta implements Serializable {
		private static final long serialVersionUID = -4556857128396747975L;

	}

	/**
	 * spicture,小图
	 * bpicture,大图
	 * icon,图标
	 */
	
	public static class FindProgProp implements Serializable {
		private static final long serialVersionUID = -1040506929138724844L;

		/**
		 * 节目头图
		 */
		@Expose
		@SerializedName("spicture")
		public String spicture = "";
		
		/**
		 * 节目海报大图
		 */
		@Expose
		@SerializedName("bpicture")
		public String bpicture = "";
		
		/**
		 * 节目icon图
		 */
		@Expose
		@SerializedName("icon")
		public String icon = "";
		
		/**
		 * 海报图片组合类型
		 */
		@Expose
		@SerializedName("pictype")
		public String pictype = "";
		
		/**
		 * 节目标签
		 */
		@Expose
		@SerializedName("tag")
		public String tag = "";
		
		/**
		 * 节目H5实体
		 */
		@Expose
		@SerializedName("pageurl")
		public String pageurl = "";
		
		/**
		 * 内容web容器
		 */
		@Expose
		@SerializedName("contenturl")
		public String contenturl = "";
	}

}

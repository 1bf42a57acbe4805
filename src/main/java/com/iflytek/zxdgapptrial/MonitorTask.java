/*
 * Defines a persisted trial-task record. It is mapped to the MonitorTask table through xUtils
 * annotations and is Serializable so it can travel in an Intent extra. isValid gates creation,
 * isOutTime expires a task 24 hours after createLabelInSec, and hit adds a fixed step to the
 * accumulated launch seconds and reports when leasttime is reached. Equality and hashing use only
 * appcode, schemaid and url, so progress and timestamps never affect identity.
 */
package com.iflytek.zxdgapptrial;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "MonitorTask")
public class MonitorTask implements Serializable {
	@Column(column = "schemaid")
	public String schemaid;
	@Column(column = "appname")
	public String appname;
	@Column(column = "url")
	public String url;
	@Column(column = "leasttime")
	public String leasttime;
	@Column(column = "appcode")
	public String appcode;
	@Column(column = "createLabelInSec")
	public long createLabelInSec;// 任务添加时间
	@Column(column = "launchTimeInSec")
	public long launchTimeInSec;// 已累计的启动秒数
	/**
	 * 24 * 60 * 60 = 86400 seconds.
	 */
	public static final long TIME_OUT_MAX = 24 * 60 * 60L;// 任务时效24个小时
	/**
	 * Seconds added to launchTimeInSec by each hit call.
	 */
	public static final int MONIT_TIME_STEP = 30;
	public int _id;

	/**
	 * appname is not required; the other four string fields must all be non-blank.
	 */
	public boolean isValid() {
		if (StringUtil.isNotBlank(schemaid) && StringUtil.isNotBlank(url)
				&& StringUtil.isNotBlank(leasttime)
				&& StringUtil.isNotBlank(appcode))
			return true;
		return false;
	}

	/**
	 * Inclusive limit, in whole seconds: created at 1000 and checked at 87400 gives a difference
	 * of 86400, which counts as timed out.
	 */
	public boolean isOutTime() {
		long cuurent = System.currentTimeMillis() / 1000;
		if (cuurent - createLabelInSec >= TIME_OUT_MAX)
			return true;
		return false;
	}

	/**
	 * Mutates the task on every call, so each call counts as one 30-second step. With leasttime
	 * "90", the third call reaches 90 and returns true. leasttime is parsed again on each call,
	 * with 0 passed as the fallback.
	 */
	public boolean hit() {
		launchTimeInSec += MONIT_TIME_STEP;
		int leastTimeInteger = StringUtil.getIntegerFromStr(leasttime, 0);
		if (launchTimeInSec >= leastTimeInteger)
			return true;
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		MonitorTask that = (MonitorTask) obj;

		// Expects appcode, schemaid and url to be non-null, as isValid ensures.
		if (!appcode.equals(that.appcode))
			return false;
		if (!schemaid.equals(that.schemaid))
			return false;
		if (!url.equals(that.url))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal tasks hash alike.
		int result = schemaid.hashCode();
		result = 31 * result + url.hashCode();
		result = 31 * result + appcode.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "MonitorTask{" + "_id=" + _id + ", schemaid='" + schemaid
				+ '\'' + ", appname='" + appname + '\'' + ", url='" + url
				+ '\'' + ", leasttime='" + leasttime + '\'' + ", appcode='"
				+ appcode + '\'' + ", createLabelInSec=" + createLabelInSec
				+ ", launchTimeInSec=" + launchTimeInSec + '}';
	}
}

/*
 * Loads phone contacts and recent call-log entries from Android content providers on background
 * AsyncTasks and keeps them in two in-memory lists. Each start method clears its list and runs one
 * task that fills it. The task then posts a completion message to mHandler, which forwards it to
 * the registered listener. Callers then copy results out with the collect methods. Contacts are
 * normalised, deduplicated, given an upper-case letter key and sorted by PinyinComparator. Calls
 * are grouped by number, counted and sorted by CallsComparator.
 */
package com.iflytek.musicsearching.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.util.FormatUtil;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactsFetcherController {
	private Context mContext;
	private static final int MSG_CONTACT_READ_COMPLETE = 101;
	private static final int MSG_CALL_READ_COMPLETE = MSG_CONTACT_READ_COMPLETE+1;
	/**
	 * Both tasks check this before reading and before notifying. Nothing clears it, so after
	 * cancel() this instance never refills a list or sends a completion message again.
	 */
	private boolean mCancel = false;
	private static final String RECOMMEND_TAG = "推荐";
	private static final String CURRENT_TAG = "最近";
	private OnFetchContactsListener mFetchListener;

	private AsyncTask<Void, Void, Void> mFetchContactTask;

	/**
	 * Built without a Looper, so it uses the Looper of the thread that constructs the controller.
	 * Listener callbacks run on that thread, not on the AsyncTask worker.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONTACT_READ_COMPLETE:
				if (mFetchListener != null) {
					BaseContact.logger.d("Inqury contact Complete");
					mFetchListener.onFetcherContactsComplete();
				}
				break;
			case MSG_CALL_READ_COMPLETE:
				if (mFetchListener != null) {

					BaseContact.logger.d("Inqury call Complete");
					mFetchListener.onFetcherCallComplete();
				}
				break;
			}
			return false;
		}
	});
	private AsyncTask<Void, Void, Void> mFetchCallTask;

	private List<ContactEntity> mContactList = new ArrayList<ContactEntity>();
	private List<ContactEntity> mCalllist = new ArrayList<ContactEntity>();

	public interface OnFetchContactsListener {
		void onFetcherContactsComplete();

		void onFetcherCallComplete();
	}

	public ContactsFetcherController() {
		mContext = MainApplication.globalContext();
	}

	public void setOnFetchContactsListener(OnFetchContactsListener l) {
		mFetchListener = l;
	}

	public void startContactReadTask() {
		// A non-null task means a read is already running, so repeat calls are ignored until the
		// worker sets the field back to null.
		if (mFetchContactTask == null) {
			mContactList.clear();
			mFetchContactTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (!mCancel) {
						readContacts();
						doLetterComparator();
					}
					if (!mCancel) {
						Message msg = mHandler
								.obtainMessage(MSG_CONTACT_READ_COMPLETE);
						msg.sendToTarget();
					}
					mFetchContactTask = null;
					return null;
				}
			};
			mFetchContactTask.execute();
		}
	}

	public void startCallReadTask() {
		if (mFetchCallTask == null) {
			mCalllist.clear();

			mFetchCallTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (!mCancel) {
						mCalllist.addAll(getCallLog());
					}
					if (!mCancel) {
						Message msg = mHandler
								.obtainMessage(MSG_CALL_READ_COMPLETE);
						msg.sendToTarget();
					}
					mFetchCallTask = null;
					return null;
				}
			};
			mFetchCallTask.execute();
		}
	}

	public void cancel() {
		mCancel = true;
		mFetchListener = null;
	}

	public void collectAllContactEntities(Collection<ContactEntity> otherCollection){
		otherCollection.addAll(mContactList);
	}
	
	public void collectAllCallEntities(Collection<ContactEntity> otherCollection){
		otherCollection.addAll(mCalllist);
	}
	
	private void readContacts() {
		BaseContact.logger.d("read contact list");
		List<ContactEntity> tempList = new ArrayList<ContactEntity>();
		Cursor cur = null;
		try {
			cur = getContacts();
			ContactEntity info;
			// Columns 0 and 1 follow the projection order in getContacts: display name, then
			// number. Rows whose number is blank are dropped.
			if (cur.moveToFirst()) {
				do {
					String name = cur.getString(0);
					String number = cur.getString(1);
					if (StringUtil.isNotBlank(number)) {
						info = new ContactEntity();
						info.mName = name;
						info.mPhoneNumber = formatMobileNumber(number);
						// Type 0 marks numbers FormatUtil accepts as mobile, and type 1 marks all
						// others.
						if (FormatUtil.isMobileNumber(info.mPhoneNumber)) {
							info.mOperatorType = 0;
						} else {
							info.mOperatorType = 1;
						}
						// Duplicates, as judged by ContactEntity.equals, are kept only once.
						if (!tempList.contains(info))
							tempList.add(info);
					}
				} while (cur.moveToNext());
			}
			// Built in tempList first, so mContactList takes the new rows only after the whole
			// cursor has been read.
			mContactList.clear();
			mContactList.addAll(tempList);
		} catch (Exception e) {
		}finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	private Cursor getContacts() {
		String[] PHONES_PROJECTION = new String[] {
				Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
		return mContext.getContentResolver().query(
				Phone.CONTENT_URI, PHONES_PROJECTION, null, null,
				null);
	}

	/**
	 * Removes dashes and spaces, then one leading "+86" or "86". For example, "+86 138-0000-0000"
	 * becomes "+8613800000000" and then "13800000000". Null input gives an empty string.
	 */
	private String formatMobileNumber(String number) {
		String num = "";
		if (number != null) {
			num = number.replaceAll("-", "").replaceAll(" ", "");
			if (num.startsWith("+86")) {
				num = num.substring(3);
			} else if (num.startsWith("86")) {
				num = num.substring(2);
			} else if (num.startsWith("86")) {
				num = num.substring(2);
			}
		}
		return num.trim();
	}

	public ArrayList<ContactEntity> getCallLog() {
		BaseContact.logger.d("read call list");
		ArrayList<ContactEntity> list = null;
		try {
			// Returns null when there is no context or no content resolver.
			if (mContext == null) {
				return null;
			}
			ContentResolver cr = mContext.getContentResolver();
			if (cr == null) {
				return null;
			}
			list = new ArrayList<ContactEntity>();
			Uri uri = CallLog.Calls.CONTENT_URI;
			Cursor cursor = null;
			try {
				String[] projection = new String[] { CallLog.Calls._ID,
						CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER };
				// Only calls whose DATE is later than this timestamp are returned; the timestamp
				// is passed as a string selection argument.
				long t = TimestampUtil.getBeforeDayMillis(6);
				cursor = cr.query(uri, projection, CallLog.Calls.DATE + ">?",
						new String[] { "" + t },
						CallLog.Calls.DEFAULT_SORT_ORDER);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stops early on cancel. A null cursor from a failed query leaves the list empty.
			while (!mCancel && cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
				String phoneNo = cursor.getString(cursor
						.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
				ContactEntity sci = new ContactEntity();
				sci.mPhoneNumber = formatMobileNumber(phoneNo);
				sci.mName = name;
				sci.mNameLetter = CURRENT_TAG;
				sci.mCount = 1;
				// Only mobile numbers are kept. Each one starts with count 1 under the CURRENT_TAG
				// section key and is merged by addToList.
				if (FormatUtil.isMobileNumber(sci.mPhoneNumber)) {
					sci.mOperatorType = 0;
					addToList(list, sci);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (list != null && !list.isEmpty()) {
			// Collections.sort is stable, so numbers with equal counts keep the call log's default
			// sort order.
			Collections.sort(list, new CallsComparator());
		}
		return list;
	}

	private void addToList(ArrayList<ContactEntity> list,
			ContactEntity sci) {
		// Merges entries by exact phone string. A repeat number increments the stored entry's
		// count and the new object is discarded. For example, calls from A, B, A give [A count 2,
		// B count 1].
		if (list == null || sci == null)
			return;
		boolean isAdd = false;
		ContactEntity en;
		for (int i = 0; i < list.size(); i++) {
			if (sci.mPhoneNumber.equals(list.get(i).mPhoneNumber)) {
				en = (list.get(i));
				isAdd = true;
				en.mCount++;
				break;
			}
		}

		if (!isAdd) {
			list.add(sci);
		}
	}

	public static class CallsComparator implements
			Comparator<ContactEntity> {
		@Override
		public int compare(ContactEntity o1, ContactEntity o2) {
			int c1 = o1.mCount;
			int c2 = o2.mCount;
			// Sorts in descending order of count. For counts 3 and 1 this returns 1 - 3 = -2, so
			// the count-3 entry comes first.
			return c2 - c1;
		}
	}

	public static class PinyinComparator implements
			Comparator<ContactEntity> {

		@Override
		public int compare(ContactEntity o1, ContactEntity o2) {
			// 按首字母排序，最近和推荐排在前面，#排在后面
			int r1 = rank(o1.mNameLetter);
			int r2 = rank(o2.mNameLetter);
			if (r1 != r2) {
				return r1 < r2 ? -1 : 1;
			} else {
				return o1.mNameLetter.compareTo(o2.mNameLetter);
			}
		}

		/**
		 * The two section tags get rank 0, "#" gets rank 2, and any other key gets rank 1. Keys of
		 * equal rank fall back to String.compareTo, so "LI" sorts before "WANG", and both sort
		 * before any "#" entry.
		 */
		private static int rank(String letter) {
			if (letter.equals(CURRENT_TAG) || letter.equals(RECOMMEND_TAG)) {
				return 0;
			}
			return letter.equals("#") ? 2 : 1;
		}
	}

	/**
	 * Gives each contact a section key before sorting. An existing mNameLetter is reused;
	 * otherwise the key comes from FormatUtil.getPingYin of the name.
	 */
	private void doLetterComparator() {
		PinyinComparator comparator = new PinyinComparator();
		String pinyin;
		for (ContactEntity entity : mContactList) {
			pinyin = entity.mNameLetter;
			if (StringUtil.isBlank(pinyin)) {
				pinyin = FormatUtil.getPingYin(entity.mName, "");
			}
			// Removes every character except ASCII letters and parentheses. For example, "zhang
			// san1" becomes "zhangsan" and then "ZHANGSAN". A result with no characters left gets
			// "#".
			pinyin = pinyin.replaceAll("[^(a-z)(A-Z)]", "");
			if (StringUtil.isBlank(pinyin)) {
				entity.mNameLetter = "#";
			} else {
				entity.mNameLetter = pinyin.toUpperCase(Locale.getDefault());
			}
		}
		Collections.sort(mContactList, comparator);
	}
}

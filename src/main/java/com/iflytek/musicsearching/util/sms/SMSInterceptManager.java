/*
 * A process-wide single instance that, while interception is open, watches incoming SMS through
 * SmsReceiver2 and pulls a numeric code out of messages sent by the number UserCenter reports.
 * init registers a fresh receiver and uninit removes it. open and close separately switch
 * interception on and off, and both clear the last code. A code is only reported once both init
 * and open have run. onSMSReceived returns true to the receiver only when the parsed code is
 * non-blank.
 */
package com.iflytek.musicsearching.util.sms;

import android.app.Activity;

import com.iflytek.musicsearching.componet.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class SMSInterceptManager implements SmsReceiver2.OnSMSReceiveListener
{
	/**
	 * Created lazily by getInstance on first use.
	 */
	public static SMSInterceptManager mInstance = null;
	private OnRandomCodeInterceptListener mListener;
	
	public static SMSInterceptManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new SMSInterceptManager();
		}
		
		return mInstance;
	}
	
	public static interface OnRandomCodeInterceptListener
	{
		public void onRandomCodeIntercept(String code);
	}
	
	private SmsReceiver2 mSMSReceiver;
	
	private String mRndCode = null;
	
	private boolean mIsSMSInterceptEnabled =false;
	
	public void setOnRandomCodeInterceptListener(OnRandomCodeInterceptListener l)
	{
		this.mListener = l;
	}
	
	
	public void init(Activity activity)
	{
		// Unregisters any earlier receiver so that repeated init calls leave only one registered.
		uninit();
		mSMSReceiver = new SmsReceiver2();
		
		mSMSReceiver.setSMSReceiveListener(this);
		mSMSReceiver.register(activity);
	}
	
	
	public void uninit()
	{
		if (mSMSReceiver != null)
		{
			mSMSReceiver.unRegister();
			mSMSReceiver = null;
		}
	}
	
	public void open()
	{
		// Going through close first drops a code left over from an earlier session.
		close();
		mIsSMSInterceptEnabled =true;
	}
	
	
	public void close()
	{
		mIsSMSInterceptEnabled = false;
		mRndCode = null;
	}
	

	@Override
	public boolean onSMSReceived(String msgBody, String sender)
	{
		boolean handled = false;
		
		if (this.mIsSMSInterceptEnabled)
		{
			try
			{
				List<String> queryNumbers = new ArrayList<String>();
				queryNumbers.add(UserCenter.gloablInstance().getSpNumber());
				
				if (null != queryNumbers && queryNumbers.size() > 0)
				{
					// A sender of "+8612345" becomes "12345", so it can equal a stored number
					// written without the prefix.
					if (sender.startsWith("+86"))
					{
						sender = sender.substring(3);
					}
					
					int iSize = queryNumbers.size();
					boolean find = false;
					
					for (int i = 0; i < iSize; ++i)
					{
						String cur = queryNumbers.get(i);
						if (sender.equals(cur))
						{
							find = true;
							break;
						}
					}
					
					if (find)
					{
						mRndCode = parseSMS(msgBody);
						
						// The listener is told even when the code is null or blank, but the
						// message counts as handled only for a non-blank code.
						if (null != this.mListener)
						{
							this.mListener.onRandomCodeIntercept(mRndCode);
						}
						
						if (mRndCode != null && mRndCode.trim().length() > 0)
						{
							handled = true;
						}
					}
				}
			}
			catch (Throwable e)
			{
				// Any throwable is swallowed here, for example a null sender failing startsWith,
				// so the method returns false.
				e.printStackTrace();
			}
		}
		
		return handled;
	}
	
	private static String parseSMS(String smsBody)
	{
		String result = null;
		
		if (smsBody != null)
		{
			String mybody = new String(smsBody);
			
			// Each run of non-digits becomes "|" and the first non-empty piece is kept. For
			// example, "Code 4821, valid 5 min" gives "|4821|5|" and then "4821". A body with no
			// digits, such as "abc", comes back as "|".
			mybody = mybody.replaceAll("[^0-9]+", "|");
			String parts[] = mybody.split("\\|");
			
			for (int i = 0; i < parts.length; ++i)
			{
				if (parts[i].trim().length() > 0)
				{
					mybody = parts[i];
					break;
				}
			}
			
			result = mybody;
		}
		
		return result;
	}
}

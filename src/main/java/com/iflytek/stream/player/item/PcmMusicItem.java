/*
 * Provides PCM samples from either a file or an in-memory byte array, with format fields set by
 * the caller through the setters. setPcmData closes any earlier stream and opens the new one at
 * once. read opens lazily through open() whenever the stream is not marked open, using whichever
 * source was set last. close marks the item closed and sets the length to -1, so a later read
 * reopens the same source from its start. Sameness depends only on the caller-set item id.
 */
package com.iflytek.stream.player.item;

import com.iflytek.stream.player.PlayableItem;
import com.iflytek.stream.player.PlayerType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PcmMusicItem extends PCMItemBase
{
	private PcmProperties mProperties = new PcmProperties();
	private InputStream mInputStream;
	private int mLength = 0;
	private boolean mIsOpen = false;
	private byte[] mData = null;
	private String mFileName = null;

	private boolean mIsDependonSDCard = false;
	private String mItemID = null;

	private synchronized void open() throws FileNotFoundException
	{
		if (!mIsOpen)
		{
			mIsOpen = true;

			// A file name takes priority over a byte array. With neither set, no stream is
			// created.
			if (mFileName != null)
			{
				File file = new File(mFileName);
				mLength = (int) file.length();
				mInputStream = new FileInputStream(file);
			}
			else if (mData != null)
			{
				mLength = mData.length;
				mInputStream = new ByteArrayInputStream(mData);
			}
		}
	}
	public void setItemID(String id)
	{
		mItemID = id;
	}
	public String getItemID()
	{
		return mItemID;
	}
	@Override
	public PlayerType getPlayerID()
	{
		return PlayerType.TypePCM;
	}

	public void setSampleRate(int rateInHZ)
	{
		mProperties.mSampleRateInHz = rateInHZ;
	}

	public void setChannelCount(int channel)
	{
		mProperties.mChannel = channel;
	}

	public void setBitsPerSample(int bits)
	{
		mProperties.mBitsPerSample = bits;
	}

	@Override
	public PcmProperties getPcmProperties()
	{
		return mProperties;
	}

	public void setPcmData(String fileName)
	{
		try
		{
			this.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		// This is set before the file is opened, so it stays true even if opening fails.
		mIsDependonSDCard = true;
		try
		{
			mData = null;
			mFileName = fileName;
			// The stream is opened directly here and marked open, so the next read does not make
			// open() reopen it.
			mIsOpen = true;
			File file = new File(fileName);
			mLength = (int) file.length();
			mInputStream = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public void setPcmData(byte[] data)
	{
		try
		{
			this.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		mIsDependonSDCard = false;
		mData = data;
		mFileName = null;
		mIsOpen = true;
		mInputStream = new ByteArrayInputStream(data);
		mLength = data.length;
	}

	@Override
	public boolean isDependonSDCard()
	{
		return mIsDependonSDCard;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		open();

		return mInputStream.read(buffer, offset, length);
	}

	public int read(byte[] buffer) throws IOException
	{
		// Unlike the three-argument read, this one catches IOException and returns -1, the same
		// value InputStream uses for end of stream.
		int i = -1;
		try
		{
			open();

			i = mInputStream.read(buffer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return i;
	}

	@Override
	public void seekTo(int dataLength) throws IOException
	{
	}

	@Override
	public void close() throws IOException
	{
		synchronized (this)
		{
			mIsOpen = false;
			if (mInputStream != null)
				mInputStream.close();
		}
		// This is set outside the lock. open() or either setPcmData method computes the length
		// again.
		mLength = -1;
	}

	@Override
	public PlayableItemType getItemType()
	{
		return PlayableItemType.Type_PCM;
	}

	@Override
	protected boolean isTheSame(PlayableItem item)
	{
		PcmMusicItem pcm =(PcmMusicItem)item;
		// A null id on this item never matches, not even against the item itself.
		return ( this.mItemID != null && this.mItemID.equals(pcm.getItemID()));
	}

	public int getDataLength()
	{
		return mLength;
	}

}

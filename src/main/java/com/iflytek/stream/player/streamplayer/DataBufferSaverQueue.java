/*
 * Replaces the in-memory queue with a cache file. Each put or offer appends a chunk's bytes to the
 * end of the file. Each take, poll or peek reads the next chunk of up to mReadDataSize bytes, 4096
 * by default, from a read cursor, so chunks come back cut to that size rather than as they were
 * put. Nothing blocks: take and poll return null at once when no unread bytes remain. Reads and
 * writes share one file handle and lock on it. getAllData returns everything written, starting at
 * offset zero.
 */
package com.iflytek.stream.player.streamplayer;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class DataBufferSaverQueue extends DataBufferQueue {

	private RandomAccessFile mCacheFileWriter = null;
	private String mCacheFilePath;
	/**
	 * Offset in the cache file of the next byte that has not been read.
	 */
	private long mReadPosition = 0;
	private int mReadDataSize;
	private static final long serialVersionUID = 3428572444136046670L;

	private static final int READ_DATA_SIZE = 4096;

	public DataBufferSaverQueue(String cachePath) {
		super();
		this.mCacheFilePath = cachePath;
		this.initFileWriter();
		mReadDataSize = READ_DATA_SIZE;
	}

	private void initFileWriter() {
		try {
			// Mode "rws" writes content and metadata through to the device on every update.
			// setLength(0) discards anything left in the file from an earlier use of the path.
			mCacheFileWriter = new RandomAccessFile(mCacheFilePath, "rws");
			mCacheFileWriter.setLength(0);
		} catch (Exception e) {
			// If the file cannot be opened, the writer stays null.
			Log.w("DataBufferSaverQueue", e);
		}
	}

	// appends the data at the end of the cache file
	private boolean write(byte[] buffer) {
		boolean result = false;
		try {
			synchronized (mCacheFileWriter) {
				// Writes at the file length, which is the end of the data, so this always appends.
				// getDataLength here is the file-length version overridden below.
				long fileSize = this.getDataLength();
				this.mCacheFileWriter.seek(fileSize);
				this.mCacheFileWriter.write(buffer);
				result = true;
			}
		} catch (IOException e) {

		}
		return result;
	}
	
	// reads the next chunk of at most mReadDataSize bytes from the read position
	private byte[] read(){
		byte[] data;
		try{
			synchronized (this.mCacheFileWriter) {
				// Example: with a 10000-byte file, the cursor at 8192 and a chunk size of 4096,
				// 1808 bytes remain, so a 1808-byte chunk is read.
				long remainSize = mCacheFileWriter.length() - mReadPosition;
				long readSize;

				if (remainSize > mReadDataSize){
					readSize = mReadDataSize;
				}else{
					readSize = remainSize;
				}
				
				// Returns null once the cursor has reached the end of the file.
				if(readSize == 0)
					return null;
				
				data = new byte[(int) readSize];
				mCacheFileWriter.seek(mReadPosition);
				int finalReadSize = mCacheFileWriter.read(data);
				// Advances by the number of bytes actually read, which can be fewer than were
				// asked for.
				mReadPosition += finalReadSize;
			}
		}catch(IOException e){
			data = null;
		}
		
		return data;
	}

	private boolean addDataItem(DataItem dataItem) {
		return write(dataItem.getData());
	}
	
	private void clearData(){
		// Resets the cursor and closes the file without truncating it. Later writes then fail and
		// return false.
		mReadPosition = 0;
		this.close();		 
	}
	
	/**
	 * Changes the chunk size for later reads only.
	 */
	public void setReadDataSize(int size){
		this.mReadDataSize = size;
	}
	
	public int getDataLength() {
		int length = 0;
		try {
			length = (int) mCacheFileWriter.length();
		} catch (IOException e) {

		}
		return length;
	}
	
	private DataItem getDataItem(){
		byte[] data = read();
		return (data != null)?(new DataItem(data)):null;
	}
	
	public int size(){
		// Counts unread bytes, not chunks. For example, 10000 bytes written and 4096 read gives
		// 5904.
		return (int) (getDataLength() - mReadPosition);
	}
	
	public byte[] getAllData() {
		// Seeks to 0, but read() always seeks to mReadPosition itself, so the read cursor is not
		// affected.
		synchronized (mCacheFileWriter) {
			int dataLength = this.getDataLength();
			byte[] data = new byte[dataLength];
			try {
				mCacheFileWriter.seek(0);
				int readSize = mCacheFileWriter.read(data);
				// An empty file gives null, because reading into a zero-length array returns 0.
				if(readSize <= 0)
					return null;
				return data;
			} catch (IOException e) {

			}
			return null;
		}

	}

	private void close() {
		try {
			mCacheFileWriter.close();
		} catch (IOException e) {

		}
	}

	public void put(DataItem e) throws InterruptedException {
		this.addDataItem(e);
	}

	public boolean offer(DataItem e, long timeout, TimeUnit unit)
			throws InterruptedException {
		return this.addDataItem(e);
	}

	public boolean offer(DataItem e) {
		return this.addDataItem(e);
	}

	/**
	 * Returns null instead of waiting when no unread bytes remain.
	 */
	public DataItem take() throws InterruptedException {
		return this.getDataItem();
	}

	public DataItem poll(long timeout, TimeUnit unit)
			throws InterruptedException {
		return this.getDataItem();
	}

	public DataItem poll() {
		return this.getDataItem();
	}

	public DataItem peek() {
		return this.getDataItem();
	}

	/**
	 * Reported as unbounded, so the inherited isFull always returns false.
	 */
	public int remainingCapacity() {
		return Integer.MAX_VALUE;
	}

	public boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}

	public Object[] toArray() {
		throw new UnsupportedOperationException();
	}

	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException();
	}

	public void clear() {
		this.clearData();
	}

	public int drainTo(Collection<? super DataItem> c) {
		throw new UnsupportedOperationException();
	}

	public int drainTo(Collection<? super DataItem> c, int maxElements) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Because iterator throws, the inherited methods that walk the queue cannot be used. Both
	 * getDataLength and getAllData are overridden in this class.
	 */
	public Iterator<DataItem> iterator() {
		throw new UnsupportedOperationException();
	}

	public boolean contains(Object object) {
		throw new UnsupportedOperationException();
	}

	public boolean containsAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}
}

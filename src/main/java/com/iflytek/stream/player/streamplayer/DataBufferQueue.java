/*
 * Extends a blocking queue of data chunks so it can also report how many bytes it holds, join
 * every chunk into one array, and say whether it has no room left. Both the byte count and the
 * join walk the queue's weakly consistent iterator. Chunks added or taken during that walk may or
 * may not be included.
 */
package com.iflytek.stream.player.streamplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class DataBufferQueue extends LinkedBlockingQueue<DataItem> {
	private static final long serialVersionUID = -4390493049901038248L;

	public DataBufferQueue() {
		super();
	}

	public DataBufferQueue(int capacity) {
		super(capacity);
	}

	public DataBufferQueue(Collection<? extends DataItem> c) {
		super(c);
	}

	public int getDataLength() {
		int length = 0;
		Iterator<DataItem> iterator = this.iterator();
		while (iterator.hasNext()) {
			DataItem item = iterator.next();
			if (item != null)
				length += item.getLength();
		}
		return length;
	}

	public byte[] getAllData() throws IOException {
		// An empty queue gives null rather than an empty array.
		if (this.size() <= 0)
			return null;

		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		Iterator<DataItem> iterator = this.iterator();
		while (iterator.hasNext()) {
			DataItem item = iterator.next();
			if (item != null)
				bytesOut.write(item.getData());
		}

		byte[] result = bytesOut.toByteArray();
		bytesOut.close();

		return result;
	}

	/**
	 * With the no-argument constructor the capacity is Integer.MAX_VALUE, so in practice this
	 * stays false.
	 */
	public boolean isFull() {
		if (this.remainingCapacity() == 0)
			return true;
		else
			return false;
	}
}

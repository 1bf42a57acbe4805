/*
 * Reads a local file on its own thread and passes it to listeners in chunks of bufferSize. open
 * checks the file exists, sends opened, its length and a fixed mp3 format, then starts the thread.
 * A missing file reports error -1 and starts no thread. close only sets a flag and notifies, so
 * the reader stops at its next loop check.
 */
package com.iflytek.stream.player.streamplayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LocalFileDataSource extends BaseDataSource implements Runnable {
	private File mFile;
	private boolean mIsClosed = false;
	private Thread mReadDataThread;
	private int mBufLen;
	
	@Override
	public void open(String path, int bufferSize, boolean useFragementDownload) throws IOException {
		mFile = new File(path);
		if (mFile.exists()) {
			mIsClosed = false;
			mBufLen = bufferSize;
			notifyDataSourceOpend();
			long contentLength = mFile.length();
			notifyDataSourceLength(contentLength);
			String format = "mp3";
			notifyFormat(format);
			
			mReadDataThread = new Thread(this);
			mReadDataThread.start();
		} else {
			notifyDataSourceError(-1);
		}
	}

	@Override
	public void close() throws IOException {
		mIsClosed = true;
		notifyDataSourceClosed();
	}



	@Override
	public void run() {
		boolean isError = false;
		// If the file cannot be opened here, isError skips the loop and error -1 is reported after
		// it.
		byte[] buf = new byte[mBufLen];
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(mFile));
		} catch (FileNotFoundException e1) {
			isError = true;
		}
		while (!mIsClosed && !isError) {
			try {
				int len = is.read(buf);
				if (len == -1) {
					notifyDataSourceEnd();
					break;
				}
				// The flag is checked again after the blocking read, so a chunk that arrives
				// during close is dropped rather than delivered.
				if (!mIsClosed) {
					notifyStreamData(buf, len);
				}
			} catch (IOException e) {
				isError = true;
				break;
			}
		}
		// The stream is closed after an error, a normal end or close alike.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e1) {
			
			}
		}
		if (isError) {
			notifyDataSourceError(-1);
		}
	}

}

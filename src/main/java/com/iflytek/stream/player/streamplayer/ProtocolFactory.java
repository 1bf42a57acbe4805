/*
 * Maps a URI to a new data source. parseProtocolByUrl picks a protocol name from the URI prefix.
 * getProtocol then asks the first registered item whose names match for a fresh source, returning
 * null if none match. Two items are registered: http and https for HTTP sources, and file for
 * local files.
 */
package com.iflytek.stream.player.streamplayer;

public class ProtocolFactory {
	private static ProtocolFactory mInstance = null;
	
	private ProtocolItem[] mProtocolArray;
	
	private ProtocolFactory() {
		mProtocolArray = new ProtocolItem[2];
		mProtocolArray[0] = new ProtocolItem(new String[]{"http", "https"}, new HttpDataSourceGenerator());
		mProtocolArray[1] = new ProtocolItem(new String[]{"file"}, new LocalFileDataSourceGenerator());
		
	}
	
	public static ProtocolFactory getInstance() {
		if (mInstance == null) {
			mInstance = new ProtocolFactory();
		}
		return mInstance;
	}
	
	public BaseDataSource getProtocol(String uri) {
		BaseDataSource dataSource = null;
		String protocol = parseProtocolByUrl(uri);
		if (protocol != null) {
			for (ProtocolItem protocolItem : mProtocolArray) {
				if (protocolItem.isCompatible(protocol)) {
					dataSource = protocolItem.getGenerator().newDataSource();
					break;
				}
			}
		}
		return dataSource;
	}
	
	public String parseProtocolByUrl(String uri) {
		String protocol = null;
		if (uri == null) {
			return protocol;
		}
		String temUri = uri.toLowerCase();
		if (temUri.startsWith("http")) {
			protocol = "http";
		} else if (temUri.startsWith("rtsp")) {
			protocol = "rtsp";
		} else if (temUri.startsWith("socket")) {
			protocol = "socket";
		} else if (temUri.startsWith("/sdcard") || temUri.startsWith("file") || temUri.startsWith("/mnt/sdcard")) {
			protocol = "file";
		} else {
			protocol = "file";
		}
		return protocol;
	}
	
	private static class ProtocolItem {
		public String[] mName;
		public BaseProtocolGenerator mGenerator;
		
		public ProtocolItem(String[] name, BaseProtocolGenerator generator) {
			mName = name;
			mGenerator = generator;
		}
		
		public boolean isCompatible(String name) {
			boolean ret = false;
			if (name != null && mName != null) {
				for (int i = 0; i < mName.length; i++){
					if (mName[i].equalsIgnoreCase(name)) {
						ret = true;
						break;
					}
				}
			}
			return ret;
		}
		
		public BaseProtocolGenerator getGenerator() {
			return mGenerator;
		}
	}
}

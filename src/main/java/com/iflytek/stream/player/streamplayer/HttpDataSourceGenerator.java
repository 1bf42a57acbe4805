/*
 * Gives each protocol lookup a new HttpDataSource instance.
 */
package com.iflytek.stream.player.streamplayer;

public class HttpDataSourceGenerator extends BaseProtocolGenerator {

	public BaseDataSource newDataSource() {
		return new HttpDataSource();
	}

}

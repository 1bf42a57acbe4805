/*
 * Gives each protocol lookup a new LocalFileDataSource instance.
 */
package com.iflytek.stream.player.streamplayer;

public class LocalFileDataSourceGenerator extends BaseProtocolGenerator {

	@Override
	public BaseDataSource newDataSource() {
		return new LocalFileDataSource();
	}

}

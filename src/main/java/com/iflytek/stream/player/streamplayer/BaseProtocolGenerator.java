/*
 * Factory contract that returns a data source from newDataSource.
 */
package com.iflytek.stream.player.streamplayer;

public abstract class BaseProtocolGenerator {

	public abstract BaseDataSource newDataSource();

}

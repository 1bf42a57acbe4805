/*
 * Keys that match an item's getPlayerID to a player through isCompatible.
 */
package com.iflytek.stream.player;

public enum PlayerType {
	TypeTTS,
	TypeNetMusic,
	TypeLocalMusic,
	TypeResMusic, // 属于resources文件下的资源文件
	TypePCM,
	TypeAssets
}

package com.iflytek.stream.player;

/**
 * 具体播放器接口。<br>
 * 该接口创建扩展的接口函数，用于各种特殊的播放器的实现。如果需要扩展特殊的播放器的实现，可以自己继承。
 */
public abstract class ConcretePlayer extends BasePlayer {

}

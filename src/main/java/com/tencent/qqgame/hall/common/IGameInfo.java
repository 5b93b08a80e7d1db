package com.tencent.qqgame.hall.common;

/**
 * 提供游戏的级别名字和公共信息
 */
public interface IGameInfo
{
	/** 得到平台 级别的名字 */
	public String getLevelName(int levelValue);

	/** 得到公共信息 */
	public byte[] getGameCommonInfo(byte[] owner);

}

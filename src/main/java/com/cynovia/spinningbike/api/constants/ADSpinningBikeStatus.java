package com.cynovia.spinningbike.api.constants;

/**
 * 设备当前状态
 */
public class ADSpinningBikeStatus {
	/** 停止 */
	public static final int Stop = 0x00;

	/** 启动 */
	public static final int Start = 0x01;

	/** 暂停 */
	public static final int Pause = 0x02;
}

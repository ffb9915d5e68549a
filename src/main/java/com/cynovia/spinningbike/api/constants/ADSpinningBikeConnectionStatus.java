package com.cynovia.spinningbike.api.constants;

/**
 * 链接状态
 * 
 */
public class ADSpinningBikeConnectionStatus {

	/** 未打开 */
	public static final int NotOpen = 0x00;

	/** 打开中 */
	public static final int Opening = 0x01;

	/** 已打开 */
	public static final int Open = 0x02;

	/** 已关闭 */
	public static final int Closed = 0x03;

	/** 错误 */
	public static final int Error = 0x04;

	/** 编号错误 */
	public static final int IdError = 0x05;
}

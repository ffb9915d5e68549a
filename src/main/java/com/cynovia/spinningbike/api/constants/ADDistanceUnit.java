/*
 * Integer codes for distance units: zero for kilometres, one for miles.
 */
package com.cynovia.spinningbike.api.constants;

public class ADDistanceUnit {
	/** 公里(Km) */
	public static final int Km = 0x00;

	/** 英里(Mile) */
	public static final int Ml = 0x01;
}

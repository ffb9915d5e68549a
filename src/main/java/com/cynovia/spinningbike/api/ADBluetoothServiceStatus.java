/*
 * Integer status codes that broadcastStatus sends as the STATUS extra.
 */
package com.cynovia.spinningbike.api;

class ADBluetoothServiceStatus {
	public static final int NotOpen =0;
	public static final int Opening =1;
	public static final int Open =2;
	public static final int Closed =3;
	public static final int Error =4;
	public static final int Pending =5;

}

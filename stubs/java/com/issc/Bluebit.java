/*
 * Stand-in for the ISSC BLE library's Bluebit constants (the library is not served): the UUIDs of
 * the transparent-data service that the app uses.
 */
package com.issc;

import java.util.UUID;

public class Bluebit {
	public static final UUID SERVICE_ISSC_PROPRIETARY = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
	public static final UUID CHR_ISSC_TRANS_TX = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
	public static final UUID CHR_ISSC_TRANS_RX = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
	public static final UUID DES_CLIENT_CHR_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}

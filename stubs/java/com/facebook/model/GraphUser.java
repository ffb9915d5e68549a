/*
 * Stand-in for the Facebook SDK's graph user (the SDK is not served): its fields by name.
 */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
	Map<String, Object> asMap();
}

/*
 * Stand-in for the Facebook SDK's graph response (the SDK is not served).
 */
package com.facebook;

public class Response {
}

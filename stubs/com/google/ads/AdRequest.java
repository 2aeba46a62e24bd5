// Stand-in for the ad SDK's AdRequest (com.google.ads): a request that is never sent anywhere.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}

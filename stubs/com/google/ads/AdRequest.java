/*
 * Stand-in for the old ad SDK, which no registry serves: a request for one ad.
 */
package com.google.ads;

public class AdRequest
{
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/** Why no ad came. */
	public enum ErrorCode
	{
		/**
		 * The SDK's enum has more codes than this one.
		 */
		NETWORK_ERROR
	}

	/** Test devices matter only to an ad network, and none is reachable. */
	public void addTestDevice(String device)
	{
	}
}

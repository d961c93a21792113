/*
 * Stand-in for the old licensing library's callback interface, which no registry serves. Only the
 * members this app names. The app's own check, AnimifyDefender, decides which method it calls.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	public void allow();

	public void dontAllow();

	/**
	 * Its enum has no constants, unlike the library's.
	 */
	public void applicationError(ApplicationErrorCode errorCode);

	/** Why a check could not be made; the app names no particular one. */
	public enum ApplicationErrorCode
	{
	}
}

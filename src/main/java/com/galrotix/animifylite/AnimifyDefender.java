package com.galrotix.animifylite;

import android.content.Context;

import com.android.vending.licensing.LicenseCheckerCallback;

/**
 * checkAccess() calls allow() right away on the caller's thread. After finalize() it does nothing.
 */
public class AnimifyDefender
{
	LicenseCheckerCallback mCallerCallback;
	
	public AnimifyDefender(Context myContext, LicenseCheckerCallback callerCallback)
	{
		mCallerCallback = callerCallback;
	}

	protected void checkAccess()
	{
		if(null != mCallerCallback)
		{
			mCallerCallback.allow();
		}
	}
	
	@Override
	protected void finalize()
	{
		mCallerCallback = null;
	}
}

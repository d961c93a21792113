/*
 * Hands every broadcast it receives, whatever its action, to AnimifyService.synchronize with true
 * as the second argument.
 */
package com.galrotix.animifylite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the service again once the phone has booted, if it is enabled, with the booting flag.
 */
public class AnimifyBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AnimifyService.synchronize(context, true);
	}
}

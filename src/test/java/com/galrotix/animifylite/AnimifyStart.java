/*
 * Prints, rather than asserts, what the launcher activity shows: its title and a walk of its
 * content view. The launcher class is looked up by name from the manifest's launch intent, so the
 * test works whichever activity that is.
 */
package com.galrotix.animifylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as its Android host does it: the launcher activity from the manifest, then what
 * its screen shows. Left out of the test run; run it with mvn -q test -Dtest=AnimifyStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimifyStart
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Title: " + activity.getTitle());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view)
	{
		// Checked before ViewGroup because a ListView is one. Its rows are printed from the
		// adapter, which holds every item and not only the laid-out ones.
		if (view instanceof ListView)
		{
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			{
				System.out.println("Row " + i + ": " + list.getAdapter().getItem(i));
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
		else if (view instanceof CompoundButton)
		{
			CompoundButton toggle = (CompoundButton) view;
			System.out.println("Toggle: " + toggle.getText() + (toggle.isClickable() ? "" : " (not clickable)"));
		}
		else if (view instanceof TextView)
		{
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
	}
}

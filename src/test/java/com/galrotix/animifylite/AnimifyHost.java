/*
 * Base class for the app's Robolectric tests. Before each test it sets up fake media players and
 * records their shadows. Its helpers open the main screen as the launcher does, tap list rows and
 * open the animation picker. They also read the latest dialog, the next started activity and the
 * service's shared preferences file.
 */
package com.galrotix.animifylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host parts Robolectric lacks (media info), and the app's start, shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AnimifyHost
{
	protected Application app;
	protected final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void giveMediaInfo()
	{
		app = RuntimeEnvironment.getApplication();
		// Every media source reports a 60 000 ms duration and no preparation delay, so the app's
		// players can be prepared and can run to their end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Shadows are kept in creation order, so players.get(0) is the first player made during
		// the test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The raw resources of the sounds that were started. */
	protected List<Integer> played()
	{
		// Players that have finished, stopped or been released are not counted.
		List<Integer> started = new ArrayList<Integer>();
		for (ShadowMediaPlayer player : players)
		{
			if (player.getState() == ShadowMediaPlayer.State.STARTED)
			{
				started.add(player.getSourceResId());
			}
		}
		return started;
	}

	protected SharedPreferences prefs()
	{
		return app.getSharedPreferences(AnimifyService.CON_PREFS_FILE, 0);
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The launcher activity, started as Android starts it. */
	protected AnimifyContents mainScreen()
	{
		// The intent comes from the manifest's launcher entry, so changing the launcher activity
		// changes what these tests open.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		AnimifyContents main = Robolectric.buildActivity(AnimifyContents.class, launch).setup().get();
		idle();
		return main;
	}

	protected static void tapRow(AnimifyContents main, int row)
	{
		ListView list = (ListView) main.findViewById(R.id.list);
		// Builds the row's view from the adapter and fires the list's item-click handling, with
		// the row as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** The animation picker that a tap on an unlocked row of the main screen opens. */
	protected AnimifyAnimPicker picker(int row)
	{
		AnimifyContents main = mainScreen();
		tapRow(main, row);
		// Needs an unlocked row, because the picker is built from the intent that the tap made the
		// main activity start.
		return Robolectric.buildActivity(AnimifyAnimPicker.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	protected Intent nextActivity()
	{
		return shadowOf(app).getNextStartedActivity();
	}
}

/*
 * Checks the main screen through the helpers of AnimifyHost: the rows and which of them are
 * locked, and the service and notification toggles. For the toggles it checks the preferences they
 * write and the service starts and stops they cause. It also checks the confirmation for clearing
 * settings and where a row tap leads. Services are seen through the application shadow's queues of
 * started and stopped services, and each read takes one entry from a queue.
 */
package com.galrotix.animifylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AnimifyHost
{
	private Notification startedServiceNotification()
	{
		// Creates a fresh service instance and returns the notification it passed to
		// startForeground, or null when it did not put itself in the foreground.
		return shadowOf(Robolectric.buildService(AnimifyService.class).create().get()).getLastForegroundNotification();
	}

	private String nextServiceStopped()
	{
		return shadowOf(app).getNextStoppedService().getComponent().getClassName();
	}

	@Test
	public void openShowsHelloAndTheEventsWithTheLockedOnesMarked()
	{
		AnimifyContents main = mainScreen();
		assertEquals(main.getString(R.string.hello), ((TextView) main.findViewById(R.id.maintextview)).getText().toString());
		assertTrue(main.findViewById(R.id.servicetogglebutton).isClickable());
		ListView list = (ListView) main.findViewById(R.id.list);
		// A height above zero shows the list was laid out with room on screen.
		assertTrue(list.getHeight() > 0);
		ListAdapter rows = list.getAdapter();
		assertEquals(44, rows.getCount());
		assertEquals("SMS Received (all unspecified contacts)", rows.getItem(1));
		List<Integer> locked = new ArrayList<Integer>();
		for (int i = 0; i < rows.getCount(); i++)
		{
			if (rows.getItem(i).toString().endsWith(" - UPGRADE"))
			{
				locked.add(i);
			}
		}
		// Tests below rely on rows 0 and 7 being locked and row 9 unlocked.
		assertEquals(Arrays.asList(0, 2, 4, 6, 7, 17, 18), locked);
	}

	@Test
	public void serviceToggleSavesTheChoiceAndStartsOrStopsTheService()
	{
		AnimifyContents main = mainScreen();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.servicetogglebutton);
		toggle.performClick();
		idle();
		assertTrue(toggle.isChecked());
		assertTrue(prefs().getBoolean(AnimifyService.CON_PREFS_ENABLED, false));
		// Turning the toggle on saves the enabled flag and starts the service.
		assertEquals(AnimifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		shadowOf(app).clearStartedServices();
		toggle.performClick();
		idle();
		assertFalse(toggle.isChecked());
		assertFalse(prefs().getBoolean(AnimifyService.CON_PREFS_ENABLED, true));
		// Turning it off starts nothing and stops the service.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(AnimifyService.class.getName(), nextServiceStopped());
	}

	@Test
	public void notificationToggleSavesTheChoiceAndRestartsTheServiceWithOrWithoutTheNotification()
	{
		prefs().edit().putBoolean(AnimifyService.CON_PREFS_ENABLED, true).commit();
		AnimifyContents main = mainScreen();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.shownotificationtoggle);
		// The notification toggle is on when no choice has been saved.
		assertTrue(toggle.isChecked());
		assertEquals("Animify Lite Enabled", startedServiceNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		shadowOf(app).clearStartedServices();
		toggle.performClick();
		assertFalse(prefs().getBoolean(AnimifyService.CON_VISIBLE_NOTIFICATION_ENABLED, true));
		// The change stops the service and starts it again. The new instance then no longer goes
		// to the foreground with a notification.
		assertEquals(AnimifyService.class.getName(), nextServiceStopped());
		assertNotNull(shadowOf(app).getNextStartedService());
		assertNull(startedServiceNotification());
	}

	@Test
	public void clearAsksFirstThenForgetsEverySettingStopsTheServiceAndResetsTheToggles()
	{
		prefs().edit().putBoolean(AnimifyService.CON_PREFS_ENABLED, true)
			.putBoolean(AnimifyService.CON_VISIBLE_NOTIFICATION_ENABLED, false)
			.putInt(AnimifyService.CON_PREFS_ANIM_INDEX + "power_connected", 2).commit();
		AnimifyContents main = mainScreen();
		ToggleButton service = (ToggleButton) main.findViewById(R.id.servicetogglebutton);
		ToggleButton notification = (ToggleButton) main.findViewById(R.id.shownotificationtoggle);
		assertTrue(service.isChecked());

		main.findViewById(R.id.clear).performClick();
		// Cancelling keeps all three saved values and leaves the toggle on.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, prefs().getAll().size());
		assertTrue(service.isChecked());

		shadowOf(app).clearStartedServices();
		main.findViewById(R.id.clear).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(AnimifyService.class.getName(), nextServiceStopped());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(service.isChecked());
		// With the preferences empty, the service toggle goes off and the notification toggle goes
		// back to its default, on.
		assertTrue(notification.isChecked());
	}

	@Test
	public void tappingAnUnlockedRowOpensThePickerForItsEventAndALockedRowShowsTheUpgradeDialog()
	{
		AnimifyContents main = mainScreen();
		tapRow(main, 7);
		assertTrue(dialog().isShowing());
		// A locked row shows a dialog and starts no activity.
		assertNull(nextActivity());

		tapRow(main, 9);
		Intent picker = nextActivity();
		assertEquals(AnimifyAnimPicker.class.getName(), picker.getComponent().getClassName());
		// Row 9 passes the power-connected event key to the picker as an extra.
		assertEquals(AnimifyContents.POWER_CONNECTED, picker.getStringExtra(AnimifyContents.contentLaunchKey));
	}

	@Test
	public void upgradeDialogOpensTheMarketPageOrCancels()
	{
		AnimifyContents main = mainScreen();
		tapRow(main, 0);
		AlertDialog upgrade = dialog();
		upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancelling closes the dialog without starting an activity.
		assertFalse(upgrade.isShowing());
		assertNull(nextActivity());

		tapRow(main, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = nextActivity();
		// Upgrading starts a view intent on the store page.
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/details?id=com.galrotix.animify", market.getDataString());
	}
}

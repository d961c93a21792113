/*
 * Checks AnimifyService from broadcast to popup. Once created, the service turns each system
 * broadcast into an event name and, while enabled, starts one popup activity whose intent carries
 * that name under contentLaunchKey. eventOf sends a broadcast, runs the main looper and reads back
 * the one activity started, so most tests are tables of broadcasts and expected names. A fake
 * contacts provider lets an SMS match a contact, whose own settings then win over the general SMS
 * ones. The static getAnimationIntent and getCurrentSound are checked against full tables of saved
 * animation and sound indexes.
 */
package com.galrotix.animifylite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServiceTest extends AnimifyHost
{
	/** The phone's contacts, as the host would give them: one contact, lookup key "friend". */
	public static class Contacts extends ContentProvider
	{
		public boolean onCreate()
		{
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// One LOOKUP_KEY column. The row "friend" is added only when the number at the end of
			// the URI is 5551234, so any other sender finds no contact.
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.LOOKUP_KEY});
			if (uri.getLastPathSegment().equals("5551234"))
			{
				cursor.addRow(new Object[] {"friend"});
			}
			return cursor;
		}

		public String getType(Uri uri)
		{
			return null;
		}

		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	private void runService(boolean enabled)
	{
		// The provider is registered under the contacts authority before the service exists, so a
		// lookup the service makes for an SMS reaches it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The enabled flag is committed before the service is created.
		prefs().edit().putBoolean(AnimifyService.CON_PREFS_ENABLED, enabled).commit();
		Robolectric.buildService(AnimifyService.class).create();
	}

	/** Sends the broadcast and tells which event's popup it started, or null when nothing played. */
	private String eventOf(Intent broadcast)
	{
		app.sendBroadcast(broadcast);
		idle();
		// nextActivity() gives null when nothing was started, and that null becomes the result.
		Intent popup = nextActivity();
		// At most one popup per broadcast: a second started activity fails the test.
		assertNull(nextActivity());
		return popup == null ? null : popup.getStringExtra(AnimifyContents.contentLaunchKey);
	}

	private String eventOfState(String action, Serializable state)
	{
		Intent intent = new Intent(action);
		// A null state leaves the extra out entirely, so the receiver's handling of a missing
		// extra is what gets tested.
		if (state != null)
		{
			intent.putExtra("state", state);
		}
		return eventOf(intent);
	}

	/** An SMS-DELIVER PDU from a national number, with no text. */
	private static Intent sms(String number)
	{
		// Digits go in pairs, so an odd-length number is padded with F, while the length field
		// counts only the real digits. For 5551234 that is 7 digits, length 07, padded to
		// 5551234F.
		String digits = number.length() % 2 == 0 ? number : number + "F";
		StringBuilder hex = new StringBuilder(String.format("0004%02X81", number.length()));
		for (int i = 0; i < digits.length(); i += 2)
		{
			// Each pair is written swapped, so 55 51 23 4F become 55 15 32 F4.
			hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
		}
		hex.append("00001120304050600000");
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++)
		{
			// Two hex characters make one byte; values above 127 wrap when cast, so F4 (244) is
			// stored as -12.
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// The PDU goes in as the only element of the pdus array.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (Serializable) new Object[] {pdu});
	}

	@Test
	public void whileEnabledEachBroadcastStartsItsEventsPopupForTheSavedAnimation()
	{
		// Only screen_on gets an animation (index 16), so its popup is checked separately after
		// the table.
		prefs().edit().putInt(AnimifyService.CON_PREFS_ANIM_INDEX + "screen_on", 16).commit();
		runService(true);
		// Media intents carry a file URI and package intents a package URI, as those broadcasts do
		// on a device. Headset and airplane intents carry a state that picks one of their two
		// events.
		Intent[] broadcasts = {
			new Intent(Intent.ACTION_SCREEN_OFF), new Intent(Intent.ACTION_BATTERY_LOW), new Intent(Intent.ACTION_BATTERY_OKAY),
			new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1), new Intent(Intent.ACTION_POWER_CONNECTED),
			new Intent(Intent.ACTION_POWER_DISCONNECTED), new Intent(Intent.ACTION_SHUTDOWN),
			new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")), new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")),
			new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:a.b")),
			new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:a.b")), new Intent(Intent.ACTION_PACKAGE_INSTALL, Uri.parse("package:a.b")),
			new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:a.b")), new Intent(Intent.ACTION_GTALK_SERVICE_CONNECTED),
			new Intent(Intent.ACTION_GTALK_SERVICE_DISCONNECTED), new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true),
			new Intent(Intent.ACTION_CAMERA_BUTTON), new Intent(Intent.ACTION_DEVICE_STORAGE_LOW), new Intent(Intent.ACTION_DEVICE_STORAGE_OK),
			new Intent(Intent.ACTION_DOCK_EVENT), new Intent(Intent.ACTION_MEDIA_BUTTON), new Intent(Intent.ACTION_UMS_CONNECTED),
			new Intent(Intent.ACTION_UMS_DISCONNECTED), new Intent(Intent.ACTION_USER_PRESENT)};
		String[] events = {
			AnimifyContents.SCREENOFF, AnimifyContents.BATTERY_LOW, AnimifyContents.BATTERY_OKAY, AnimifyContents.HEADSET_PLUG,
			AnimifyContents.POWER_CONNECTED, AnimifyContents.POWER_DISCONNECTED, AnimifyContents.SHUTDOWN, AnimifyContents.MEDIA_EJECT,
			AnimifyContents.MEDIA_MOUNTED, AnimifyContents.MEDIA_REMOVED, AnimifyContents.PACKAGE_ADDED, AnimifyContents.PACKAGE_REPLACED,
			AnimifyContents.PACKAGE_INSTALL, AnimifyContents.PACKAGE_REMOVED, AnimifyContents.GTALK_SERVICE_CONNECTED,
			AnimifyContents.GTALK_SERVICE_DISCONNECTED, AnimifyContents.AIRPLANE_MODE_CHANGED, AnimifyContents.CAMERA_BUTTON,
			AnimifyContents.DEVICE_STORAGE_LOW, AnimifyContents.DEVICE_STORAGE_OK, AnimifyContents.DOCK_EVENT,
			AnimifyContents.MEDIA_BUTTON, AnimifyContents.UMS_CONNECTED, AnimifyContents.UMS_DISCONNECTED, AnimifyContents.USER_PRESENT};
		for (int i = 0; i < broadcasts.length; i++)
		{
			// Names are compared in lower case, the form the popup intent carries.
			assertEquals(events[i].toLowerCase(), eventOf(broadcasts[i]));
		}
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		Intent popup = nextActivity();
		// Index 16 opens the GIF popup with R.drawable.beamup, entry 16 of the animation table
		// checked further down.
		assertEquals(AnimifyGifPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals(R.drawable.beamup, popup.getIntExtra(AnimifyService.contentResourceKey, 0));
	}

	@Test
	public void nothingPlaysWhileTheServiceIsDisabled()
	{
		runService(false);
		// Neither a screen-on nor an SMS from the known contact starts a popup, and no sound is
		// played.
		assertNull(eventOf(new Intent(Intent.ACTION_SCREEN_ON)));
		assertNull(eventOf(sms("5551234")));
		assertEquals(Collections.emptyList(), played());
	}

	@Test
	public void headsetAndAirplaneEventsFollowTheirState()
	{
		runService(true);
		// State 0 and a missing state both give the removed event; only 1 gives plugged in.
		assertEquals("headphone_change_(removed)", eventOfState(Intent.ACTION_HEADSET_PLUG, 0));
		assertEquals("headphone_change_(removed)", eventOfState(Intent.ACTION_HEADSET_PLUG, null));
		assertEquals("headphone_change_(plugged_in)", eventOfState(Intent.ACTION_HEADSET_PLUG, 1));
		// Airplane mode reads as on only for true; false and a missing state both give off.
		assertEquals("airplane_mode_off", eventOfState(Intent.ACTION_AIRPLANE_MODE_CHANGED, false));
		assertEquals("airplane_mode_off", eventOfState(Intent.ACTION_AIRPLANE_MODE_CHANGED, null));
		assertEquals("airplane_mode_on", eventOfState(Intent.ACTION_AIRPLANE_MODE_CHANGED, true));
	}

	@Test
	public void configurationChangesPlayTheirEvents()
	{
		runService(true);
		String[][] changes = {
			{"+land", AnimifyContents.ORIENTATIONCHANGE},
			{"+qwerty", AnimifyContents.KEYBOARDATTACHED},
			{"+nokeys", AnimifyContents.KEYBOARDDETTACHED},
			{"+long", AnimifyContents.SCREENLAYOUT_LONG},
			{"+notlong", AnimifyContents.SCREENLAYOUT_NOT_LONG},
			{"+xlarge", AnimifyContents.SCREENLAYOUT_XLARGE},
			{"+large", AnimifyContents.SCREENLAYOUT_LARGE},
			{"+normal", AnimifyContents.SCREENLAYOUT_NORMAL},
			{"+small", AnimifyContents.SCREENLAYOUT_SMALL}};
		for (String[] change : changes)
		{
			// A leading + adds to the current qualifiers, so each row keeps the earlier rows'
			// changes and alters one more field. The expected event names that field, so the row
			// order matters.
			RuntimeEnvironment.setQualifiers(change[0]);
			assertEquals(change[0], change[1].toLowerCase(), eventOf(new Intent(Intent.ACTION_CONFIGURATION_CHANGED)));
		}
		// A keyboard that is no longer hidden has slid out; one that is hidden has slid in.
		String[] slid = {"Keyboard_Change_(Slid_out)", "Keyboard_Change_(Slid_in)"};
		for (int hidden : new int[] {Configuration.HARDKEYBOARDHIDDEN_NO, Configuration.HARDKEYBOARDHIDDEN_YES})
		{
			// A copy of the current configuration, so only hardKeyboardHidden changes.
			Configuration config = new Configuration(app.getResources().getConfiguration());
			config.hardKeyboardHidden = hidden;
			app.getResources().updateConfiguration(config, null);
			// HARDKEYBOARDHIDDEN_NO is 1 and HARDKEYBOARDHIDDEN_YES is 2, so hidden - 1 picks slid
			// out for NO and slid in for YES.
			assertEquals(slid[hidden - 1].toLowerCase(), eventOf(new Intent(Intent.ACTION_CONFIGURATION_CHANGED)));
		}
	}

	@Test
	public void smsPlaysTheSendersOwnConfigurationOrElseTheGeneralOne()
	{
		runService(true);
		String general = AnimifyContents.SMS_RECEIVED.toLowerCase();
		// The contact's key is the specific prefix plus the lookup key the fake provider returns,
		// in lower case.
		String friend = (AnimifyContents.SMS_RECEIVED_SPECIFIC + ".friend").toLowerCase();
		// Before any per-contact setting, both an unknown number and the known contact get the
		// general event.
		assertEquals(general, eventOf(sms("5550000")));
		assertEquals(general, eventOf(sms("5551234")));

		// A saved sound for the contact is enough to switch to the contact's event.
		prefs().edit().putInt(AnimifyService.CON_PREFS_SOUND_INDEX + friend, 2).commit();
		assertEquals(friend, eventOf(sms("5551234")));
		// With the sound removed, a saved animation alone also keeps the contact's event, while an
		// unknown number still gets the general one.
		prefs().edit().remove(AnimifyService.CON_PREFS_SOUND_INDEX + friend).putInt(AnimifyService.CON_PREFS_ANIM_INDEX + friend, 2).commit();
		assertEquals(friend, eventOf(sms("5551234")));
		assertEquals(general, eventOf(sms("5550000")));
	}

	@Test
	public void afterBootAnEnabledServiceStartsAgainAndPlaysTheBootSound()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// With no enabled flag saved, boot starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		prefs().edit().putBoolean(AnimifyService.CON_PREFS_ENABLED, true)
			.putInt(AnimifyService.CON_PREFS_SOUND_INDEX + "boot_completed", 25).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent start = shadowOf(app).getNextStartedService();
		// The restart intent marks the boot with the string "true", not a boolean extra.
		assertEquals("true", start.getStringExtra(AnimifyService.BOOTING));
		// Running that intent through onStartCommand (flags 0, start id 1) is what plays the boot
		// sound.
		Robolectric.buildService(AnimifyService.class, start).create().startCommand(0, 1);
		assertEquals(Arrays.asList(R.raw.tos_transporterpad_01), played());
	}

	@Test
	public void aSavedAnimationIndexOpensItsPopupWithItsResource()
	{
		// Indexes 0, 1 and 6 carry no int resource. Index 1 is the user's own GIF, passed as the
		// saved URI. Index 6 is the frame animation, whose resource extra is an int array, so
		// getIntExtra falls back to 0.
		int[] gifs = {0, 0, R.drawable.devastator, R.drawable.bumblebee, R.drawable.optimus, R.drawable.wheeljack, 0,
			R.drawable.blackout, R.drawable.movietransform, R.drawable.movieravage, R.drawable.bwing, R.drawable.boba,
			R.drawable.r2dance, R.drawable.r2d2, R.drawable.swsaber, R.drawable.swlukesaber, R.drawable.beamup,
			R.drawable.enterprise, R.drawable.starfleetlogo, R.drawable.hermione, R.drawable.harrypotter, R.drawable.harrypotterlogo};
		// The user URI is saved once, yet only index 1 passes it on.
		prefs().edit().putString(AnimifyService.PREFS_USER_ANIM_URI_SELECTED + "dock_event", "content://gif/1").commit();
		for (int index = 0; index < gifs.length; index++)
		{
			prefs().edit().putInt(AnimifyService.CON_PREFS_ANIM_INDEX + "dock_event", index).commit();
			Intent popup = AnimifyService.getAnimationIntent("dock_event", app);
			// Only index 6 opens the frame popup; every other index, 0 included, opens the GIF
			// popup.
			assertEquals((index == 6 ? AnimifyPopup.class : AnimifyGifPopup.class).getName(), popup.getComponent().getClassName());
			assertEquals("index " + index, gifs[index], popup.getIntExtra(AnimifyService.contentResourceKey, 0));
			assertEquals(index == 1 ? "content://gif/1" : null, popup.getStringExtra(AnimifyService.contentUriKey));
		}
		int[] frames = {R.drawable.botanim2, R.drawable.botanim3, R.drawable.botanim4, R.drawable.botanim5, R.drawable.botanim6, R.drawable.botanim7};
		prefs().edit().putInt(AnimifyService.CON_PREFS_ANIM_INDEX + "dock_event", 6).commit();
		// Index 6 sends its six frame drawables as an int array, in the order listed.
		assertArrayEquals(frames, AnimifyService.getAnimationIntent("dock_event", app).getIntArrayExtra(AnimifyService.contentResourceKey));
		// With the reverse flag set, the same frames come last to first.
		prefs().edit().putBoolean(AnimifyService.PREFS_REVERSE + "dock_event", true).commit();
		int[] reversed = AnimifyService.getAnimationIntent("dock_event", app).getIntArrayExtra(AnimifyService.contentResourceKey);
		for (int i = 0; i < frames.length; i++)
		{
			assertEquals(frames[frames.length - 1 - i], reversed[i]);
		}
	}

	@Test
	public void aSavedSoundIndexPicksItsRawSound()
	{
		// Indexes 0 and 1 give the NOTHINGSELECTED and USERFILESELECTED markers instead of a raw
		// sound. From 2 on, each index picks one R.raw resource: 2 is cartoontransform and 36 is
		// hp_incendio.
		int[] sounds = {AnimifyService.NOTHINGSELECTED, AnimifyService.USERFILESELECTED, R.raw.cartoontransform,
			R.raw.cartoonsceneswitch, R.raw.optimuscartoon, R.raw.movietransform1, R.raw.movietransform2, R.raw.optimusmovie,
			R.raw.lucianvoice, R.raw.swr2a, R.raw.swr2b, R.raw.swr2c, R.raw.swlazer, R.raw.swsaberdown, R.raw.swsaberup,
			R.raw.swyodatry, R.raw.sw_boba_as_you_wish, R.raw.sw_vader_bidding, R.raw.sw_vader_father, R.raw.chewy1,
			R.raw.chewy2, R.raw.tos_computer04, R.raw.tos_computer03, R.raw.tos_computer_working, R.raw.tos_turboliftdoor,
			R.raw.tos_transporterpad_01, R.raw.tos_redalert, R.raw.tos_spockillogical, R.raw.tos_spock_fascinating,
			R.raw.tos_kirkcaptainslogsupplemental, R.raw.tng_doorbell, R.raw.tng_picard_makeitso, R.raw.tng_picard_engage,
			R.raw.hp_expecto_patronum, R.raw.hp_crucio, R.raw.hp_accio_dittany, R.raw.hp_incendio, R.raw.hp_wizard_harry,
			R.raw.hp_obliviate, R.raw.os_droidalert};
		for (int index = 0; index < sounds.length; index++)
		{
			prefs().edit().putInt(AnimifyService.CON_PREFS_SOUND_INDEX + "dock_event", index).commit();
			// getCurrentSound takes the whole key, prefix plus event, and the preferences to read
			// it from.
			assertEquals("index " + index, sounds[index], AnimifyService.getCurrentSound(AnimifyService.CON_PREFS_SOUND_INDEX + "dock_event", prefs()));
		}
	}
}

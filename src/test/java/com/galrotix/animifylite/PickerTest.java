/*
 * Drives the animation picker and the sound picker that the main screen's row 9 opens. Each choice
 * is checked in the shared preferences under a key made of a setting's prefix and the event name.
 * The tests also check which choices are locked behind an upgrade dialog and what the play and
 * sound buttons start. Sounds are observed through the media-player shadows that AnimifyHost
 * records.
 */
package com.galrotix.animifylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The animation picker and the sound picker, opened from the main screen's "Power Connected" row. */
public class PickerTest extends AnimifyHost
{
	private static final int POWER_CONNECTED_ROW = 9;
	private static final String EVENT = "power_connected";

	/**
	 * Positions of the children whose text lacks the upgrade mark; every child must be a
	 * RadioButton.
	 */
	private static List<Integer> unlocked(RadioGroup group)
	{
		List<Integer> unlocked = new ArrayList<Integer>();
		for (int i = 0; i < group.getChildCount(); i++)
		{
			if (!((RadioButton) group.getChildAt(i)).getText().toString().endsWith(" - UPGRADE"))
			{
				unlocked.add(i);
			}
		}
		return unlocked;
	}

	private static String label(AnimifyAnimPicker picker, int id)
	{
		return ((TextView) picker.findViewById(id)).getText().toString();
	}

	/** Clicks the view and tells whether that showed a new upgrade dialog. */
	private static boolean showsUpgrade(View view)
	{
		// The latest dialog before the click, so that a dialog already open does not count as new.
		AlertDialog before = dialog();
		view.performClick();
		idle();
		// A new dialog counts only if it is showing and its positive button reads Upgrade.
		return dialog() != before && dialog().isShowing() && dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("Upgrade");
	}

	private AnimifySoundPicker soundPicker()
	{
		// Reaches the sound picker through the main screen and the animation picker, as a user
		// would.
		AnimifyAnimPicker picker = picker(POWER_CONNECTED_ROW);
		picker.findViewById(R.id.configuresound).performClick();
		return Robolectric.buildActivity(AnimifySoundPicker.class, shadowOf(picker).getNextStartedActivity()).setup().get();
	}

	@Test
	public void anUnlockedAnimationIsSavedAndCheckedOnReopenALockedOneOnlyShowsUpgrade()
	{
		RadioGroup group = (RadioGroup) picker(POWER_CONNECTED_ROW).findViewById(R.id.animradiobuttons);
		assertEquals(22, group.getChildCount());
		assertEquals(Arrays.asList(0, 2, 8, 10, 16, 19), unlocked(group));
		// Clicking an unlocked button saves its position at once.
		group.getChildAt(8).performClick();
		assertEquals(8, prefs().getInt(AnimifyService.CON_PREFS_ANIM_INDEX + EVENT, -1));
		assertTrue(showsUpgrade(group.getChildAt(1)));
		assertTrue(showsUpgrade(group.getChildAt(6)));
		// Locked choices leave the saved index at 8 and start no activity.
		assertEquals(8, prefs().getInt(AnimifyService.CON_PREFS_ANIM_INDEX + EVENT, -1));
		assertNull(nextActivity());

		RadioGroup reopened = (RadioGroup) picker(POWER_CONNECTED_ROW).findViewById(R.id.animradiobuttons);
		// A new picker reads the saved index and checks button 8.
		assertTrue(((RadioButton) reopened.getChildAt(8)).isChecked());
	}

	@Test
	public void positionDialogSavesTheTappedPlaceAndTheButtonShowsIt()
	{
		AnimifyAnimPicker picker = picker(POWER_CONNECTED_ROW);
		// With nothing saved, the place is Center.
		assertTrue(label(picker, R.id.configureposition).endsWith("(Center)"));
		picker.findViewById(R.id.configureposition).performClick();
		assertEquals(9, dialog().getListView().getAdapter().getCount());
		// Item 6, Lower Left, matches column 0 and row 2 in the numbering GifView.frameBounds
		// uses.
		shadowOf(dialog()).clickOnItem(6);
		idle();
		assertEquals(6, prefs().getInt(AnimifyService.PREFS_POSITION + EVENT, -1));
		assertTrue(label(picker, R.id.configureposition).endsWith("(Lower Left)"));
	}

	@Test
	public void reverseSpeedAndSizeAreLocked()
	{
		AnimifyAnimPicker picker = picker(POWER_CONNECTED_ROW);
		ToggleButton reverse = (ToggleButton) picker.findViewById(R.id.reversetoggle);
		assertTrue(showsUpgrade(reverse));
		assertFalse(reverse.isChecked());
		assertTrue(showsUpgrade(picker.findViewById(R.id.configurespeed)));
		assertTrue(showsUpgrade(picker.findViewById(R.id.configuresize)));
		assertTrue(label(picker, R.id.configurespeed).endsWith("(Upgrade)"));
		assertTrue(label(picker, R.id.configuresize).endsWith("(Upgrade)"));
		// Nothing at all is written while these options are locked.
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void playStartsTheSavedAnimationWhileTheServiceIsOff()
	{
		AnimifyAnimPicker picker = picker(POWER_CONNECTED_ROW);
		((RadioGroup) picker.findViewById(R.id.animradiobuttons)).getChildAt(2).performClick();
		// The service is off because nothing enabled it, yet play still starts the popup.
		assertFalse(prefs().getBoolean(AnimifyService.CON_PREFS_ENABLED, false));
		picker.findViewById(R.id.playanimation).performClick();
		Intent popup = nextActivity();
		assertEquals(AnimifyGifPopup.class.getName(), popup.getComponent().getClassName());
		// Animation 2 plays R.drawable.devastator, and the popup is told which event it plays for.
		assertEquals(R.drawable.devastator, popup.getIntExtra(AnimifyService.contentResourceKey, 0));
		assertEquals(EVENT, popup.getStringExtra(AnimifyContents.contentLaunchKey));
	}

	@Test
	public void soundButtonOpensTheSoundPickerForTheEventAndShowsTheChosenSound()
	{
		// Built straight from an intent carrying the event key, so the controller can pause and
		// resume this same picker.
		ActivityController<AnimifyAnimPicker> controller = Robolectric.buildActivity(AnimifyAnimPicker.class,
			new Intent().putExtra(AnimifyContents.contentLaunchKey, AnimifyContents.POWER_CONNECTED)).setup();
		AnimifyAnimPicker picker = controller.get();
		// With no sound chosen, the button ends in (none).
		assertTrue(label(picker, R.id.configuresound).endsWith("(none)"));
		picker.findViewById(R.id.configuresound).performClick();
		Intent intent = shadowOf(picker).getNextStartedActivity();
		assertEquals(EVENT, intent.getStringExtra(AnimifyContents.contentLaunchKey));
		AnimifySoundPicker sounds = Robolectric.buildActivity(AnimifySoundPicker.class, intent).setup().get();
		((RadioGroup) sounds.findViewById(R.id.radiobuttons)).getChildAt(25).performClick();
		// Pausing and resuming play the part of coming back from the sound picker, and the label
		// must show the new choice after that.
		controller.pause().resume();
		idle();
		assertTrue(label(picker, R.id.configuresound), label(picker, R.id.configuresound).endsWith("(tos_transporterpad_01.wav)"));
	}

	@Test
	public void anUnlockedSoundIsSavedAndPlayedALockedOneOnlyShowsUpgrade()
	{
		RadioGroup group = (RadioGroup) soundPicker().findViewById(R.id.radiobuttons);
		assertEquals(40, group.getChildCount());
		assertEquals(Arrays.asList(0, 2, 12, 25, 36), unlocked(group));
		group.getChildAt(12).performClick();
		assertEquals(12, prefs().getInt(AnimifyService.CON_PREFS_SOUND_INDEX + EVENT, -1));
		// Choosing a sound also plays it at once.
		assertEquals(Arrays.asList(R.raw.swlazer), played());
		assertTrue(showsUpgrade(group.getChildAt(1)));
		assertTrue(showsUpgrade(group.getChildAt(13)));
		assertEquals(12, prefs().getInt(AnimifyService.CON_PREFS_SOUND_INDEX + EVENT, -1));
		// Locked sounds neither change the saved index nor start another player.
		assertEquals(1, played().size());
		// A minute covers the 60 000 ms media length set in AnimifyHost, after which the first
		// player is expected to be in the END state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void volumeOverrideAndVolumeBarAreLocked()
	{
		AnimifySoundPicker sounds = soundPicker();
		ToggleButton override = (ToggleButton) sounds.findViewById(R.id.voloveridetoggle);
		assertTrue(showsUpgrade(override));
		assertFalse(override.isChecked());
		SeekBar bar = (SeekBar) sounds.findViewById(R.id.volumebar);
		AlertDialog before = dialog();
		// The listener is called directly, as if a drag had ended. A new dialog must appear, and
		// neither volume key may be written.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(dialog() != before && dialog().isShowing());
		assertFalse(prefs().contains(AnimifyService.CON_PREFS_VOLUME_ENABLED_KEY + EVENT));
		assertFalse(prefs().contains(AnimifyService.CON_PREFS_VOLUME_KEY + EVENT));
	}
}

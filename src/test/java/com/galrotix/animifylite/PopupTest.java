/*
 * Drives the two popup activities through saved preferences and checks what they show, which sound
 * they play and when they finish. Each setting is stored under its key plus one event name. Either
 * the picker's play button or AnimifyService.getAnimationIntent then supplies the intent that the
 * popup is built from. The GIF test moves the main looper's clock by hand. The frame and
 * no-animation tests poll the wall clock instead, because those popups finish on a real-time
 * timer.
 */
package com.galrotix.animifylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ant.liao.GifView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PopupTest extends AnimifyHost
{
	/**
	 * Every saved key gets this suffix, and the same name is passed to getAnimationIntent, so all
	 * settings here belong to one event.
	 */
	private static final String EVENT = "power_connected";

	private void save(String key, int value)
	{
		// commit() writes before it returns, so a popup built on the next line already sees the
		// value.
		prefs().edit().putInt(key + EVENT, value).commit();
	}

	/** Waits for a popup's real-time timer to finish it, and tells how long that took. */
	private static long millisUntilFinished(Activity popup) throws InterruptedException
	{
		long start = System.currentTimeMillis();
		// Polls every 20 ms and gives up after 10 s, so a popup that never finishes cannot hang
		// the run. A timeout still returns about 10000, which passes the callers' lower bounds, so
		// their isFinishing check is what catches it.
		while (!popup.isFinishing() && System.currentTimeMillis() - start < 10000)
		{
			Thread.sleep(20);
		}
		idle();
		return System.currentTimeMillis() - start;
	}

	@Test
	public void gifPopupFromPlayShowsTheGifOnceWithItsSoundThenFinishes()
	{
		// Sound index 2 is R.raw.cartoontransform in the sound table ServiceTest checks, the
		// single sound expected below.
		save(AnimifyService.CON_PREFS_SOUND_INDEX, 2);
		AnimifyAnimPicker picker = picker(9);
		((RadioGroup) picker.findViewById(R.id.animradiobuttons)).getChildAt(2).performClick();
		picker.findViewById(R.id.playanimation).performClick();
		// The play button only started an activity; building that intent here is what runs the
		// popup.
		Activity popup = Robolectric.buildActivity(AnimifyGifPopup.class, nextActivity()).setup().get();
		LinearLayout root = (LinearLayout) popup.findViewById(R.id.gif_layout_root);
		assertTrue(root.getChildAt(1) instanceof GifView);
		idle();
		assertTrue(root.getHeight() > 0);
		// The GIF takes the root's whole height, so the root's other child takes none.
		assertEquals(root.getHeight(), root.getChildAt(1).getHeight());
		assertEquals(Arrays.asList(R.raw.cartoontransform), played());

		// the placeholder GIF has 4 frames of 80 ms; starting the activity moves the clock a little
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// At 250 ms plus the start-up advance, the four 80 ms frames (320 ms) have not all played.
		// The next 70 ms passes 320, so one loop of the GIF ends the popup.
		assertFalse(popup.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
		assertTrue(popup.isFinishing());
		// Still one entry: the sound was not replayed when the GIF ended.
		assertEquals(1, played().size());
	}

	@Test
	public void androidTransformIsLockedButItsIntentOpensTheFramePopup() throws InterruptedException
	{
		AnimifyAnimPicker picker = picker(9);
		((RadioGroup) picker.findViewById(R.id.animradiobuttons)).getChildAt(6).performClick();
		idle();
		// Index 6 is locked: choosing it shows a dialog and saves no animation index for the
		// event.
		assertTrue(dialog().isShowing());
		assertFalse(prefs().contains(AnimifyService.CON_PREFS_ANIM_INDEX + EVENT));

		save(AnimifyService.CON_PREFS_ANIM_INDEX, 6);
		// Index 6 is the frame animation and sound index 36 is R.raw.hp_incendio; saving them
		// directly skips the picker's lock.
		save(AnimifyService.CON_PREFS_SOUND_INDEX, 36);
		Activity popup = Robolectric.buildActivity(AnimifyPopup.class, AnimifyService.getAnimationIntent(EVENT, app)).setup().get();
		idle();
		Dialog frames = ShadowDialog.getLatestDialog();
		assertTrue(frames.isShowing());
		AnimationDrawable animation = (AnimationDrawable) frames.findViewById(R.id.imageview).getBackground();
		assertEquals(6, animation.getNumberOfFrames());
		assertEquals(Arrays.asList(R.raw.hp_incendio), played());
		// Taking each of the six frames as 200 ms, less 100 ms of slack, the popup must stay open
		// at least 1100 ms.
		assertTrue(millisUntilFinished(popup) >= 6 * 200 - 100);
		assertTrue(popup.isFinishing());
	}

	@Test
	public void withoutAnimationThePopupPlaysTheSoundOnceNoAdCameAndFinishesLater() throws InterruptedException
	{
		// Only a sound is saved; this event has no animation index.
		save(AnimifyService.CON_PREFS_SOUND_INDEX, 2);
		Activity popup = Robolectric.buildActivity(AnimifyGifPopup.class, AnimifyService.getAnimationIntent(EVENT, app)).setup().get();
		idle();
		assertEquals(Arrays.asList(R.raw.cartoontransform), played());
		assertFalse(popup.isFinishing());
		// With nothing to animate, the popup must stay at least 3400 ms (3500 less 100 ms of
		// slack) before it finishes.
		assertTrue(millisUntilFinished(popup) >= 3500 - 100);
		assertTrue(popup.isFinishing());
	}

	@Test
	public void framePopupStandsOnTheThreeByThreeGridAndOffGridRightAndBottom()
	{
		int[] expected = {
			Gravity.LEFT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP, Gravity.RIGHT | Gravity.TOP,
			Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
			Gravity.LEFT | Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM,
			Gravity.RIGHT | Gravity.BOTTOM};
		save(AnimifyService.CON_PREFS_ANIM_INDEX, 6);
		// Positions 0 to 8 fill the grid row by row, so position 5 is row 1, column 2, which gives
		// RIGHT | CENTER_VERTICAL. Position 9 lies past the grid and is expected at RIGHT |
		// BOTTOM, like position 8.
		for (int position = 0; position < expected.length; position++)
		{
			save(AnimifyService.PREFS_POSITION, position);
			// A fresh popup is built for each position, and getLatestDialog then returns the
			// dialog that popup just showed.
			Robolectric.buildActivity(AnimifyPopup.class, AnimifyService.getAnimationIntent(EVENT, app)).setup();
			assertEquals("position " + position, expected[position], ShadowDialog.getLatestDialog().getWindow().getAttributes().gravity);
		}
	}
}

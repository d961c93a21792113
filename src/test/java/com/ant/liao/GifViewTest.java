/*
 * Runs GifView under Robolectric on a real drawable. The frame clock is driven by idling the main
 * looper for set durations, and placement is checked through frameBounds without drawing.
 */
package com.ant.liao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import com.galrotix.animifylite.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GifView on the placeholder GIF devastator: 64x64, 4 frames of 80 ms. */
@RunWith(RobolectricTestRunner.class)
public class GifViewTest
{
	private final GifView view = new GifView(RuntimeEnvironment.getApplication());
	private int started;
	private int completed;

	@Test
	public void speedAndLoopsSetHowLongItPlaysAndTheListenerHearsStartAndEndOnce()
	{
		view.setSpeed(2);
		view.setNumberLoops(2);
		view.setDrawingListener(new GifDrawingListener()
		{
			public void drawingStarted()
			{
				started++;
			}

			public void drawingCompleted()
			{
				completed++;
			}
		});
		view.setGifImage(R.drawable.devastator);
		assertEquals(1, started);
		// At speed 2 each frame waits 40 ms, and two passes of four frames end exactly at 320 ms,
		// so 319 ms is one millisecond short.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(319));
		assertEquals(0, completed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, completed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, started);
		assertEquals(1, completed);
	}

	@Test
	public void theScaledFrameStandsOnTheThreeByThreeGridAndOffGridRightAndBottom()
	{
		view.setShowDimension(0.5);
		view.setGifImage(R.drawable.devastator);
		// At scale 0.5 the frame is 32x32 in a 100x200 view, so the offsets are 0, 68 / 2 = 34 and
		// 68 across, and 0, 84 and 168 down. The tenth entry, position 9, is off the grid.
		int[][] corners = {{0, 0}, {34, 0}, {68, 0}, {0, 84}, {34, 84}, {68, 84}, {0, 168}, {34, 168}, {68, 168}, {68, 168}};
		for (int position = 0; position < corners.length; position++)
		{
			view.setPositionArea(position);
			int[] corner = corners[position];
			assertEquals(new Rect(corner[0], corner[1], corner[0] + 32, corner[1] + 32), view.frameBounds(100, 200));
		}
	}
}

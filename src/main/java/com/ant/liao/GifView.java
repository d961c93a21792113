/*
 * Turns a GIF resource into one Bitmap per frame via GifDecoder and steps through the frames with
 * a Runnable posted on a main-thread Handler. setGifImage resets the step count and pass, and
 * showCurrent invalidates the view and schedules the next step. nextFrame then either advances or,
 * after the last pass, tells the listener and stops posting. onDraw scales the current frame into
 * the rectangle that frameBounds computes.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource: each frame stays up for its delay divided by the speed, for the set number
 * of passes, drawn scaled and placed on a 3x3 grid of the view. The frame clock runs on a Handler;
 * onDraw only paints the current frame.
 */
public class GifView extends View
{
	/** Used for frames whose GIF delay is 0, so that playback never spins. */
	private static final int DEFAULT_DELAY = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap[] frames;
	private int[] delays;
	/**
	 * Steps taken within the current pass, from 0; frameIndex turns this into a file position.
	 */
	private int current;
	/**
	 * Completed passes, compared with numberLoops when the last frame's time is up.
	 */
	private int pass;
	private double speed = 1;
	private boolean reverse;
	private int numberLoops = 1;
	private double showDimension = 1;
	private int positionArea = 4;
	private GifDrawingListener listener;

	private final Runnable nextFrame = new Runnable()
	{
		public void run()
		{
			if (current == frames.length - 1)
			{
				pass++;
				// At least one pass always plays: with numberLoops 0 or 1, the first wrap already
				// ends playback.
				if (pass >= numberLoops)
				{
					if (listener != null)
					{
						listener.drawingCompleted();
					}
					return;
				}
				current = 0;
			}
			else
			{
				current++;
			}
			showCurrent();
		}
	};

	public GifView(Context context)
	{
		super(context);
	}

	public void setGifImage(int resId)
	{
		GifDecoder gif;
		try
		{
			gif = new GifDecoder(readAll(getResources().openRawResource(resId)));
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("unreadable GIF resource " + resId, e);
		}
		int count = gif.frames.size();
		frames = new Bitmap[count];
		delays = new int[count];
		for (int i = 0; i < count; i++)
		{
			frames[i] = Bitmap.createBitmap(gif.frames.get(i), gif.width, gif.height, Bitmap.Config.ARGB_8888);
			delays[i] = gif.delays.get(i) > 0 ? gif.delays.get(i) : DEFAULT_DELAY;
		}
		// Drops any step still pending from an earlier GIF, so only one clock runs.
		handler.removeCallbacks(nextFrame);
		current = 0;
		pass = 0;
		if (count > 0)
		{
			showCurrent();
			if (listener != null)
			{
				// Reached only when there is a frame, so an empty GIF reports neither start nor
				// end. The listener must be set before this call to hear the start.
				listener.drawingStarted();
			}
		}
	}

	private void showCurrent()
	{
		invalidate();
		int frame = frameIndex();
		// The wait is the displayed frame's own delay divided by speed, so 80 ms at speed 2 waits
		// 40 ms. A speed or reverse set later takes effect from the next step.
		handler.postDelayed(nextFrame, (long) (delays[frame] / speed));
	}

	/** The frame shown now, in file order. */
	private int frameIndex()
	{
		return reverse ? frames.length - 1 - current : current;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	public void playInReverse(boolean reverse)
	{
		this.reverse = reverse;
	}

	public void setNumberLoops(int numberLoops)
	{
		this.numberLoops = numberLoops;
	}

	public void setShowDimension(double showDimension)
	{
		this.showDimension = showDimension;
	}

	public void setPositionArea(int positionArea)
	{
		this.positionArea = positionArea;
	}

	public void setDrawingListener(GifDrawingListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Where the scaled frame stands in a view of the given size: column and row of the 3x3 grid,
	 * 0-2 the top row, 3-5 the middle, 6-8 the bottom; any other position is right and bottom.
	 */
	Rect frameBounds(int viewWidth, int viewHeight)
	{
		// All frames share the GIF's screen size, so the first one sizes them all; frames must
		// already be loaded.
		int w = (int) (frames[0].getWidth() * showDimension);
		int h = (int) (frames[0].getHeight() * showDimension);
		boolean onGrid = positionArea >= 0 && positionArea <= 8;
		int column = onGrid ? positionArea % 3 : 2;
		int row = onGrid ? positionArea / 3 : 2;
		// Column 0, 1 or 2 places the frame at the left, centre or right, rounding down. For a
		// 100-wide view and a 32-wide frame, that is 0, 34 or 68.
		int left = (viewWidth - w) * column / 2;
		int top = (viewHeight - h) * row / 2;
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (frames != null && frames.length > 0)
		{
			// A null source rectangle draws the whole bitmap, scaled into the bounds.
			canvas.drawBitmap(frames[frameIndex()], null, frameBounds(getWidth(), getHeight()), null);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream. The finally block closes the stream even
			// when reading fails.
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}

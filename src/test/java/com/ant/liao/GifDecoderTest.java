/*
 * Builds GIF bytes by hand in one stream per test, block by block in file order, and decodes them
 * with GifDecoder. decode appends the trailer, so it must be called last. Every test uses a
 * 4-colour global table and checks whole frames as ARGB arrays.
 */
package com.ant.liao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The GIF rules, on small GIFs built here with a 4-colour table. */
public class GifDecoderTest
{
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
	private static final int[] GLOBAL = {RED, GREEN, BLUE, WHITE};
	private final ByteArrayOutputStream gif = new ByteArrayOutputStream();

	private void bytes(int... values)
	{
		for (int value : values)
		{
			gif.write(value);
		}
	}

	private void table(int[] colours)
	{
		for (int colour : colours)
		{
			bytes(colour >> 16 & 255, colour >> 8 & 255, colour & 255);
		}
	}

	private void header(int width, int height)
	{
		// Flags 0x81 announce a global table of 2 << 1 = 4 colours. Sizes are written as one low
		// byte, so they must stay under 256.
		bytes('G', 'I', 'F', '8', '9', 'a', width, 0, height, 0, 0x81, 0, 0);
		table(GLOBAL);
	}

	private void control(int disposal, int delay, int transparent)
	{
		// Flag bit 0 marks the transparent index as used; the index byte is 0 when there is none.
		bytes(0x21, 0xF9, 4, disposal << 2 | (transparent >= 0 ? 1 : 0), delay, 0, Math.max(transparent, 0), 0);
	}

	/** An image; its LZW codes are 3 bits wide, with a clear code after every two pixels. */
	private void image(int left, int top, int width, int flags, int[] local, int... indexes)
	{
		// The height is the pixel count divided by the width.
		bytes(0x2C, left, 0, top, 0, width, 0, indexes.length / width, 0, flags);
		if (local != null)
		{
			table(local);
		}
		long bits = 0;
		int count = 0;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i <= indexes.length; i++)
		{
			int code = i == indexes.length ? 5 : indexes[i];
			// A clear code before every even pixel keeps the table at entries 6 and 7. The width
			// therefore stays at 3 bits, since it only grows when next reaches 8. Code 5 after the
			// last pixel is the end code.
			if (i % 2 == 0)
			{
				code = code << 3 | 4;
			}
			bits |= (long) code << count;
			count += i % 2 == 0 ? 6 : 3;
			for (; count >= 8; count -= 8, bits >>= 8)
			{
				data.write((int) bits & 255);
			}
		}
		data.write((int) bits);
		// 2 is the minimum code size. It is followed by one sub-block holding all the data, which
		// must stay under 256 bytes.
		bytes(2, data.size());
		gif.write(data.toByteArray(), 0, data.size());
		bytes(0);
	}

	private GifDecoder decode() throws IOException
	{
		bytes(0x3B);
		return new GifDecoder(gif.toByteArray());
	}

	@Test
	public void colourTablesAndTransparency() throws IOException
	{
		header(2, 1);
		image(0, 0, 2, 0, null, 0, 1);
		control(0, 0, 3);
		// A local table with transparent index 3: index 0 is BLUE here, and the transparent second
		// pixel keeps the GREEN of the first frame.
		image(0, 0, 2, 0x81, new int[] {BLUE, WHITE, RED, GREEN}, 0, 3);
		GifDecoder decoded = decode();
		assertArrayEquals(new int[] {RED, GREEN}, decoded.frames.get(0));
		assertArrayEquals(new int[] {BLUE, GREEN}, decoded.frames.get(1));
	}

	@Test
	public void interlacedRowsGoToTheirPlace() throws IOException
	{
		header(1, 8);
		image(0, 0, 1, 0x40, null, 0, 1, 2, 3, 0, 1, 2, 3);
		assertArrayEquals(new int[] {RED, RED, BLUE, GREEN, GREEN, BLUE, WHITE, WHITE}, decode().frames.get(0));
	}

	@Test
	public void framesKeepTheirDelaysAndDisposal() throws IOException
	{
		header(2, 1);
		control(0, 5, -1);
		image(0, 0, 2, 0, null, 0, 1);
		control(2, 0, -1);
		image(1, 0, 1, 0, null, 2);
		control(3, 12, -1);
		image(0, 0, 1, 0, null, 3);
		image(1, 0, 1, 0, null, 1);
		GifDecoder decoded = decode();
		assertEquals(2, decoded.width);
		// Delays of 5 and 12 hundredths become 50 and 120 ms; frames with no control extension, or
		// a zero delay, get 0.
		assertEquals(Arrays.asList(50, 0, 120, 0), decoded.delays);
		assertArrayEquals(new int[] {RED, GREEN}, decoded.frames.get(0));
		assertArrayEquals(new int[] {RED, BLUE}, decoded.frames.get(1));
		// the second frame's place is cleared, the third frame is taken back
		assertArrayEquals(new int[] {WHITE, 0}, decoded.frames.get(2));
		assertArrayEquals(new int[] {RED, GREEN}, decoded.frames.get(3));
	}
}

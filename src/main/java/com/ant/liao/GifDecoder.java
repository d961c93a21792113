/*
 * Parses a whole GIF held in memory in one pass inside the constructor, leaving frames and delays
 * filled in file order. A single cursor, pos, walks the bytes through readByte, readShort and
 * readSubBlocks, and each of these throws IOException when the data ends early. A graphic control
 * extension sets a pending delay, transparent index and disposal that apply to the next image
 * only. Each image is LZW-decoded, drawn onto one shared screen array and copied out as a frame.
 * It is then disposed of before the next block is read.
 */
package com.ant.liao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF into whole-screen ARGB pixels, as GifView shows them: colour tables,
 * graphic control extension (delay, transparency, disposal), LZW and interlaced rows.
 */
class GifDecoder
{
	/**
	 * Logical screen size from the header, read little-endian; every frame array holds width *
	 * height pixels.
	 */
	final int width;
	final int height;
	/** One array of width * height ARGB pixels per frame. */
	final List<int[]> frames = new ArrayList<int[]>();
	/** Each frame's delay in milliseconds, as the file gives it (0 when it gives none). */
	final List<Integer> delays = new ArrayList<Integer>();

	private final byte[] data;
	private int pos;

	GifDecoder(byte[] gif) throws IOException
	{
		data = gif;
		// 13 bytes is the smallest header: 6 for signature and version, 7 for the logical screen
		// descriptor. Only the first three bytes are checked, and the version is skipped by
		// starting at 6.
		if (gif.length < 13 || !new String(gif, 0, 3, "US-ASCII").equals("GIF"))
		{
			throw new IOException("not a GIF");
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		pos += 2; // background colour index and aspect ratio
		// The low three bits n give 2 << n entries, so packed 0x81 means a global table of 4
		// colours.
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(packed & 7) : null;

		// The canvas that every image is drawn onto. Pixels a frame does not cover keep what
		// earlier frames left there; they start as 0, fully transparent.
		int[] screen = new int[width * height];
		int[] saved = null;
		int delay = 0;
		int transparent = -1;
		int disposal = 0;
		while (true)
		{
			int block = readByte();
			if (block == 0x21)
			{
				int label = readByte();
				if (label == 0xF9)
				{
					readByte(); // block size, always 4
					int flags = readByte();
					disposal = (flags >> 2) & 7;
					// The file gives hundredths of a second, so 5 becomes 50 ms.
					delay = readShort() * 10;
					int index = readByte();
					transparent = (flags & 1) != 0 ? index : -1;
				}
				// For a control extension this only consumes the zero terminator after its four
				// fields; any other extension's sub-blocks are skipped whole.
				readSubBlocks();
			}
			else if (block == 0x2C)
			{
				int left = readShort();
				int top = readShort();
				int w = readShort();
				int h = readShort();
				int flags = readByte();
				int[] table = (flags & 0x80) != 0 ? readColorTable(flags & 7) : globalTable;
				if (table == null)
				{
					throw new IOException("no colour table");
				}
				int minCodeSize = readByte();
				// Always returns w * h indexes; pixels the data does not reach stay 0 and draw
				// colour 0.
				byte[] indexes = decodeLzw(readSubBlocks(), minCodeSize, w * h);

				// The copy is taken before drawing, so disposal 3 can later put the screen back as
				// it was before this frame.
				if (disposal == 3)
				{
					saved = screen.clone();
				}
				boolean interlaced = (flags & 0x40) != 0;
				for (int i = 0; i < h; i++)
				{
					int row = interlaced ? interlacedRow(i, h) : i;
					int y = top + row;
					for (int x = 0; x < w && y < height; x++)
					{
						int index = indexes[i * w + x] & 0xFF;
						// Transparent pixels, pixels past the right edge and indexes beyond the
						// table all leave the screen pixel unchanged.
						if (index != transparent && left + x < width && index < table.length)
						{
							screen[y * width + left + x] = table[index];
						}
					}
				}
				// A copy is stored because screen keeps changing. Adding a delay with every frame
				// keeps the two lists the same length.
				frames.add(screen.clone());
				delays.add(delay);

				// Disposal of this frame, before the next one is drawn.
				if (disposal == 2)
				{
					for (int y = top; y < Math.min(top + h, height); y++)
					{
						for (int x = left; x < Math.min(left + w, width); x++)
						{
							screen[y * width + x] = 0;
						}
					}
				}
				else if (disposal == 3 && saved != null)
				{
					screen = saved;
				}
				// A control extension applies to one image only, so a later image without one gets
				// delay 0, no transparency and no disposal.
				delay = 0;
				transparent = -1;
				disposal = 0;
			}
			else
			{
				// 0x3B, the trailer, or a byte that starts no block
				break;
			}
		}
	}

	/** The image row that the i-th stored row of an interlaced image belongs to. */
	private static int interlacedRow(int i, int h)
	{
		int[] starts = {0, 4, 2, 1};
		int[] steps = {8, 8, 4, 2};
		for (int pass = 0; pass < 4; pass++)
		{
			// Rows in this pass, rounded up. For h = 8 the passes hold 1, 1, 2 and 4 rows, so
			// stored rows 0 to 7 go to rows 0, 4, 2, 6, 1, 3, 5, 7.
			int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
			if (i < rows)
			{
				return starts[pass] + i * steps[pass];
			}
			i -= rows;
		}
		return i;
	}

	private int[] readColorTable(int sizeBits) throws IOException
	{
		int[] table = new int[2 << sizeBits];
		for (int i = 0; i < table.length; i++)
		{
			// Java evaluates the operands left to right, so the bytes are read as red, green,
			// blue; alpha is always set opaque.
			table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	/**
	 * Codes are read least significant bit first, starting minCodeSize + 1 bits wide. For
	 * minCodeSize 2, clear is 4, end is 5 and new entries start at 6; the width grows to 4 bits
	 * when next reaches 8, and can reach at most 12. Decoding stops at count pixels, at the end
	 * code, when the input runs out, or when the first code after a clear is not a literal.
	 */
	private static byte[] decodeLzw(byte[] in, int minCodeSize, int count)
	{
		byte[] out = new byte[count];
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int codeSize = minCodeSize + 1;
		int next = end + 1;
		int old = -1;
		int first = 0;
		int bits = 0;
		int bitCount = 0;
		int n = 0;
		int i = 0;
		while (n < count)
		{
			// At most 7 bits are left over before refilling, so bits never holds more than 19 bits
			// and fits an int.
			while (bitCount < codeSize && i < in.length)
			{
				bits |= (in[i++] & 0xFF) << bitCount;
				bitCount += 8;
			}
			if (bitCount < codeSize)
			{
				break;
			}
			int code = bits & ((1 << codeSize) - 1);
			bits >>>= codeSize;
			bitCount -= codeSize;

			if (code == clear)
			{
				codeSize = minCodeSize + 1;
				next = end + 1;
				old = -1;
				continue;
			}
			if (code == end)
			{
				break;
			}
			if (old == -1)
			{
				if (code >= clear)
				{
					break;
				}
				out[n++] = (byte) code;
				first = code;
				old = code;
				continue;
			}
			int sp = 0;
			int c = code;
			// A code not yet in the table stands for the previous string followed by that string's
			// first byte. That byte goes to the bottom of the stack, and the previous string is
			// unwound above it.
			if (code >= next)
			{
				stack[sp++] = (byte) first;
				c = old;
			}
			// Codes up to end are single bytes; higher codes are unwound through prefix, pushing
			// their bytes in reverse.
			while (c > end)
			{
				stack[sp++] = suffix[c];
				c = prefix[c];
			}
			first = c;
			stack[sp++] = (byte) c;
			// Once 4096 entries exist, no more are added and the width stays at 12 until a clear
			// code.
			if (next < 4096)
			{
				prefix[next] = old;
				suffix[next] = (byte) first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12)
				{
					codeSize++;
				}
			}
			old = code;
			// Pops the bytes back into string order and cuts off at count.
			while (sp > 0 && n < count)
			{
				out[n++] = stack[--sp];
			}
		}
		return out;
	}

	private byte[] readSubBlocks() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0)
		{
			if (pos + size > data.length)
			{
				throw new IOException("GIF cut short");
			}
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private int readByte() throws IOException
	{
		if (pos >= data.length)
		{
			throw new IOException("GIF cut short");
		}
		return data[pos++] & 0xFF;
	}

	private int readShort() throws IOException
	{
		return readByte() | (readByte() << 8);
	}
}

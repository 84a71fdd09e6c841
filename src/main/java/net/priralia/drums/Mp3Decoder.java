/*
 * Decodes a time window of an MP3 stream into raw PCM bytes with the JLayer decoder, walking frame
 * by frame and keeping a running start time for each frame.
 */
package net.priralia.drums;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public class Mp3Decoder
{
	/**
	 * Decodes the frames that start from startMs on, for at most maxMs, into 16-bit
	 * little-endian PCM, channels interleaved as the MP3 has them.
	 */
	public static byte[] decode(InputStream in, int startMs, int maxMs) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitstream bitstream = new Bitstream(in);
		Decoder decoder = new Decoder();
		float frameStartMs = 0;
		try
		{
			Header header;
			// The window is tested against the frame's start, so the last frame kept may run past
			// startMs + maxMs.
			while ( frameStartMs < startMs + maxMs && (header = bitstream.readFrame()) != null )
			{
				// Earlier frames are read and closed but not decoded, only to move the running
				// time forward.
				if ( frameStartMs >= startMs )
				{
					SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
					short[] pcm = output.getBuffer();
					for(int i = 0; i < output.getBufferLength(); i++)
					{
						// Writing the low byte first makes the output little-endian.
						out.write(pcm[i] & 0xff);
						out.write((pcm[i] >> 8) & 0xff);
					}
				}
				frameStartMs += header.ms_per_frame();
				bitstream.closeFrame();
			}
			bitstream.close();
		}
		catch (JavaLayerException e)
		{
			throw new IOException(e);
		}
		return out.toByteArray();
	}
}

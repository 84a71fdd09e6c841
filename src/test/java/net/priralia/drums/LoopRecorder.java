package net.priralia.drums;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Hears, on the app's audio thread, each slice written to an AudioTrack, and records the 64
 * beats of a loop that starts after recordLoop is called: the second, as a slice of the first
 * may have been taken before the call.
 */
public class LoopRecorder implements ShadowAudioTrack.OnAudioDataWrittenListener
{
	public static final int BEATS_PER_LOOP = 64;
	
	private final Map<AudioTrack, Integer> mBeatsWritten = new HashMap<AudioTrack, Integer>();
	private final List<byte[]> mLoop = new ArrayList<byte[]>();
	private boolean mArmed;
	private int mLoopStarts;
	private AudioTrack mRecordedTrack;
	private AudioFormat mFormat;
	private int mWrites;
	
	public LoopRecorder()
	{
		ShadowAudioTrack.addAudioDataListener(this);
	}
	
	@Override
	public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format)
	{
		mWrites++;
		int beat = mBeatsWritten.merge(track, 1, Integer::sum) - 1;
		if ( mRecordedTrack == null && mArmed && beat % BEATS_PER_LOOP == 0 && ++mLoopStarts == 2 )
			mRecordedTrack = track;
		if ( track == mRecordedTrack && mLoop.size() < BEATS_PER_LOOP )
		{
			mLoop.add(data);
			mFormat = format;
			if ( mLoop.size() == BEATS_PER_LOOP )
				notifyAll();
		}
	}
	
	/**
	 * Waits up to 20 s for the loop; returns the slices recorded by then.
	 */
	public synchronized List<byte[]> recordLoop() throws InterruptedException
	{
		mLoop.clear();
		mRecordedTrack = null;
		mLoopStarts = 0;
		mArmed = true;
		long end = System.currentTimeMillis() + 20000;
		while ( mLoop.size() < BEATS_PER_LOOP && System.currentTimeMillis() < end )
			wait(100);
		return new ArrayList<byte[]>(mLoop);
	}
	
	public synchronized AudioFormat getFormat()
	{
		return mFormat;
	}
	
	/** How many beats were written to each AudioTrack. */
	public synchronized Map<AudioTrack, Integer> getBeatsWritten()
	{
		return new HashMap<AudioTrack, Integer>(mBeatsWritten);
	}
	
	public synchronized int getWrites()
	{
		return mWrites;
	}
}

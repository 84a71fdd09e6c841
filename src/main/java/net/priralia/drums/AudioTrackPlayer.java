package net.priralia.drums;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * A streaming AudioTrack for music in the mixer's format: 22050 Hz, mono, signed 8-bit PCM, one
 * byte a sample. It plays from the start; each write queues its bytes as the AudioTrack's
 * unsigned 8-bit PCM.
 */
public class AudioTrackPlayer
{
	private static final int SAMPLE_RATE = 22050;
	
	private AudioTrack mAudioTrack;
	
	public AudioTrackPlayer()
	{
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_8BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STREAM);
		mAudioTrack.play();
	}
	
	public void write(byte[] data)
	{
		byte[] unsigned = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			unsigned[i] = (byte) (data[i] ^ 0x80);
		mAudioTrack.write(unsigned, 0, unsigned.length);
	}
}

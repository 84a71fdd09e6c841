package net.priralia.drums;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, outside the default test run: Robolectric stands in for the phone. It starts
 * DrumGridActivity on a 480-pixel-wide screen, applies the taps of -Dtaps="x,y x,y ..." (screen
 * pixels) through the activity's window, lets the app play one 64-beat loop, writes the screen
 * to target/drums.png and that loop, as written to the AudioTrack, to target/drums.wav, then
 * pauses the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h960dp-mdpi")
public class DrumsStart
{
	@Test
	public void start() throws Exception
	{
		LoopRecorder recorder = new LoopRecorder();
		ActivityController<DrumGridActivity> controller = Robolectric.buildActivity(DrumGridActivity.class).setup();
		ShadowLooper.idleMainLooper();
		for(String tap : System.getProperty("taps", "").trim().split("\\s+"))
		{
			if ( tap.isEmpty() )
				continue;
			String[] xy = tap.split(",");
			touch(controller, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			touch(controller, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			ShadowLooper.idleMainLooper();
		}
		List<byte[]> loop = recorder.recordLoop();
		
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/drums.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int bytes = writeWav("target/drums.wav", loop, recorder.getFormat());
		System.out.println("drums: wrote target/drums.png and target/drums.wav, " + loop.size() + " beats, "
				+ bytes + " bytes");
		controller.pause();
	}
	
	static void touch(ActivityController<DrumGridActivity> controller, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		controller.get().dispatchTouchEvent(event);
		event.recycle();
	}
	
	/**
	 * Writes a WAV header in the AudioTrack's format, then the slices; returns their length.
	 */
	private static int writeWav(String fileName, List<byte[]> slices, AudioFormat format) throws IOException
	{
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for(byte[] slice : slices)
			pcm.write(slice);
		int channels = format == null ? 1 : format.getChannelCount();
		int rate = format == null ? 22050 : format.getSampleRate();
		int bytesPerSample = format == null || format.getEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + pcm.size()).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * bytesPerSample)
				.putShort((short) (channels * bytesPerSample)).putShort((short) (8 * bytesPerSample))
				.put("data".getBytes()).putInt(pcm.size());
		try (FileOutputStream out = new FileOutputStream(fileName))
		{
			out.write(header.array());
			pcm.writeTo(out);
		}
		return pcm.size();
	}
}

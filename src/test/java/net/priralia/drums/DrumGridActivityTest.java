/*
 * Drives the drum app end to end under Robolectric: it builds DrumGridActivity, taps the game view
 * through the window as a finger would, and checks the drawing, the saved preferences and the
 * audio the loop writes. Each test launches a new activity after clearing the static panel, and
 * tearDown pauses it so no loop keeps writing into the next test. Layout and coordinates assume
 * the 480dp mdpi configuration unless a test sets its own. Sound checks compare written or mixed
 * slices with the raw sample files, flipping to unsigned where the AudioTrack's bytes are read.
 */
package net.priralia.drums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.priralia.android.ui.RecordingCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's features, from the start as Android does it, with taps through the activity's window
 * on the start command's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h960dp-mdpi")
public class DrumGridActivityTest
{
	// Panel coordinates of the left column's buttons
	private static final int PLAY_Y = 2, TEMPO_Y = 170, DOWN_X = 0, UP_X = 32;
	/**
	 * SECOND_FOUR switches the grid so that cell (0, 0) sets beat 16.
	 */
	private static final int DRUMS_Y = 240, PIANO_Y = 320, VIBES_Y = 400, SECOND_FOUR_Y = 560;
	
	private LoopRecorder mRecorder;
	private ActivityController<DrumGridActivity> mController;
	
	private static Field field(Class<?> owner, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
	
	/** Starts the app as after a new launch: the panel lives in a static field. */
	private void launch() throws Exception
	{
		// Clearing it makes setup build a new panel from preferences rather than find one left by
		// an earlier test.
		field(DrumGridView.class, "gGamePanel").set(null, null);
		mController = Robolectric.buildActivity(DrumGridActivity.class).setup();
	}
	
	@Before
	public void setUp() throws Exception
	{
		mRecorder = new LoopRecorder();
		launch();
	}
	
	@After
	public void tearDown()
	{
		// Pausing ends the loop, so no audio thread keeps writing into the next test.
		mController.pause();
	}
	
	private LinearLayout content()
	{
		return (LinearLayout) ((ViewGroup) mController.get().findViewById(android.R.id.content)).getChildAt(0);
	}
	
	private DrumGridView gameView()
	{
		// The game view sits inside the layout's last child; a banner, when shown, comes first.
		return (DrumGridView) ((ViewGroup) content().getChildAt(content().getChildCount() - 1)).getChildAt(0);
	}
	
	private DrumGridPanel panel() throws Exception
	{
		return (DrumGridPanel) field(DrumGridView.class, "gGamePanel").get(null);
	}
	
	/** A finger's tap at (x, y) of the game panel, through the activity's window. */
	private void tap(int x, int y)
	{
		int[] origin = new int[2];
		gameView().getLocationInWindow(origin);
		// Down then up, since the panel only reacts when the finger lifts.
		for(int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			DrumsStart.touch(mController, action, origin[0] + x + 10, origin[1] + y + 10);
		// Runs whatever the tap posted to the main thread before the test looks.
		ShadowLooper.idleMainLooper();
	}
	
	/** A tap on the grid cell of a voice (column) and beat (row). */
	private void tapCell(int voice, int beat)
	{
		// Cells are 40 pixels apart from (80, 80): voice 1, beat 2 taps (120, 160).
		tap(80 + 40 * voice, 80 + 40 * beat);
	}
	
	private RecordingCanvas drawGame()
	{
		RecordingCanvas canvas = new RecordingCanvas();
		gameView().draw(canvas);
		return canvas;
	}
	
	private static byte[] raw(String name) throws Exception
	{
		return Files.readAllBytes(Paths.get("src/main/res/raw", name + ".pcm"));
	}
	
	/** The mixer's signed bytes as the AudioTrack plays them, unsigned. */
	private static byte[] played(byte[] signed)
	{
		byte[] unsigned = new byte[signed.length];
		for(int i = 0; i < signed.length; i++)
			unsigned[i] = (byte) (signed[i] ^ 0x80);
		return unsigned;
	}
	
	/** Whether the slice starts with these bytes of a sample. */
	private static boolean startsWith(byte[] slice, byte[] sample, int from)
	{
		// Only the overlap is compared: from 5512 in an 8000-byte sample, a 5512-byte slice checks
		// just its first 2488 bytes.
		int length = Math.min(slice.length, sample.length - from);
		return Arrays.equals(Arrays.copyOf(slice, length), Arrays.copyOfRange(sample, from, from + length));
	}
	
	/** The loop ends after the slice it is on: then no more is written. */
	private void assertPlaybackStops() throws Exception
	{
		int writes = -1;
		// Polls every 300 ms, up to ten times, until the write count holds between two reads; the
		// starting -1 forces a first pass.
		for(int i = 0; i < 10 && writes != mRecorder.getWrites(); i++)
		{
			writes = mRecorder.getWrites();
			Thread.sleep(300);
		}
		assertEquals(writes, mRecorder.getWrites());
	}
	
	@Test
	public void startShowsBannerAboveTheGameAndPlays() throws Exception
	{
		LinearLayout content = content();
		assertEquals(Color.BLACK, ((ColorDrawable) content.getBackground()).getColor());
		AdView banner = (AdView) content.getChildAt(0);
		AdRequest request = (AdRequest) field(AdView.class, "mRequest").get(banner);
		assertTrue(((List<?>) field(AdRequest.class, "mTestDevices").get(request)).contains(AdRequest.DEVICE_ID_EMULATOR));
		// The banner is 50 pixels high, and the game's container starts right at its bottom.
		assertEquals(50, banner.getHeight());
		assertEquals(banner.getBottom(), ((ViewGroup) gameView().getParent()).getTop());
		// At mdpi, 480dp is 480 pixels, the width of entry 0 in ApplicationPanel's tables, which
		// is 480 by 800.
		assertEquals(480, gameView().getWidth());
		assertEquals(800, gameView().getHeight());
		
		RecordingCanvas canvas = drawGame();
		assertTrue(canvas.drew("120"));
		assertTrue(canvas.drew(DrumGridPanel.gBeatOffBitmap, 0f, 80f));
		assertEquals(LoopRecorder.BEATS_PER_LOOP, mRecorder.recordLoop().size());
	}
	
	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void narrowScreenHasNoBanner()
	{
		assertEquals(1, content().getChildCount());
		assertFalse(content().getChildAt(0) instanceof AdView);
	}
	
	@Test
	public void tapTogglesTheStepAndSavesIt() throws Exception
	{
		tapCell(0, 0);
		assertTrue(drawGame().drew(DrumGridPanel.gBeatOnBitmap, 0f, 80f));
		// Each toggle is written at once under "Saved Sequence".
		assertNotNull(mController.get().getPreferences(0).getString("Saved Sequence", null));
		tapCell(0, 0);
		assertTrue(drawGame().drew(DrumGridPanel.gBeatOffBitmap, 0f, 80f));
	}
	
	@Test
	public void loopPlaysEachBeatWithThePreviousBeatsTails() throws Exception
	{
		byte[] kick = played(raw("m_kick22050"));
		tapCell(0, 0);
		List<byte[]> loop = mRecorder.recordLoop();
		assertEquals(LoopRecorder.BEATS_PER_LOOP, loop.size());
		for(int beat = 0; beat < loop.size(); beat++)
		{
			// Every slice is one beat long, 5512 bytes at 120 BPM.
			assertEquals(5512, loop.get(beat).length);
			// With the default grid, cell (0, 0) sounds on every beat that is a multiple of 16.
			assertEquals(beat % 16 == 0, startsWith(loop.get(beat), kick, 0));
		}
		// The kick is longer than a beat: its tail starts the next one, then silence.
		assertTrue(startsWith(loop.get(1), kick, 5512));
		// Silence is 0 in the mixer and 0x80 once played, so played(new byte[5512]) is the
		// expected beat.
		assertArrayEquals(played(new byte[5512]), loop.get(2));
	}
	
	@Test
	public void playPauseStopsThenSavesTheTempoAndRestarts() throws Exception
	{
		tap(0, PLAY_Y);
		assertPlaybackStops();
		// Stopping alone saves no tempo, so the default -1 comes back.
		assertEquals(-1, mController.get().getPreferences(0).getInt("Saved Tempo", -1));
		tap(0, PLAY_Y);
		assertEquals(120, mController.get().getPreferences(0).getInt("Saved Tempo", -1));
		assertEquals(LoopRecorder.BEATS_PER_LOOP, mRecorder.recordLoop().size());
		// Each start writes through its own AudioTrack, so the stopped loop and the restarted one
		// make two entries.
		assertEquals(2, mRecorder.getBeatsWritten().size());
	}
	
	@Test
	public void playPauseTwiceQuicklyLeavesOneLoopPlaying() throws Exception
	{
		mRecorder.recordLoop();
		// The audio thread waits in a write until both taps are made.
		synchronized(mRecorder)
		{
			// Holding the recorder's lock stalls the audio thread's write while both taps arrive.
			Thread.sleep(100);
			tap(0, PLAY_Y);
			tap(0, PLAY_Y);
		}
		Thread.sleep(300);
		Map<AudioTrack, Integer> before = mRecorder.getBeatsWritten();
		Thread.sleep(300);
		Map<AudioTrack, Integer> after = mRecorder.getBeatsWritten();
		// Drops the tracks whose count did not grow, leaving only those still playing.
		after.entrySet().removeIf(beats -> beats.getValue().equals(before.get(beats.getKey())));
		assertEquals(1, after.size());
	}
	
	@Test
	public void tempoButtonsChangeTheTempoAndStop() throws Exception
	{
		tap(UP_X, TEMPO_Y);
		assertTrue(drawGame().drew("121"));
		// The expected sizes match 22050 × 30 / tempo cut down to a multiple of 4: 121 BPM gives
		// 5466.9, so 5464, and 119 gives 5556.
		assertEquals(5464, panel().getSampleSize());
		assertPlaybackStops();
		tap(DOWN_X, TEMPO_Y);
		tap(DOWN_X, TEMPO_Y);
		assertTrue(drawGame().drew("119"));
		assertEquals(5556, panel().getSampleSize());
		
		// 30 to 220 BPM
		for(int i = 0; i < 200; i++)
			panel().increaseTempo();
		// From 119, 200 steps up pass 220, so the size stops at that end, 3004; 200 steps down
		// from 220 stop at 30, giving 22048.
		assertEquals(3004, panel().getSampleSize());
		for(int i = 0; i < 200; i++)
			panel().decreaseTempo();
		assertEquals(22048, panel().getSampleSize());
	}
	
	@Test
	public void instrumentButtonsSwapTheGrid() throws Exception
	{
		tap(0, PIANO_Y);
		assertTrue(drawGame().drew("Piano"));
		tapCell(0, 0);
		// createMixedSample gives the mixer's signed bytes, so raw files compare without flipping.
		assertTrue(startsWith(panel().createMixedSample(16), raw("piano_c22050"), 0));
		
		tap(0, VIBES_Y);
		assertTrue(drawGame().drew("Vibraphone"));
		tapCell(1, 2);
		assertTrue(startsWith(panel().createMixedSample(2), raw("chord_dm"), 0));
		
		tap(0, DRUMS_Y);
		RecordingCanvas canvas = drawGame();
		assertFalse(canvas.drew("Piano"));
		assertFalse(canvas.drew("Vibraphone"));
		assertTrue(canvas.drew(DrumGridPanel.gBeatOffBitmap, 0f, 80f));
	}
	
	@Test
	public void quarterGridSetsItsBeatsOfTheLoop() throws Exception
	{
		byte[] kick = raw("m_kick22050");
		tap(0, SECOND_FOUR_Y);
		tapCell(0, 0);
		assertTrue(drawGame().drew(DrumGridPanel.gBeatOnBitmap, 0f, 80f));
		assertTrue(startsWith(panel().createMixedSample(16), kick, 0));
		// Beats 0 and 32 stay free, because the step belongs to the second quarter only.
		assertFalse(startsWith(panel().createMixedSample(0), kick, 0));
		assertFalse(startsWith(panel().createMixedSample(32), kick, 0));
	}
	
	@Test
	public void tempoAndGridComeBackAtTheNextStart() throws Exception
	{
		tap(0, SECOND_FOUR_Y);
		tapCell(0, 0);
		tap(UP_X, TEMPO_Y);
		tap(0, PLAY_Y);
		// Pausing saves the state that the next launch reads back.
		mController.pause();
		launch();
		assertTrue(drawGame().drew("121"));
		// Tempo 121, its slice size and the beat-16 kick all come back from preferences.
		assertEquals(5464, panel().getSampleSize());
		assertTrue(startsWith(panel().createMixedSample(16), raw("m_kick22050"), 0));
	}
	
	@Test
	public void pauseStopsTheLoop() throws Exception
	{
		// Recording a loop first shows that playback had started before the pause.
		mRecorder.recordLoop();
		mController.pause();
		assertPlaybackStops();
	}
}

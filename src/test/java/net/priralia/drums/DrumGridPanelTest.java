package net.priralia.drums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The samples and the sound rules that the loop rests on, on a panel of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h960dp-mdpi")
public class DrumGridPanelTest
{
	private static DrumGridPanel newPanel(Resources resources)
	{
		Application app = RuntimeEnvironment.getApplication();
		View view = new View(new ContextWrapper(app)
		{
			@Override
			public Resources getResources()
			{
				return resources;
			}
		});
		DrumGridPanel panel = new DrumGridPanel(view, app.getSharedPreferences("test", 0));
		// The panel starts playing; its audio thread ends after the slice it is on, beat 0 or 1.
		panel.onPause();
		return panel;
	}
	
	@Test
	public void samplesAndImagesAreRead() throws Exception
	{
		DrumGridPanel panel = newPanel(RuntimeEnvironment.getApplication().getResources());
		byte[] file = Files.readAllBytes(Paths.get("src/main/res/raw/m_kick22050.pcm"));
		assertArrayEquals(file, panel.readWavSample(R.raw.m_kick22050));
		assertNull(panel.readWavSample(0));
		assertNotNull(panel.getBitmap(android.R.drawable.star_big_on));
	}
	
	@Test
	public void readMp3SampleDecodesTheMp3() throws Exception
	{
		// Every raw resource reads as tone.mp3: 0.2 s of a 440 Hz tone at 22050 Hz, mono.
		Resources app = RuntimeEnvironment.getApplication().getResources();
		DrumGridPanel panel = newPanel(new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration())
		{
			@Override
			public InputStream openRawResource(int id)
			{
				return getClass().getResourceAsStream("/tone.mp3");
			}
		});
		byte[] pcm = panel.readMp3Sample(R.raw.m_kick22050);
		// At least 0.2 s of loud 16-bit samples
		assertTrue(pcm.length >= 2 * 4410 && pcm.length < 2 * 22050);
		int peak = 0;
		for(int i = 0; i + 1 < pcm.length; i += 2)
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		assertTrue(peak > 16000);
	}
	
	@Test
	public void soundRules()
	{
		DrumGridPanel panel = newPanel(RuntimeEnvironment.getApplication().getResources());
		assertEquals(5512, panel.getSampleSize());
		
		// Slices are cached until a step changes.
		byte[] fifth = panel.getMixedSample(5);
		assertSame(fifth, panel.getMixedSample(5));
		InstrumentPanel lastQuarter = new InstrumentPanel(10, panel, 0, true, "", false, 48);
		panel.buttonClicked(0, 15, lastQuarter);
		assertNotSame(fifth, panel.getMixedSample(5));
		
		// A step on beat 63 sounds its tail at the start of the loop.
		byte[] kick = panel.readWavSample(R.raw.m_kick22050);
		byte[] mixed = panel.createMixedSample(0);
		assertArrayEquals(Arrays.copyOfRange(kick, 5512, kick.length), Arrays.copyOf(mixed, kick.length - 5512));
		assertEquals(0, mixed[kick.length - 5512]);
		
		// Hits on one beat add up, held within the byte range.
		InstrumentPanel firstQuarter = new InstrumentPanel(10, panel, 0, true, "", false, 0);
		byte[][] drums = {kick, panel.readWavSample(R.raw.m_snare22050), panel.readWavSample(R.raw.m_hihat22050)};
		for(int voice = 0; voice < drums.length; voice++)
			panel.buttonClicked(voice, 4, firstQuarter);
		byte[] together = panel.createMixedSample(4);
		for(int t = 0; t < together.length; t++)
		{
			int sum = 0;
			for(byte[] drum : drums)
				sum += t < drum.length ? drum[t] : 0;
			assertEquals(Math.max(-128, Math.min(127, sum)), together[t]);
		}
		
		// Beats 0, 1 and 2 sound the next parts of a step on beat 63: at 220 BPM a slice is 3004 bytes.
		panel.buttonClicked(0, 15, lastQuarter);
		panel.buttonClicked(5, 15, lastQuarter);
		for(int i = 0; i < 100; i++)
			panel.increaseTempo();
		byte[] crash = panel.readWavSample(R.raw.m_crash22050);
		for(int beat = 0; beat < 3; beat++)
			assertArrayEquals(Arrays.copyOfRange(crash, 3004 * (beat + 1), 3004 * (beat + 2)), panel.createMixedSample(beat));
		
		// getPortionSum: -1 counts every row as on; samples too short add nothing
		byte[][] samples = new byte[30][];
		samples[0] = new byte[] {5, 6};
		samples[29] = new byte[] {7};
		assertEquals(12, panel.getPortionSum(0, -1, samples));
		assertEquals(6, panel.getPortionSum(1, -1, samples));
		assertEquals(0, panel.getPortionSum(0, 5, samples));
		
		byte[] raw = {10, 20, 30, 40};
		byte[] linear = panel.resampleWav(raw, 2.0f, false);
		assertEquals(8, linear.length);
		assertEquals(25, linear[3]);
		assertEquals(0, panel.resampleWav(raw, 0f, false).length);
		assertArrayEquals(raw, panel.hermiteResample(raw, 1.0f, false));
		assertEquals(20, panel.hermiteResample(raw, 2.0f, false)[2]);
		assertEquals(5f, DrumGridPanel.interpolateHermite4pt3oX(0, 0, 10, 10, 0.5f), 1e-6);
		
		assertEquals(1f, DrumGridPanel.decibel2linear(0), 1e-6);
		assertEquals(0.501f, DrumGridPanel.decibel2linear(-6), 1e-3);
		assertEquals(1f, panel.calculateAttenuationFactor(1), 1e-6);
		assertEquals(0.562f, panel.calculateAttenuationFactor(3), 1e-3);
		
		assertEquals(261.63, DrumGridPanel.getFrequency(1), 1e-9);
		assertEquals(493.88, DrumGridPanel.getFrequency(12), 1e-9);
		assertEquals(440, DrumGridPanel.getFrequency(10), 1e-9);
		assertEquals(440, DrumGridPanel.getFrequency(0), 1e-9);
	}
}

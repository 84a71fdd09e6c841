/*
 * Runs a step sequencer panel with thirty instrument rows (three channels of ten) against a
 * 64-beat loop. The grid is toggled through InstrumentPanel views and played back on a background
 * thread. The constructor loads tempo and grid from preferences, builds the controls, reads each
 * row's raw resource into samples and starts playback at once. For each beat, getMixedSample
 * returns a cached one-beat slice, built by createMixedSample from the samples switched on at that
 * beat plus the tails of those on the three beats before. Grid edits and tempo changes clear that
 * cache, tempo changes and pause set the shared stopClicked flag, and play starts a fresh audio
 * thread.
 */
package net.priralia.drums;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import net.priralia.android.ui.ActionEvent;
import net.priralia.android.ui.ActionListener;
import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.Button;
import net.priralia.android.ui.Component;
import net.priralia.android.ui.Label;

public class DrumGridPanel extends ApplicationPanel {

    /**
     * Decibels cut per stream beyond the first in calculateAttenuationFactor; at 2.5, three
     * streams give -5 dB.
     */
    private float attenuationPerStream = 2.5f;

    /**
     * Channel count; times ten rows per channel it sizes sequences, everyBeatSequences and the
     * mixing loop at 30 rows.
     */
    private int numPanels = 3;

    private static final int NUM_INSTRUMENTS_PER_CHANNEL = 10;

    /**
     * createMixedSample wraps its earlier beats with the fixed numbers 61-63, which only match the
     * loop end while this is 64.
     */
    private static final int BEATS_PER_LOOP = 64;

    /**
     * Shows the current tempo; both tempo buttons rewrite it.
     */
    private Label  mTempoLabel ;
    private Label mTempoCaption;

    /**
     * Row indices into samples and both grids: 0-9 form the first channel, 10-19 the second, 20-29
     * the third, matching the panel's sequence offset times ten used in buttonClicked.
     */
    private static final int INDEX_KICK = 0;

    private int mSampleSizeOfSamplesSet = 0;

    /**
     * Raw bytes of each row's resource, indexed by row; a row is null if its read failed, and
     * mixing then treats it as silent.
     */
    private byte[][] samples ;

    private static final int INDEX_SNARE = 1;

    private static final int INDEX_HIHAT = 2;

    private static final int INDEX_OPEN_HIHAT = 3;

    private static final int INDEX_RIDE = 4;

    private static final int INDEX_CRASH = 5;

    private static final int INDEX_HIGH_TOM = 6;

    private static final int INDEX_LOW_TOM = 7;

    private static final int INDEX_PIANO_1 = 8;

    private static final int INDEX_PIANO_2 = 9;

    private static final int INDEX_PIANO_C = 10;

    private static final int INDEX_PIANO_D = 11;

    private static final int INDEX_PIANO_E = 12;

    private static final int INDEX_PIANO_F = 13;

    private static final int INDEX_PIANO_G = 14;

    private static final int INDEX_PIANO_A = 15;

    private static final int INDEX_PIANO_B = 16;

    private static final int INDEX_PIANO_CC = 17;


    private static final int INDEX_PIANO_DD = 18;


    private static final int INDEX_PIANO_EE = 19;


    private static final int INDEX_VIBES_C = 20;
    private static final int INDEX_VIBES_D = 21;

    private static final int INDEX_VIBES_E = 22;

    private static final int INDEX_VIBES_F = 23;

    private static final int INDEX_VIBES_G = 24;

    private static final int INDEX_VIBES_A = 25;

    private static final int INDEX_VIBES_B= 26;

    private static final int INDEX_VIBES_CC = 27;

    private static final int INDEX_VIBES_DD = 28;

    private static final int INDEX_VIBES_EE = 29;

    /**
     * Main grid with one row per instrument and one column per beat of the loop; 1 means the beat
     * is on. Only this grid is saved to preferences.
     */
    private int[][] sequences ;

    /**
     * Sixteen-column grid read at beat % 16, so a step set here sounds in each of the four
     * quarters of the loop; getPortionSum adds it to the main grid, and it is kept only in memory.
     */
    private int[][] everyBeatSequences ;

    /**
     * Mixed one-beat slices keyed by beat index, valid only for the current tempo and grid; any
     * change to either clears it.
     */
    private Hashtable<Integer, byte[]> mixedSampleHash;


    /**
     * Held between MIN_BPM and MAX_BPM by the tempo buttons; it sets the slice length in
     * getSampleSize.
     */
    private int mBeatsPerMinute  = 120;

    private static final int MIN_BPM = 30;

     private static final int MAX_BPM = 220;

    /**
     * Beat index last picked by the audio thread; method parameters of the same name shadow it.
     */
    private int loopIndex;

    /**
     * Play state shared by the UI and the audio thread; true ends the loop after its current
     * slice. It starts false, so the constructor's loopSamples call plays at once.
     */
    private boolean stopClicked = false;

    // The latest audio thread; an older one ends before its next slice.
    private volatile Thread mAudioThread;

    private InstrumentPanel mDrumInstrumentPanel;

    private InstrumentPanel mPianoPanel;

    private InstrumentPanel mVibesPanel;

    private InstrumentPanel mDrumFirstFourInstrumentPanel;
    private InstrumentPanel mDrumSecondFourInstrumentPanel;
    private InstrumentPanel mDrumThirdFourInstrumentPanel;
    private InstrumentPanel mDrumFourthFourInstrumentPanel;

    /**
     * Beat-cell images for the on and off states; being static, each new panel replaces the pair.
     */
    public static Bitmap gBeatOnBitmap ;
    public static Bitmap gBeatOffBitmap;

    private static final String SAVED_SEQUENCE_KEY =
            "Saved Sequence";

    private static final String SAVED_TEMPO_KEY =
            "Saved Tempo";

    /**
     * Layout values, each a one-element array passed through getValue.
     */
    private static final int[] PIANO_Y = new int[]{320};
    private static final int[] DRUMS_Y = new int[]{240};
    private static final int[] VIBES_Y = new int[]{400};

    private static final int[] FIRST_Y = new int[] {480};
    private static final int[] SECOND_Y = new int[] {560};
    private static final int[] THIRD_Y = new int[] {640};
    private static final int[] FOURTH_Y = new int[] {720};

    private static final int[] BUTTON_X = new int[] {0};

    private static final int[] PLAY_Y = new int[]{2};
    private static final int[] TEMPO_LABEL_WIDTH = new int[]{200};
    private static final int[] TEMPO_LABEL_HEIGHT = new int[]{200};
    private static final int[] DECREASE_X = new int[] {0};
    private static final int[] INCREASE_X = new int[]{32};
    private static final int[] TEMPO_CAPTION_Y = new int[]{100};

    private static final int[] TEMPO_LABEL_Y = new int[]{130};

    private static final int[] TEMPO_BUTTON_Y = new int[]{170};
    private static final int[] TEMPO_LABEL_X = new int[]{0};

    private static final  int[] TEMPO_CAPTION_X = new int[]{0};

    private static final int[] INSTRUMENT_PANEL_X = new int[] {80};

    private static final int[] INSTRUMENT_PANEL_Y = new int[] {0};

    private static final int[] TEMPO_LABEL_SIZE = new int[] {36};

    /**
     * The one instrument panel currently added to this view; showPanel swaps it.
     */
    private Component mCurrentInstrumentPanel;

    private AudioTrack mAudioTrack;

    /**
     * Order matters: the grids exist before loadSequence so its row-count check has a target, the
     * tempo is loaded before addComponents builds the tempo label, and samples are read before
     * loopSamples starts mixing.
     */
    public DrumGridPanel(View parent, SharedPreferences preferences) {
        super(parent, preferences);
        sequences = new int[numPanels * NUM_INSTRUMENTS_PER_CHANNEL][BEATS_PER_LOOP];
        everyBeatSequences = new int[numPanels * NUM_INSTRUMENTS_PER_CHANNEL][BEATS_PER_LOOP / 4 ];
        mResolution = determineResolutionNew();
        mixedSampleHash = new Hashtable<Integer, byte[]>();
        loadTempo() ;
        loadSequence();
        gBeatOffBitmap = getBitmap("new_gray.png");
        gBeatOnBitmap = getBitmap("new_green.png");

        addComponents();
        readSamples();
        loopSamples();
    }

    protected String getGameName() {
        return "drums";
    }

    public String getPathForResource(int gamePieceResourceId) {
        return "";
    }

    /**
     * One beat slice in bytes: half of 22050 per second, times 60, divided by the tempo, rounded,
     * then cut down to a multiple of 4. At 120 BPM, 661500 / 120 = 5512.5, which rounds to 5513
     * and is trimmed to 5512. At 220 BPM it gives 3004, and at 30 BPM 22050 is trimmed to 22048.
     */
    public int getSampleSize() {
        float samplingRate = 22050.0f;
        float samplingPerMinute = (samplingRate / 2) * 60;
        float samplingPerAverageBpm = samplingPerMinute / mBeatsPerMinute;
        int retVal = Math.round(samplingPerAverageBpm);
        retVal -= (retVal % 4);
        return retVal;
    }

    /**
     * Stretches rawdata by multiplier with straight-line interpolation: output index i maps back
     * to source position i / multiplier and blends the two bytes around it by the fractional part,
     * with neighbours outside the source counting as 0. With multiplier 2, a 100-byte input gives
     * 200 bytes, and output 3 maps to 1.5, half of byte 1 plus half of byte 2, cast back to a
     * byte.
     */
    public byte[] resampleWav(byte[] rawdata, float multiplier, boolean printdebug) {
        int newlength = Math.round(rawdata.length * multiplier);
        byte[] output = new byte[newlength];
        for (int i = 0; i < newlength; i++) {
            float realPos = i / multiplier;
            int iLow = (int)realPos;
            int iHigh = iLow + 1;
            float remainder = realPos - iLow;
            short iLowVal = 0;
            short iHighVal = 0;
            if (iLow >= 0 && (iLow < rawdata.length)) {
                iLowVal = rawdata[iLow];
            }
            if (iHigh >= 0 && (iHigh < rawdata.length)) {
                iHighVal = rawdata[iHigh];
            }
            float newVal = iLowVal * (1.0f - remainder) + iHighVal * remainder;
            short newShort = (short)newVal;
            if (printdebug && i < 120) {
                System.err.println("New Short val is " + newShort + " raw there is " + rawdata[i]);
            }
            output[i] = (byte)newShort;
        }
        return output;
    }

    /**
     * Same mapping as resampleWav, but it takes four source points around each position, one
     * before the integer part and two after, and feeds them to interpolateHermite4pt3oX; points
     * outside the source count as 0 and the result is cast to a byte.
     */
    public byte[] hermiteResample(byte[] rawdata, float multiplier, boolean printdebug) {
        int newlength = Math.round(rawdata.length * multiplier);
        byte[] output = new byte[newlength];
        for (int i = 0; i < newlength; i++) {
            float realPos = i / multiplier;
            int i0Low = (int)realPos;
            int iHigh = i0Low + 1;
            int iLow = i0Low - 1;
            int iHigh2 = iHigh + 1;
            float remainder = realPos - i0Low;

            float i0LowVal = 0;
            float iLowVal = 0;
            float iHighVal = 0;
            float iHigh2Val = 0;

            if (iLow >= 0 && (iLow < rawdata.length)) {
                iLowVal = rawdata[iLow];
            }
            if (i0Low >= 0 && (i0Low < rawdata.length)) {
                i0LowVal = rawdata[i0Low];
            }
            if (iHigh >= 0 && (iHigh < rawdata.length)) {
                iHighVal = rawdata[iHigh];
            }
            if (iHigh2 >= 0 && (iHigh2 < rawdata.length)) {
                iHigh2Val = rawdata[iHigh2];
            }
            float newVal = interpolateHermite4pt3oX(iLowVal, i0LowVal, iHighVal, iHigh2Val, remainder);
            short newShort = (short)newVal;
            if (printdebug && i < 120) {
                System.err.println("New Short val is " + newShort + " raw there is " + rawdata[i]);
            }
            output[i] = (byte)newShort;
        }
        return output;
    }

    /***
     * 4-point, 3rd-order Hermite interpolation between x1 and x2
     * @param t Position between x1 and x2
     * @return Interpolated value
     */
    public static float interpolateHermite4pt3oX(float x0, float x1, float x2, float x3, float t)
    {
        // Worked case x0=0, x1=0, x2=10, x3=10: c1=5, c2=15, c3=-10, so t=0.5 gives 5, t=0 gives
        // x1 and t=1 gives 10, which is x2.
        float c0 = x1;
        float c1 = .5F * (x2 - x0);
        float c2 = x0 - (2.5F * x1) + (2 * x2) - (.5F * x3);
        float c3 = (.5F * (x3 - x0)) + (1.5F * (x1 - x2));
        return (((((c3 * t) + c2) * t) + c1) * t) + c0;
    }


    /**
     * Copies a raw resource's bytes unchanged, 1024 at a time; on any exception it prints the
     * trace and returns null.
     */
    public byte[] readWavSample(int resid) {
        try (InputStream is = getContext().getResources().openRawResource(resid)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int readNum; (readNum = is.read(b)) != -1;) {
                bos.write(b, 0, readNum);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * The result stays null if opening the resource or decoding it throws.
     */
    public byte[] readMp3Sample(int resid) {
        byte[] b = null;
        try (InputStream is = getContext().getResources().openRawResource(resid)) {
            b = Mp3Decoder.decode(is, 0, 3000);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return b;
    }

    /**
     * Counts how many of the first ten rows, the first channel only, are on at one beat; it reads
     * the main grid alone, not the every-beat grid.
     */
    private int countSamples(int sequenceIndex) {
        int retVal = 0;
        for (int instrumentIndex = 0; instrumentIndex < NUM_INSTRUMENTS_PER_CHANNEL; instrumentIndex++) {
            retVal += sequences[instrumentIndex][sequenceIndex];
        }
        return retVal;
    }

    /**
     * Zero streams and one stream both give 1.0; each further stream takes attenuationPerStream dB
     * off, so three streams give -5 dB, about 0.562.
     */
    float calculateAttenuationFactor(int numSamples) {
        if (numSamples == 0) {
            return 1.0f;
        }
        return decibel2linear(-1 * attenuationPerStream * (numSamples - 1));
    }

    /**
     * Converts decibels to an amplitude ratio: 0 dB gives 1 and -20 dB gives 0.1.
     */
    public static float decibel2linear(float decibel) {
        return (float)Math.pow(10.0d, decibel / 20.0d);
    }

    /**
     * Builds one beat's slice byte by byte. Samples started on this beat contribute from their
     * first byte, and those started on each of the three previous beats contribute from one, two
     * or three slices in, so a sound rings across up to four beats before it is cut off.
     */
    public byte[] createMixedSample(int loopIndex) {
        int largestT = getSampleSize();
        float maxAmplitude = Byte.MAX_VALUE;
        byte[] retVal = new byte[largestT];
        for (int t = 0; t < largestT; t++) {
            short total1 = getPortionSum(t, loopIndex, samples);
            // Tails of the samples started on the three previous beats
            int seqIndex2 = (loopIndex - 1);
            // Near the loop start, the earlier-beat indices wrap to the end of the 64-beat loop
            // instead of going negative.
            if (loopIndex == 0) {
                seqIndex2 = 63;
            }
            // For loopIndex 1 the three earlier beats are 0, 63 and 62.
            int seqIndex3 = (loopIndex - 2);
            if (loopIndex < 2) {
                seqIndex3 = loopIndex + 62;
            }
            int seqIndex4 = (loopIndex - 3);
            if (loopIndex < 3) {
                seqIndex4 = loopIndex + 61;
            }
            short total4 = getPortionSum(t + (3 * largestT), seqIndex4, samples);
            short total3 = getPortionSum(t + (2 * largestT), seqIndex3, samples);
            short total2 = getPortionSum(t + largestT, seqIndex2, samples);

            // Each partial sum holds at most 30 rows of bytes, 30 × 127 = 3810 in size, so the int
            // total cannot overflow before it is clamped to -128..127.
            int totalInt = total1 + total2 + total3 + total4;
            retVal[t] = (byte)Math.max(Math.min(totalInt, maxAmplitude), Byte.MIN_VALUE);
        }
        return retVal;
    }

    /**
     * Sums byte t of each row that is on at the given beat; a row is on when its main-grid cell
     * plus its every-beat cell at beat % 16 is nonzero. A beat of -1 skips the grid and sums every
     * row. Rows with no sample, or shorter than t, add 0, and the short total stays within 30 ×
     * 127.
     */
    public short getPortionSum(int t, int loopIndex, byte[][] sampleArray) {
        short retVal = 0;

        for (int instrumentIndex = 0; instrumentIndex < NUM_INSTRUMENTS_PER_CHANNEL * numPanels; instrumentIndex++) {
            byte[] sample = sampleArray[instrumentIndex];
            int[] sequenceArray = sequences[instrumentIndex];
            int[] everyBeatSequence = everyBeatSequences[instrumentIndex];
            int sequenceValue = 1;
            short sampleValue = 0;
            if (loopIndex != -1) {
                sequenceValue = sequenceArray[loopIndex] + everyBeatSequence[loopIndex % 16];
            }
            if (sequenceValue != 0) {
                if (sample != null) {
                    if (t < sample.length) {
                        try {
                            sampleValue = sample[t];
                        } catch (ArrayIndexOutOfBoundsException aoobe) {
                            aoobe.printStackTrace();
                        }
                    }
                }
            }
            retVal = (short)(retVal + sampleValue);
        }
        return retVal;
    }


    public Bitmap getBitmap(int resourceIndex)
    {
        return getBitmapNew(resourceIndex);
    }

    private void readSamples() {

        int largestT = getSampleSize();
        // Rows 0-29 are each replaced below by a whole resource, so their lengths follow the
        // resources, not the slice size.
        samples = new byte[largestT][numPanels * NUM_INSTRUMENTS_PER_CHANNEL];

        samples[INDEX_HIHAT] = readWavSample(R.raw.m_hihat22050);
        samples[INDEX_SNARE] = readWavSample(R.raw.m_snare22050);
        samples[INDEX_KICK] = readWavSample(R.raw.m_kick22050);
        samples[INDEX_OPEN_HIHAT] = readWavSample(R.raw.m_hihat_open22050);
        samples[INDEX_RIDE] = readWavSample(R.raw.m_ride22050);
        samples[INDEX_LOW_TOM] = readWavSample(R.raw.m_low_tom22050);
        samples[INDEX_HIGH_TOM] = readWavSample(R.raw.m_high_tom22050);
        samples[INDEX_CRASH] = readWavSample(R.raw.m_crash22050);
        samples[INDEX_PIANO_1] = readWavSample(R.raw.conga1);
        samples[INDEX_PIANO_2] = readWavSample(R.raw.conga2);

        samples[INDEX_PIANO_C] = readWavSample(R.raw.piano_c22050);

        samples[INDEX_PIANO_D] = readWavSample(R.raw.piano_d22050);
        samples[INDEX_PIANO_E] = readWavSample(R.raw.piano_e22050);
        samples[INDEX_PIANO_F] = readWavSample(R.raw.piano_f22050);
        samples[INDEX_PIANO_G] = readWavSample(R.raw.piano_g22050);
        samples[INDEX_PIANO_A] = readWavSample(R.raw.piano_a22050);
        samples[INDEX_PIANO_B] = readWavSample(R.raw.piano_b22050);
        samples[INDEX_PIANO_CC] = readWavSample(R.raw.piano_cc22050);
        samples[INDEX_PIANO_DD] = readWavSample(R.raw.piano_dd22050);
        samples[INDEX_PIANO_EE] = readWavSample(R.raw.piano_ee22050);

        samples[INDEX_VIBES_C] = readWavSample(R.raw.chord_cm);
        samples[INDEX_VIBES_D] = readWavSample(R.raw.chord_dm);
        samples[INDEX_VIBES_E] = readWavSample(R.raw.chord_em);
        samples[INDEX_VIBES_F] = readWavSample(R.raw.chord_fm);
        samples[INDEX_VIBES_G] = readWavSample(R.raw.chord_gm);
        samples[INDEX_VIBES_A] = readWavSample(R.raw.chord_am);
        samples[INDEX_VIBES_B] = readWavSample(R.raw.chord_bm);
        samples[INDEX_VIBES_CC] = readWavSample(R.raw.chord_ccm);
        samples[INDEX_VIBES_DD] = readWavSample(R.raw.chord_ddm);
        samples[INDEX_VIBES_EE] = readWavSample(R.raw.chord_eem);

    }


    /**
     * Creates seven instrument panels but adds only the drum one; showPanel swaps in the others.
     * The last argument of the four quarter panels steps 0, 16, 32, 48, one per 16-beat quarter of
     * the loop.
     */
    private void addComponents() {
        mDrumInstrumentPanel = new InstrumentPanel(NUM_INSTRUMENTS_PER_CHANNEL, this, 0, true, "", true, 0);
        mDrumFirstFourInstrumentPanel = new InstrumentPanel(NUM_INSTRUMENTS_PER_CHANNEL, this, 0, true, "", false, 0);
        mDrumSecondFourInstrumentPanel = new InstrumentPanel(NUM_INSTRUMENTS_PER_CHANNEL, this, 0, true, "", false, 16);
        mDrumThirdFourInstrumentPanel = new InstrumentPanel(NUM_INSTRUMENTS_PER_CHANNEL, this, 0, true, "", false, 32);
        mDrumFourthFourInstrumentPanel = new InstrumentPanel(NUM_INSTRUMENTS_PER_CHANNEL, this, 0, true, "", false, 32 + 16);

        mDrumInstrumentPanel.setLocation(getValue(INSTRUMENT_PANEL_X), getValue(INSTRUMENT_PANEL_Y));
        add(mDrumInstrumentPanel);

        // Recorded so the first showPanel call has a panel to remove.
        mCurrentInstrumentPanel = mDrumInstrumentPanel;

        mPianoPanel = new InstrumentPanel(NUM_INSTRUMENTS_PER_CHANNEL, this, 1, false, "Piano", true, 0);

        mVibesPanel = new InstrumentPanel(NUM_INSTRUMENTS_PER_CHANNEL, this, 2, false, "Vibraphone", false, 0);


        Button playPauseButton = new Button(getBitmap("playpause.png"));
        playPauseButton.setLocation(getValue(BUTTON_X), getValue(PLAY_Y));
        playPauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                playPauseButtonClicked();
            }
        });
        add(playPauseButton) ;

        Button increaseButton = new Button(getBitmap("arrow_up.png"));
        increaseButton.setLocation(getValue(INCREASE_X), getValue(TEMPO_BUTTON_Y));
        increaseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                increaseTempo();
            }
        });
        add(increaseButton) ;

        mTempoCaption = new Label("Tempo", 20);
        mTempoCaption.setLocation(getValue(TEMPO_CAPTION_X), getValue(TEMPO_CAPTION_Y));
        mTempoCaption.setSize(getValue(TEMPO_LABEL_WIDTH),
                getValue(TEMPO_LABEL_HEIGHT));
        add(mTempoCaption);

        mTempoLabel = new Label(String.valueOf(mBeatsPerMinute),
                getValue(TEMPO_LABEL_SIZE));
        mTempoLabel.setLocation(getValue(BUTTON_X), getValue(TEMPO_LABEL_Y));
        mTempoLabel.setSize(getValue(TEMPO_LABEL_WIDTH),
                getValue(TEMPO_LABEL_HEIGHT));
        add(mTempoLabel);

        Button decreaseButton = new Button(getBitmap("arrow_down.png"));
        decreaseButton.setLocation(getValue(DECREASE_X), getValue(TEMPO_BUTTON_Y));
        decreaseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                decreaseTempo();
            }
        });
        add(decreaseButton) ;

        // Piano button
        Button pianoButton = new Button(getBitmap("piano_icon.png"));
        pianoButton.setLocation(getValue(BUTTON_X), getValue(PIANO_Y));
        pianoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                showPanel(mPianoPanel);
            }
        });
        add(pianoButton) ;

        // Drums button
        Button drumsButton = new Button(getBitmap("drums_icon.png"));
        drumsButton.setLocation(getValue(BUTTON_X), getValue(DRUMS_Y));
        drumsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                showPanel(mDrumInstrumentPanel);
            }
        });
        add(drumsButton);


        // Vibes button
        Button vibesButton = new Button(getBitmap("vibraphone_icon.png"));
        vibesButton.setLocation(getValue(BUTTON_X), getValue(VIBES_Y));
        vibesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                showPanel(mVibesPanel);
            }
        });
        add(vibesButton);

        // Quarter grid buttons, for beats 1-16, 17-32, 33-48 and 49-64 of the drum rows
        Button firstFourButton = new Button(getBitmap("first_four.png"));
        firstFourButton.setLocation(getValue(BUTTON_X), getValue(FIRST_Y));
        firstFourButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                firstFourClicked();
            }
        });
        add(firstFourButton);

        Button secondFourButton = new Button(getBitmap("second_four.png"));
        secondFourButton.setLocation(getValue(BUTTON_X), getValue(SECOND_Y));
        secondFourButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                secondFourClicked();
            }
        });
        add(secondFourButton);

        Button thirdFourButton = new Button(getBitmap("third_four.png"));
        thirdFourButton.setLocation(getValue(BUTTON_X), getValue(THIRD_Y));
        thirdFourButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                thirdFourClicked();
            }
        });
        add(thirdFourButton);

        Button fourthFourButton = new Button(getBitmap("fourth_four.png"));
        fourthFourButton.setLocation(getValue(BUTTON_X), getValue(FOURTH_Y));
        fourthFourButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fourthFourClicked();
            }
        });
        add(fourthFourButton);
    }

    public void firstFourClicked() {
        showPanel(mDrumFirstFourInstrumentPanel);
    }

    public void secondFourClicked() {
        showPanel(mDrumSecondFourInstrumentPanel);
    }

    public void thirdFourClicked() {
        showPanel(mDrumThirdFourInstrumentPanel);
    }

    public void fourthFourClicked() {
        showPanel(mDrumFourthFourInstrumentPanel);
    }


    /**
     * Keeps one instrument panel on screen at the fixed spot; picking the panel already shown
     * removes and re-adds it.
     */
    public void showPanel(InstrumentPanel wantedPanel) {
        remove(mCurrentInstrumentPanel);
        mCurrentInstrumentPanel = wantedPanel;
        add(mCurrentInstrumentPanel);
        mCurrentInstrumentPanel.setLocation(getValue(INSTRUMENT_PANEL_X), getValue(INSTRUMENT_PANEL_Y));
    }

    /**
     * Sets the stop flag so the audio thread ends after its current slice, and clears the cache
     * because each slice's length depends on the tempo. Playback resumes, and the tempo is saved,
     * only on the next play press. At 220 it stays 220.
     */
    public void increaseTempo() {
        stopClicked = true ;
        mBeatsPerMinute++;
        mBeatsPerMinute = Math.min(MAX_BPM, mBeatsPerMinute);
        mTempoLabel.setText(String.valueOf(mBeatsPerMinute));
        resetSpeed();
        invalidate();
    }

    /**
     * Mirror of increaseTempo with its floor at MIN_BPM: at 30 it stays 30.
     */
    public void decreaseTempo() {
        stopClicked = true ;
        mBeatsPerMinute--;
        mBeatsPerMinute = Math.max(MIN_BPM, mBeatsPerMinute);
        mTempoLabel.setText(String.valueOf(mBeatsPerMinute));
        resetSpeed();
        invalidate();
    }


    /**
     * Dropping every cached slice makes getMixedSample rebuild each beat at the current slice
     * size.
     */
    public void resetSpeed() {
        mixedSampleHash.clear();
        invalidate();
    }

    /**
     * When stopped, it saves the tempo and starts a new audio thread from beat 0; when playing, it
     * only sets the flag, and the thread ends after its slice.
     */
    public void playPauseButtonClicked() {
        if (stopClicked) {
            saveTempo();
            // mSampleSizeOfSamplesSet holds 0 throughout this class and getSampleSize is never
            // below 3004, so this branch clears the cache on every resume.
            if (getSampleSize() != mSampleSizeOfSamplesSet) {
                resetSpeed();
            }
            stopClicked = false;
            loopSamples();
        } else {
            stopClicked = true;
        }
    }

    public void stopButtonClicked() {
        stopClicked = true;
    }

    /**
     * Toggles one grid cell and drops the cache. The row is the panel's sequence offset times ten
     * plus instrumentIndex, and the column is sequenceIndex plus the panel's measure offset, so
     * column 3 on a panel with offset 16 toggles beat 19. It is synchronized with getMixedSample,
     * so the clear waits for any mix in progress and that mix cannot linger in the cache.
     */
    public synchronized void buttonClicked(int instrumentIndex, int sequenceIndex, InstrumentPanel panelClicked) {
        int sequenceOffSet = panelClicked.getSequenceOffset() * NUM_INSTRUMENTS_PER_CHANNEL;
        mixedSampleHash.clear();
        int[] sequence;
        if (panelClicked.isEveryBeat()) {
            sequence = everyBeatSequences[instrumentIndex + sequenceOffSet];
        } else {
            sequence = sequences[instrumentIndex + sequenceOffSet];
        }
        int measureOffset = panelClicked.getMeasureOffset();
        if (sequence[sequenceIndex + measureOffset] == 1) {
            sequence[sequenceIndex + measureOffset] = 0;
        } else {
            sequence[sequenceIndex + measureOffset] = 1;
        }
        // Only the main grid is written, so every-beat changes last only for this object's life.
        saveSequence();
    }

    /**
     * Serializes the main grid under SAVED_SEQUENCE_KEY; any failure is swallowed and the
     * previously stored value stays.
     */
    private void saveSequence() {
        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            String sequenceString = saveObjectToString(sequences);
            editor.putString(SAVED_SEQUENCE_KEY, sequenceString);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to the current value, 120 at construction, when no tempo is stored.
     */
    private void loadTempo() {
        SharedPreferences prefs = getPreferences();
        mBeatsPerMinute = prefs.getInt(SAVED_TEMPO_KEY, mBeatsPerMinute);
    }

    /**
     * commit writes synchronously on the calling thread, here the UI thread during a play press.
     */
    private void saveTempo() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(SAVED_TEMPO_KEY, mBeatsPerMinute);
        editor.commit();
    }

    /**
     * An absent or empty string, a failed read, or a stored grid whose row count is not 30 leaves
     * the all-zero grid from the constructor; column counts are not checked.
     */
    private void loadSequence() {
        SharedPreferences prefs = getPreferences();
        String sequenceString = prefs.getString(SAVED_SEQUENCE_KEY, null);
        if (sequenceString == null || sequenceString.equals("")) {
            return;
        }
        try {
            int[][] savedSequence = (int[][]) readObjectFromString(sequenceString);
            if (savedSequence.length == sequences.length) {
                sequences = savedSequence;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cases 1-9, 11 and 12 return fixed values rising with the case number. 10 has no case of its
     * own and, like any number outside 1-12, falls to the default 440, which sits between the
     * values for 9 and 11.
     */
    public static double getFrequency(int instrument) {
        double retVal;
        switch (instrument) {
            case 1:
                retVal = 261.63;
                break;
            case 12:
                retVal = 493.88  ;
                break;
            case 11:
                retVal = 466.16;
                break;
            case 2:
                retVal = 277.18;
                break;
            case 3:
                retVal = 293.66;
                break;
            case 4:
                retVal = 311.13;
                break;
            case 5:
                retVal = 329.63;
                break;
            case 6:
                retVal = 349.23;
                break;
            case 7:
                retVal = 369.99  ;
                break;
            case 8:
                retVal = 392;
                break;
            case 9:
                retVal = 415.3;
                break;
            default:
                retVal = 440;

        }
        return retVal;
    }


    /**
     * Builds each beat's slice once per cache lifetime; the first loop after a change pays the
     * build cost, and later loops get the same array back.
     */
    public synchronized byte[] getMixedSample(int loopIndex) {
        Integer key = loopIndex;
        byte[] retVal = mixedSampleHash.get(key);
        if (retVal == null) {
            retVal = createMixedSample(loopIndex);
            mixedSampleHash.put(key, retVal);
        }
        return retVal;
    }

    /**
     * Each call starts a new thread with its own player and counter, so playback restarts at beat
     * 0. The flag is checked once per beat, so a stop takes effect after the current slice is
     * written. A thread that a newer one has replaced ends the same way.
     */
    public void loopSamples() {

        Runnable audioLoop = new Runnable() {
            public void run() {

                AudioTrackPlayer player = new AudioTrackPlayer();
                int loop = 0 ;

                while (!stopClicked && mAudioThread == Thread.currentThread()) {

                    // loop counts beats since this thread started; the modulo restarts the pattern
                    // after beat 63.
                    loopIndex = loop % BEATS_PER_LOOP ;

                    loop++;

                    // The body runs once per beat, handing one slice to the player.
                    for (int wavTime = 0; wavTime < 1; wavTime++) {
                        byte[] newSamples = getMixedSample(loopIndex);
                        player.write(newSamples);
                    }
                }

            }

        };
        Thread t =
                new Thread(audioLoop);
        // Registered before start, so the new thread's first identity check sees itself and does
        // not exit at once.
        mAudioThread = t;
        t.start();

    }

    /**
     * Drawing is left to the child components.
     */
    public void onDraw(Canvas canvas) {
        super.paintComponents(canvas);
    }

    /**
     * Uses the same row and column mapping as buttonClicked; any nonzero cell counts as on.
     */
    public boolean beatActive(int instrument, int beat, InstrumentPanel panelToDraw) {
        int sequenceOffset = panelToDraw.getSequenceOffset() * NUM_INSTRUMENTS_PER_CHANNEL;
        int[] sequence;
        if (panelToDraw.isEveryBeat()) {
            sequence = everyBeatSequences[instrument + sequenceOffset];
        } else {
            sequence = sequences[instrument + sequenceOffset];
        }
        int offset = panelToDraw.getMeasureOffset();
        return sequence[beat + offset] != 0;
    }


    /**
     * Only resolution codes 1 and 2 give false; any other value gives true.
     */
    public boolean resolutionHasAds() {
        if (mResolution ==  1) {
            return false;
        }
        if (mResolution ==  2) {
            return false;
        }
        return true;
    }

    /**
     * Only sets the stop flag: the audio thread ends after its current slice, and the tempo is not
     * saved here.
     */
    public void onPause()
    {
        stopClicked = true;
    }
    
}

/*
 * Tests of SerialSoundPlayer over the app's real assets: sounds are queued with the different
 * enqueue methods, playAll from the base runs the queue to its end, and mPlayed records each
 * source in the order it played. Skippable, interruptible and plain sounds differ only in how
 * later calls treat them, which each test shows by comparing the played list and isPlaying.
 */
package cz.dorvaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialSoundPlayerTest extends AppTestBase {

    private SerialSoundPlayer mPlayer;
    /**
     * Counts completion callbacks; the tests expect one per drained queue, not one per sound.
     */
    private int mCompletions;

    @Before
    public void setUpPlayer() {
        mPlayer = new SerialSoundPlayer(RuntimeEnvironment.getApplication().getAssets());
        mPlayer.setOnCompletionListener(mp -> mCompletions++);
    }

    /**
     * Trace: dog and cat play, cow is skippable, so the later skippable hen replaces cow and the
     * plain pig queued after it; the result is dog, cat, hen. isPlaying is already true before
     * playAll because playback starts at the first enqueue.
     */
    @Test
    public void skippableSoundOverridesTheQueueFromTheFirstSkippableOn() throws Exception {
        mPlayer.enqueueSound("snd/en/dog.mp3");
        mPlayer.enqueueSound("snd/en/cat.mp3");
        mPlayer.enqueueSoundWhichCanBeSkipped("snd/en/cow.mp3");
        mPlayer.enqueueSound("snd/en/pig.mp3");
        mPlayer.enqueueSoundWhichCanBeSkipped("snd/en/hen.mp3");
        assertTrue(mPlayer.isPlaying());
        playAll();
        assertEquals(Arrays.asList(asset("snd/en/dog.mp3"), asset("snd/en/cat.mp3"), asset("snd/en/hen.mp3")), mPlayed);
        assertFalse(mPlayer.isPlaying());
        assertEquals(1, mCompletions);
    }

    /**
     * A plain sound ignores stopPlayingIfCan; an interruptible one stops, and the cow queued
     * behind it is dropped too, though cat still counts as played since it had started.
     */
    @Test
    public void onlyAnInterruptibleSoundIsStopped() throws Exception {
        mPlayer.enqueueSound("snd/en/dog.mp3");
        mPlayer.stopPlayingIfCan();
        assertTrue(mPlayer.isPlaying());
        playAll();

        mPlayer.enqueueSoundWhichCanBeInterrupted("snd/en/cat.mp3");
        mPlayer.enqueueSound("snd/en/cow.mp3");
        mPlayer.stopPlayingIfCan();
        assertFalse(mPlayer.isPlaying());
        playAll();
        assertEquals(Arrays.asList(asset("snd/en/dog.mp3"), asset("snd/en/cat.mp3")), mPlayed);
    }

    /**
     * A missing asset is passed over without ending the queue, and the raw file plus dog still
     * give a single completion.
     */
    @Test
    public void rawFileIsInterruptibleAndAMissingSoundIsSkipped() throws Exception {
        mPlayer.playRawFile(RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.invitation_pexeso));
        mPlayer.enqueueSound("snd/none.mp3");
        mPlayer.enqueueSound("snd/en/dog.mp3");
        playAll();
        assertEquals(Arrays.asList(raw(R.raw.invitation_pexeso), asset("snd/en/dog.mp3")), mPlayed);
        assertEquals(1, mCompletions);

        mPlayer.playRawFile(RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.invitation_pexeso));
        mPlayer.stopPlayingIfCan();
        assertFalse(mPlayer.isPlaying());
    }

    /**
     * Each random method queues exactly one sound, and playAll after each keeps the order known:
     * the first four must come from snd/game4, the admonishment from elsewhere.
     */
    @Test
    public void randomSoundsComeFromTheirFolders() throws Exception {
        List<DataSource> game4 = new ArrayList<>();
        for (String name : RuntimeEnvironment.getApplication().getAssets().list("snd/game4")) {
            game4.add(asset("snd/game4/" + name));
        }
        for (Runnable random : Arrays.<Runnable>asList(mPlayer::enqueueRandomCongratulation, mPlayer::enqueueRandomFanfare,
                mPlayer::enqueueRandomG4FixSound, mPlayer::enqueueRandomG4FindAnotherLetter, mPlayer::enqueueRandomAdmonish)) {
            random.run();
            playAll();
        }
        assertEquals(5, mPlayed.size());
        assertTrue(game4.containsAll(mPlayed.subList(0, 4)));
        assertFalse(game4.contains(mPlayed.get(4)));
    }
}

/*
 * Robolectric tests of AudioMixer's music volume. Setup gives every loaded source a faked
 * duration, starts from fresh singletons and loads one track, and volume() reads the left volume
 * of the mixer's private player through its shadow. The test checks that a fade starts silent,
 * that loading another track while it runs ends at 0.8, and that releasing during a fade raises
 * nothing on any thread.
 */
package com.zentelin.kunocombo.global;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private AudioMixer mMixer;

    @Before
    public void newProcessWithMusic() {
        // MediaInfo(1000, 0) is a 1000 ms duration with no preparation delay, used for any data
        // source the mixer loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameTest.forgetSingletons();
        mMixer = AudioMixer.getInstance();
        mMixer.initialize(mContext);
        mMixer.loadMusic(mContext, R.raw.music_calmbgm);
    }

    private float volume() {
        // Reads the private field by its name, so renaming that field in AudioMixer breaks this
        // helper.
        return shadowOf((MediaPlayer) GameTest.getField(AudioMixer.class, mMixer, "mMusicPlayer")).getLeftVolume();
    }

    @Test
    public void aFadeStartsSilentAndEndsWithItsTrack() throws InterruptedException {
        mMixer.fadeInMusic();
        assertEquals(0f, volume(), 0f);

        mMixer.loadMusic(mContext, R.raw.music_life_wave_2k);
        Thread.sleep(700);
        assertEquals(0.8f, volume(), 0f);

        ArrayList<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread during the release; the finally puts the
        // old handler back so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            mMixer.fadeInMusic();
            mMixer.release();
            Thread.sleep(700);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}

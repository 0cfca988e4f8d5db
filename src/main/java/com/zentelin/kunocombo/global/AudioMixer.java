/*
 * Keeps the game's sound in one lazily created instance. Short effects go through a SoundPool that
 * initialize loads once, and the current music track is one looping MediaPlayer. Settings from 0
 * to 100 become volume factors and on/off flags, which the play methods check. Outside a fade,
 * music plays at MUSIC_VOLUME_BASE times the factor. loadMusic must run before playMusic or
 * fadeInMusic, and a fade runs on its own Timer thread, sharing one lock with loadMusic and
 * release.
 */
package com.zentelin.kunocombo.global;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.zentelin.kunocombo.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioMixer
{
    private static final int NO_MUSIC = -1;

    /**
     * Created on the first getInstance call; initialize must still run before any effect is
     * played.
     */
    private static AudioMixer INSTANCE;
    private SoundPool mSoundPool;

    private MediaPlayer mMusicPlayer;

    private Timer mFadeTimer;

    private int mClickID;
    private int mPickID;
    private int mDropID;
    private int mDeleteID;
    private int mWonID;
    private int mLostID;
    private int mTeleportID;

    private boolean mEffectsOn = true;
    private boolean mMusicOn = true;

    private float mVolumeEffects = 1.0f;
    private float mVolumeMusic = 1.0f;

    /**
     * ID of the track in mMusicPlayer, or NO_MUSIC after release, so the next loadMusic builds a
     * new player even for the same track.
     */
    private int mLoadedMusicID = NO_MUSIC;

    private static final float MUSIC_VOLUME_BASE = 0.8f;

    private AudioMixer()
    {
        // DO-NOTHING
    }

    public static AudioMixer getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new AudioMixer();

        return INSTANCE;
    }

    public void initialize(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            SoundPool.Builder builder = new SoundPool.Builder();

            AudioAttributes mediaAudioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            builder.setAudioAttributes(mediaAudioAttributes)
                    .setMaxStreams(4);

            mSoundPool = builder.build();
        }
        else
        {
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }

        // Each load returns the sample ID that the play methods pass back to the pool.
        mClickID = mSoundPool.load(context, R.raw.click, 1);
        mPickID = mSoundPool.load(context, R.raw.pick, 1);
        mDropID = mSoundPool.load(context, R.raw.drop, 1);
        mDeleteID = mSoundPool.load(context, R.raw.delete_blocks, 1);
        mWonID = mSoundPool.load(context, R.raw.level_won, 1);
        mLostID = mSoundPool.load(context, R.raw.level_lost, 1);
        mTeleportID = mSoundPool.load(context, R.raw.teleport, 1);
    }

    public synchronized void loadMusic(Context context, int musicID)
    {
        // For the same track, the current player is kept as it is, playing or paused.
        if (musicID == mLoadedMusicID) {
            return;
        }

        // A running fade belongs to the old player.
        cancelFade();

        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }

        mMusicPlayer = MediaPlayer.create(context, musicID);
        // The created player is prepared but not started; playMusic or fadeInMusic starts it.
        mMusicPlayer.setLooping(true);

        mMusicPlayer.setVolume(MUSIC_VOLUME_BASE * mVolumeMusic, MUSIC_VOLUME_BASE * mVolumeMusic);
        mLoadedMusicID = musicID;
    }

    public synchronized void release()
    {
        mLoadedMusicID = NO_MUSIC;

        cancelFade();

        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }

        // After this, initialize must run again before any effect can play.
        mSoundPool.release();
        mSoundPool = null;
    }

    public void setVolumeMusic(int volume)
    {
        // Below 10 counts as off and pauses music, and above 90 snaps to full. For example, 50
        // gives 0.5 and a player volume of 0.8 times 0.5, or 0.4, while 5 stores 0.05 but pauses.
        mMusicOn = volume >= 10;

        if (volume > 90) {
            mVolumeMusic = 1.0f;
        }
        else {
            mVolumeMusic = volume / 100f;
        }

        if (mMusicPlayer != null) {
            mMusicPlayer.setVolume(MUSIC_VOLUME_BASE * mVolumeMusic, MUSIC_VOLUME_BASE * mVolumeMusic);
        }

        // Raising the setting from below 10 resumes music here, with no separate call needed.
        if (mMusicOn) {
            playMusic();
        }
        else {
            pauseMusic();
        }
    }

    public void setVolumeEffects(int volume)
    {
        // Uses the same mapping as music, but effects are only muted: 95 gives 1.0, 30 gives 0.3,
        // and 9 turns them off.
        mEffectsOn = volume >= 10;

        if (volume > 90) {
            mVolumeEffects = 1.0f;
        }
        else {
            mVolumeEffects = volume / 100f;
        }
    }

    public void playButtonClick()
    {
        if (mEffectsOn) {
            // Both channels scale with the setting, with priority 0, no loop and normal rate.
            mSoundPool.play(mClickID, 0.3f * mVolumeEffects, 0.3f * mVolumeEffects, 0, 0, 1);
        }
    }

    public void playClick()
    {
        if (mEffectsOn) {
            mSoundPool.play(mClickID, 0.6f * mVolumeEffects, 0.6f * mVolumeEffects, 0, 0, 1);
        }
    }

    public void playPick()
    {
        if (mEffectsOn) {
            // The rate is drawn between 0.85 and 1.15 on each call, so repeated picks vary in
            // pitch.
            mSoundPool.play(mPickID, 0.5f * mVolumeEffects, 0.5f * mVolumeEffects, 0, 0,
                    GlobalRandom.getFloat(0.85f, 1.15f));
        }
    }

    public void playDrop()
    {
        if (mEffectsOn) {
            mSoundPool.play(mDropID, 0.5f * mVolumeEffects, 0.5f * mVolumeEffects, 0, 0,
                    GlobalRandom.getFloat(0.85f, 1.15f));
        }
    }

    public void playDelete()
    {
        if (mEffectsOn) {
            mSoundPool.play(mDeleteID, 0.6f * mVolumeEffects, 0.6f * mVolumeEffects, 1, 0,
                    GlobalRandom.getFloat(0.85f, 1.15f));
        }
    }

    public void playWon()
    {
        if (mEffectsOn) {
            mSoundPool.play(mWonID, 0.3f * mVolumeEffects, 0.3f * mVolumeEffects, 2, 0, 1);
        }
    }

    public void playLost()
    {
        if (mEffectsOn) {
            mSoundPool.play(mLostID, 0.3f * mVolumeEffects, 0.3f * mVolumeEffects, 2, 0, 1);
        }
    }

    public void playTeleport()
    {
        if (mEffectsOn) {
            mSoundPool.play(mTeleportID, 0.7f * mVolumeEffects, 0.7f * mVolumeEffects, 3, 0, 1);
        }
    }

    public void playMusic()
    {
        if (mMusicOn) {
            if (mMusicPlayer != null && !mMusicPlayer.isPlaying()) {
                // Sets the level before starting, so the player resumes at the current setting
                // rather than at the zero that fadeInMusic starts from.
                mMusicPlayer.setVolume(MUSIC_VOLUME_BASE * mVolumeMusic, MUSIC_VOLUME_BASE * mVolumeMusic);
                mMusicPlayer.start();
            }
        }
    }

    public void pauseMusic()
    {
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            mMusicPlayer.pause();
        }
    }

    public synchronized void fadeInMusic()
    {
        if (mMusicOn) {
            if (mMusicPlayer != null && !mMusicPlayer.isPlaying()) {
                mMusicPlayer.setVolume(0f, 0f);
                mMusicPlayer.start();

                // Stops any older fade before the new timer takes its place in mFadeTimer.
                cancelFade();

                // Runs on the Timer's own thread every 300 ms, after a first delay of 300 ms. It
                // adds 0.1 per tick until it reaches MUSIC_VOLUME_BASE, which takes about eight
                // ticks or 2.4 s. It then sets the exact base volume and cancels the timer from
                // inside its task, which makes that tick the last. A tick that finds its timer
                // cancelled or replaced by loadMusic, release or a newer fade sets nothing.
                final Timer fadeTimer = new Timer();
                mFadeTimer = fadeTimer;
                mFadeTimer.schedule(
                        new TimerTask() {
                            float baseVolume = 0.0f;
                            @Override
                            public void run() {
                                // Uses the same lock as the synchronized methods, so a tick cannot
                                // interleave with loadMusic or release swapping the player.
                                synchronized (AudioMixer.this) {
                                    if (mFadeTimer != fadeTimer) {
                                        return;
                                    }
                                    baseVolume += 0.1f;
                                    // Multiplies by the current music setting on each tick, so a
                                    // setting change during the fade takes effect.
                                    mMusicPlayer.setVolume(baseVolume * mVolumeMusic, baseVolume * mVolumeMusic);
                                    if (baseVolume >= MUSIC_VOLUME_BASE) {
                                        // The last step can pass MUSIC_VOLUME_BASE, so the exact
                                        // base level replaces it.
                                        mMusicPlayer.setVolume(MUSIC_VOLUME_BASE * mVolumeMusic,
                                                MUSIC_VOLUME_BASE * mVolumeMusic);
                                        cancelFade();
                                    }
                                }
                            }
                        }, 300, 300);
            }
        }
    }

    private void cancelFade()
    {
        // Timer.cancel stops future ticks, and clearing the field makes a tick already waiting on
        // the lock return without effect.
        if (mFadeTimer != null) {
            mFadeTimer.cancel();
            mFadeTimer = null;
        }
    }
}

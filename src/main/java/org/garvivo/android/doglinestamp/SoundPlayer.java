/*
 * Keeps one shared instance holding two MediaPlayers, one for the gacha start sound and one for a
 * randomly picked voice clip. prepare must run first; until then both play methods do nothing.
 * After a voice playback, or when resetGachaStart is called, the used player is released and a new
 * one is created, so the next play starts from the beginning.
 */
package org.garvivo.android.doglinestamp;

import android.content.Context;
import android.media.MediaPlayer;

import org.garvivo.android.doglinestamp.util.AdUtils;
import org.garvivo.android.doglinestamp.util.ThreadHelper;

public class SoundPlayer {
    private static SoundPlayer INSTANCE = new SoundPlayer();

    private MediaPlayer gachaPlayer = null;
    private MediaPlayer voicePlayer = null;

    protected SoundPlayer() {
    }

    private int pickVoiceResource() {
        // The voice is picked again each time a voice player is created, so one playback and the
        // next can use different clips.
        if(AdUtils.randomIndex(2, -1) == 0) {
            return R.raw.voice_01;
        } else {
            return R.raw.voice_02;
        }
    }

    public static synchronized SoundPlayer getInstance() {
        return INSTANCE;
    }

    public void prepare(final Context context) {
        // Stops and releases the old player before replacing it.
        if(gachaPlayer != null) {
            gachaPlayer.stop();
            gachaPlayer.release();
            gachaPlayer = null;
        }
        // MediaPlayer.create returns null when it fails, and the play methods then do nothing.
        gachaPlayer = MediaPlayer.create(context, R.raw.gacha_start);

        if(voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
        }
        voicePlayer = MediaPlayer.create(context, pickVoiceResource());
    }

    public void playVoice(final Context context) {
        if(voicePlayer != null) {
            voicePlayer.start();

            //ボイス再生を2秒で停止する.
            ThreadHelper.postDelayed(new ThreadHelper.DelayedTask() {
                @Override
                public void run() {
                    voicePlayer.stop();
                    voicePlayer.release();
                    voicePlayer = MediaPlayer.create(context, pickVoiceResource());
                }
            }, 2000);
        }
    }

    public void playGachaStart() {
        if(gachaPlayer != null) {
            gachaPlayer.start();
        }
    }

    public void resetGachaStart(final Context context) {
        if(gachaPlayer != null) {
            gachaPlayer.stop();
            gachaPlayer.release();
            gachaPlayer = MediaPlayer.create(context, R.raw.gacha_start);
        }
    }
}

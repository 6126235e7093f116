package com.valrelin.miphoto.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One player shared by the whole process. pause is true whenever start may be called and release
 * is allowed. stopMediaPlayer pauses it, so that start can play it again.
 */
public abstract class MyMediaPlayer {

    private static final String TAG = MyMediaPlayer.class.getSimpleName();
    public static MediaPlayer mediaPlayer;
    public static boolean pause;

    public static void crearMediaPlayer(Context context, int idSound) {
        mediaPlayer = MediaPlayer.create(context, idSound);
        Utils.showLog(TAG, "mediaPlayer creado");
        // Starts as paused so the first startMediaPlayer plays. If create fails it returns null,
        // and every method below then does nothing.
        pause = true;
    }

    public static void startMediaPlayer() {
        if (mediaPlayer != null && pause) {
            mediaPlayer.start();
            pause = false;
            Utils.showLog(TAG, "mediaPlayer.start()");
        }
    }

    public static void stopMediaPlayer() {
        Utils.showLog(TAG, "stopMediaPlayer()");
        // Also once the sound has played to its end, so that release may follow.
        if (mediaPlayer != null && !pause) {
            mediaPlayer.pause();
            pause = true;
            Utils.showLog(TAG, "mediaPlayer.pause()");
        }
    }

    public static void releaseMediaPlayer() {
        Utils.showLog(TAG, "releaseMediaPlayer()");
        // Release only happens while stopped. A playing player is kept until stopMediaPlayer runs.
        if (mediaPlayer != null && pause) {
            mediaPlayer.release();
            mediaPlayer = null;
            Utils.showLog(TAG, "mediaPlayer.release and null()");
        }
    }

    public static int getPosicion() {
        Utils.showLog(TAG, " getPosicion()");
        int pos = 0;
        if (mediaPlayer != null) {
            pos = mediaPlayer.getCurrentPosition();
            Utils.showLog(TAG, "mediaPlayer.getCurrentPosition()");
        }
        return pos;
    }

    public static void putInPosicion(int pos) {
        // A position of 0 is skipped because a freshly created player is already at the start.
        if (pos != 0 && mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
            Utils.showLog(TAG, "mediaPlayer.seekTo(pos)");
        }
    }
}

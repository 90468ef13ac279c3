/*
 * Plays short raw-resource sounds through a single lazily created SoundPool instance. The first
 * request for a resource starts an asynchronous load and records the sample id it returns. A
 * request made before that load finishes is parked, and onLoadComplete marks the sample as loaded
 * and replays the parked request through playSoundWithParams. A failed load forgets the sample so
 * that the next request loads it again. The three play*Sound helpers play only when the matching
 * LibUtils setting allows it.
 */
package printer2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    /**
     * The pool is built with one stream, so only one sound plays at a time and SoundPool decides
     * by priority which stream gives way.
     */
    private SoundPool soundPool;

    /**
     * loadedSounds maps resource id to sample id, and loadedStates maps sample id to true once
     * loading succeeds.
     */
    private Map loadedSounds;
    private Map loadedStates;

    /**
     * Sample id to the latest parked request. A second request before the load completes replaces
     * the first, so only the last one plays.
     */
    private Map pendingSounds;

    /**
     * Class initialisation creates the instance once, on the first call to getInstance.
     */
    private static abstract class SoundPlayerHolder {

        final static SoundPlayer instance = new SoundPlayer();
    }

    public static SoundPlayer getInstance() {
        return SoundPlayerHolder.instance;
    }

    public static void playSound(Context context, int soundId) {
        // Defaults: full volume on both channels, priority 1, no looping (0), and normal rate (1).
        playSoundWithParams(context, soundId,1, 1, 1, 0, 1f);
    }

    public static void playSoundWithParams(Context context, int soundId, float volume1, float volume2, int priority, int loop, float rate) {

        SoundPlayer controller = getInstance();

        if (!controller.loadedSounds.containsKey(soundId)) {
            // load returns a sample id at once while loading continues in the background, so the
            // same resource is never loaded twice.
            controller.loadedSounds.put(soundId, controller.soundPool.load(context, soundId, priority));
        }

        Object streamId = controller.loadedSounds.get(soundId);

        Boolean isLoaded;

        if (streamId != null) {

            // Despite its local name, streamId holds the sample id, which keys both loadedStates
            // and pendingSounds.
            isLoaded = (Boolean) controller.loadedStates.get((int) streamId);
            if (isLoaded != null && isLoaded) {

                controller.soundPool.play((int) streamId, volume1, volume2, priority, loop, rate);

            } else {

                controller.pendingSounds.put((int) streamId, new PendingSound(context, soundId, volume1, volume2, priority, loop, rate));
            }
        }
    }

    // sound ids are raw resource ids
    public static void playSaleSound(Context context) {
        if (LibUtils.isPlayProductGone(true)) {
            SoundPlayer.playSound(context, R.raw.sale_alert);
        }
    }

    public static void playErrorSound(Context context) {
        if (LibUtils.isPlayProductNotFound(true)) {
            SoundPlayer.playSound(context, R.raw.sale_alert);
        }
    }

    public static void playWarningSound(Context context) {
        if (LibUtils.isPlaySoundScan(true)) {
            SoundPlayer.playSound(context, R.raw.scan_beep);
        }
    }

    /**
     * Status 0 means the load succeeded. The replay calls playSoundWithParams again, which now
     * finds the sample loaded and plays it before the parked request is removed. On failure, the
     * mapping to this sample id is removed so that the next request calls load again.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        if (status == 0) {

            this.loadedStates.put(sampleId, true);

            if (this.pendingSounds.containsKey(sampleId)) {

                PendingSound pendingSound = (PendingSound) this.pendingSounds.get(sampleId);
                if (pendingSound != null) {

                    SoundPlayer.playSoundWithParams(pendingSound.context, pendingSound.soundId, pendingSound.volume1, pendingSound.volume2, pendingSound.priority, pendingSound.loop, pendingSound.rate);
                }

                this.pendingSounds.remove(sampleId);
            }

        } else {

            this.pendingSounds.remove(sampleId);
            this.loadedSounds.values().remove(sampleId);
        }
    }

    /**
     * The listener is registered before any load can start, so every completion reaches
     * onLoadComplete.
     */
    private SoundPlayer() {

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();

        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();

        this.soundPool.setOnLoadCompleteListener(this);

        this.loadedSounds = new ConcurrentHashMap();
        this.loadedStates = new ConcurrentHashMap();

        this.pendingSounds = new ConcurrentHashMap();
    }

    /**
     * Captures a request's playback arguments and its Context until the load completes or fails.
     */
    private static class PendingSound {

        private final Context context;
        private final int soundId;

        private final float volume1;
        private final float volume2;

        private final int priority;
        private final int loop;
        private final float rate;

        public PendingSound(Context context, int soundId, float volume1, float volume2, int priority, int loop, float rate) {
            this.context = context;
            this.soundId = soundId;
            this.volume1 = volume1;
            this.volume2 = volume2;
            this.priority = priority;
            this.loop = loop;
            this.rate = rate;
        }
    }
}

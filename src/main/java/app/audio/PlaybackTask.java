/*
 * Reads the audio file named by the engine fully into memory, passes it through
 * AudioEngine.processSamples, then streams the result to the engine's AudioTrack in chunks.
 * Playback runs until the data is used up, isRunning clears, or the thread is interrupted. After
 * that it releases the track, using isTrackReleasing as a guard. The engine must have created and
 * initialized audioTrack before run is called, or the task logs an error and returns.
 */
package app.audio;

import android.media.AudioTrack;
import android.util.Log;

import app.pdf.viewer.utils.ViewUtils;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class PlaybackTask implements Runnable {

    public final AudioEngine engine;

    public PlaybackTask(AudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {

        byte[] audioData = null;
        FileInputStream data = null;
        try {
            data = new FileInputStream(engine.audioFile);

            audioData = IOUtils.toByteArray(data);
            audioData = AudioEngine.processSamples(audioData);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ViewUtils.closeQuietly(data);
        }

        // audioData is still null here when reading threw an IOException or processing gave no
        // data, and then nothing is played.
        if (audioData == null) {
            return;
        }

        if (engine.audioTrack == null || engine.audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(AudioEngine.TAG, "Audio Track can't initialize!");
            return;
        }

        engine.audioTrack.play();

        // Removing any pending callback before posting leaves exactly one progress callback
        // queued, which first runs 100 ms after play starts.
        engine.progressHandler.removeCallbacks(engine.progressRunnable);
        engine.progressHandler.postDelayed(engine.progressRunnable, 100);

        Log.v(AudioEngine.TAG, "Audio streaming started");

        int i = 0;
        while (i < audioData.length && engine.isRunning && !Thread.interrupted()) {
            // Each write is capped at bufferSize or the bytes left. With 10000 bytes and a
            // bufferSize of 4096, the writes cover 4096, 4096, then 1808.
            int s = engine.audioTrack.write(audioData, i, Math.min(engine.bufferSize, audioData.length - i));
            i += s;
        }

        // isTrackReleasing stops a second release while one is in progress. Setting audioTrack to
        // null afterwards marks the track as gone.
        if (engine.audioTrack != null && !engine.isTrackReleasing) {
            engine.isTrackReleasing = true;
            engine.audioTrack.stop();
            engine.audioTrack.release();
            engine.audioTrack = null;
            engine.isTrackReleasing = false;
        }

        // A cleared isRunning means playback was stopped from outside, so completion is reported
        // only when the loop ended some other way.
        if (engine.isRunning) {
            engine.completionHandler.sendEmptyMessage(0);
        }

        Log.v(AudioEngine.TAG, "Audio streaming finished. Samples written: " + audioData.length);
    }
}

package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Records from the microphone into audioFile and plays it back. Each start creates the recorder
 * or track and runs RecordTask or PlaybackTask on a worker thread; stop ends it. Samples are
 * 8-bit stereo PCM, so the level data sent to audioDataHandler is channel 0.
 */
public class AudioEngine {

    /**
     * Also the worker thread's name.
     */
    static final String TAG = "AudioEngine";
    private static final int SAMPLE_RATE = 44100;

    final File audioFile;
    final Handler audioDataHandler;
    final Handler completionHandler;
    /**
     * Bound to the main looper, so onProgress always runs on the main thread.
     */
    final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable onProgress;
    private Thread worker;

    AudioRecord audioRecord;
    AudioTrack audioTrack;
    int bufferSize;
    /**
     * Written by the caller of start and stop, and read by the worker task and progressRunnable on
     * other threads.
     */
    volatile boolean isRunning;
    boolean isRecordReleasing;
    boolean isTrackReleasing;

    /**
     * Calls onProgress every 100 ms on the main thread while a task runs.
     */
    final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable stops rescheduling itself once stop clears isRunning or the worker has
            // ended.
            if (isRunning && worker != null && worker.isAlive()) {
                onProgress.run();
                progressHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * @param audioDataHandler gets a Message with the level bytes of each recorded buffer
     * @param completionHandler gets message 0 when playback reaches the end of the file
     */
    public AudioEngine(File audioFile, Handler audioDataHandler, Handler completionHandler, Runnable onProgress) {
        this.audioFile = audioFile;
        this.audioDataHandler = audioDataHandler;
        this.completionHandler = completionHandler;
        this.onProgress = onProgress;
    }

    /**
     * Processing applied to samples on the way into the file and on the way out of it; samples
     * pass as they are, so playback gives back what was recorded.
     */
    static byte[] processSamples(byte[] samples) {
        return samples;
    }

    public void startRecording() {
        // Ends any running task and releases its recorder or track first, so only one task runs at
        // a time.
        stop();
        // 100 ms of samples per read (one level message each), more if the recorder needs it
        bufferSize = Math.max(SAMPLE_RATE / 10 * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_8BIT));
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_8BIT, bufferSize);
        start(new RecordTask(this));
    }

    public void startPlayback() {
        stop();
        bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_8BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STREAM);
        start(new PlaybackTask(this));
    }

    private void start(Runnable task) {
        // Set before the thread starts, so the task never sees false on its first check and exits
        // at once.
        isRunning = true;
        worker = new Thread(task, TAG);
        worker.start();
    }

    /**
     * Ends the running task and waits for it; a recorder or track the task did not release (it
     * failed to start) is released here.
     */
    public void stop() {
        // Cleared before the interrupt, so the task's loop ends even when the interrupt is not
        // seen.
        isRunning = false;
        progressHandler.removeCallbacks(progressRunnable);
        if (worker != null) {
            // The interrupt wakes a task blocked in a wait; join makes sure the task has ended
            // before the releases below.
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // Keeps the caller's interrupt status, which join cleared when it threw.
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
        // Released only after the worker has ended, so the task never uses a released object.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}

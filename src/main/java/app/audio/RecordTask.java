/*
 * Records from the engine's AudioRecord on an audio-priority thread. Each buffer is processed, the
 * processed bytes are written to engine.audioFile, and the bytes at even positions are sent to
 * audioDataHandler. The loop runs until isRunning clears or the thread is interrupted. Then it
 * closes the file and releases the recorder, using isRecordReleasing as a guard. audioRecord must
 * be initialized before run is called.
 */
package app.audio;

import android.media.AudioRecord;
import android.os.Message;
import android.util.Log;

import app.pdf.viewer.utils.ViewUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class RecordTask implements Runnable {

    public final AudioEngine engine;

    public RecordTask(AudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // Audio priority lets reads keep pace with capture while other threads compete for the
        // CPU.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

        FileOutputStream os = null;
        try {
            // If the file cannot be opened, os stays null. Recording still starts below, but the
            // read loop and file close are skipped.
            os = new FileOutputStream(engine.audioFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The same bufferSize array is reused for every read.
        byte[] audioData = new byte[engine.bufferSize];
        int readSize = 0;
        long readData = 0;

        if (engine.audioRecord == null || engine.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(AudioEngine.TAG, "Audio Record can't initialize!");
            // Closing os before the early return keeps the opened file from staying open.
            ViewUtils.closeQuietly(os);
            return;
        }

        engine.audioRecord.startRecording();

        // Removing any pending callback before posting leaves exactly one progress callback
        // queued, starting 100 ms after recording begins.
        engine.progressHandler.removeCallbacks(engine.progressRunnable);
        engine.progressHandler.postDelayed(engine.progressRunnable, 100);

        Log.v(AudioEngine.TAG, "Start recording");

        if(os!=null) {
            while (engine.isRunning && !Thread.interrupted()) {
                readSize = engine.audioRecord.read(audioData, 0, audioData.length);

                // readData accumulates every value read returns and is reported in the final log.
                readData += readSize;

                // A read that returned ERROR_INVALID_OPERATION is not processed, sent or written.
                if (AudioRecord.ERROR_INVALID_OPERATION != readSize) {
                    try {
                        byte[] result  = AudioEngine.processSamples(audioData);

                        // Keep only the bytes at even positions of the processed buffer
                        byte[] channel0 = null;
                        if (result != null) {
                            // Odd-length input keeps its last byte: 5 bytes give channel0 of
                            // length 3, holding positions 0, 2 and 4.
                            channel0 = new byte[(result.length + 1) / 2];
                            int j = 0;
                            for (int k = 0; k < result.length; k++) {
                                if ((k & 1) == 0) {
                                    channel0[j] = result[k];
                                    j++;
                                }
                            }
                        }

                        if (channel0 != null) {
                            // Each message carries its own copy of the even-position bytes in obj
                            // for the handler to consume.
                            Message msg = new Message();
                            msg.obj = Arrays.copyOf(channel0, channel0.length);
                            engine.audioDataHandler.sendMessage(msg);
                        }

                        // The file gets the full processed buffer, including the odd positions
                        // that the handler does not receive.
                        if (result != null) {
                            os.write(result);
                        }


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // The file is closed only after the loop exits, so every processed buffer has been
                // written first.
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // isRecordReleasing stops a second release while one is in progress. Setting audioRecord
        // to null afterwards marks the recorder as gone.
        if (engine.audioRecord != null && !engine.isRecordReleasing) {
            engine.isRecordReleasing = true;
            engine.audioRecord.stop();
            engine.audioRecord.release();
            engine.audioRecord = null;
            engine.isRecordReleasing = false;
        }

        Log.v(AudioEngine.TAG, String.format("Recording stopped. Samples read: %d", readData));
    }
}

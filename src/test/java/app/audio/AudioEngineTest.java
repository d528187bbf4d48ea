/*
 * Drives AudioEngine under Robolectric with a fake microphone source and a listener on audio track
 * output, using one cache file for both directions. Recording writes each buffer it reads to the
 * file and posts one level array per buffer to the first handler, and the runnable runs once over
 * the recording. Playback reads the file back in chunks of the track's minimum buffer size and
 * then signals the second handler.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

    private final Looper main = Looper.getMainLooper();
    /**
     * Both tests use this file in the app cache directory: the playback test writes it first, and
     * the recording test expects the engine to write it.
     */
    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio.pcm");

    @Test
    public void recordsBuffersToTheFileAndPostsChannelZeroLevels() throws Exception {
        // The microphone gives three buffers (channel 0 = 10, 20, 30; channel 1 one more), then waits.
        CountDownLatch fed = new CountDownLatch(1);
        // A single-element array lets the anonymous source update the count; it holds the number
        // of buffers already handed out.
        int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The fourth call signals the test and then blocks, so exactly three buffers reach
                // the engine; if the reading thread is interrupted, it returns an error code
                // instead of data.
                if (reads[0] == 3) {
                    fed.countDown();
                    try {
                        Thread.sleep(10_000);
                    } catch (InterruptedException e) {
                        return AudioRecord.ERROR_INVALID_OPERATION;
                    }
                }
                reads[0]++;
                for (int i = 0; i < size; i++) {
                    // Each byte is ten times the buffer number plus the index parity, so buffer 2
                    // gives 20 at even offsets and 21 at odd ones.
                    data[offset + i] = (byte) (reads[0] * 10 + i % 2);
                }
                return size;
            }
        });
        List<byte[]> levels = new ArrayList<>();
        int[] ticks = {0};
        AudioEngine engine = new AudioEngine(file, new Handler(main, msg -> levels.add((byte[]) msg.obj)),
                new Handler(main), () -> ticks[0]++);

        engine.startRecording();
        assertTrue(fed.await(5, TimeUnit.SECONDS));
        // Lets the main looper deliver the level messages posted from the recording side.
        shadowOf(main).idleFor(Duration.ofMillis(100));
        engine.stop();
        shadowOf(main).idle();

        int size = engine.bufferSize;
        byte[] written = FileUtils.readFileToByteArray(file);
        assertEquals(3 * size, written.length);
        assertEquals(10, written[0]);
        assertEquals(11, written[1]);
        // This is the odd byte of the third buffer: 3 * 10 + 1 = 31.
        assertEquals(31, written[2 * size + 1]);
        assertEquals(3, levels.size());
        // There is one level byte per sample pair, taken from the even (channel 0) bytes, so the
        // second buffer yields size / 2 copies of 20.
        byte[] level = new byte[size / 2];
        Arrays.fill(level, (byte) 20);
        assertArrayEquals(level, levels.get(1));
        assertEquals(1, ticks[0]);
        assertNull(engine.audioRecord);
    }

    @Test
    public void playsTheFileBackInBufferChunksAndReportsCompletion() throws Exception {
        byte[] data = new byte[10_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        FileUtils.writeByteArrayToFile(file, data);
        ShadowAudioTrack.setMinBufferSize(4096);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        List<Integer> chunks = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            played.write(audio, 0, audio.length);
            chunks.add(audio.length);
        });
        int[] done = {0};
        AudioEngine engine = new AudioEngine(file, new Handler(main),
                new Handler(main, msg -> ++done[0] > 0), () -> { });

        engine.startPlayback();
        // Polls for up to 500 * 10 ms, running main-thread messages between sleeps, until
        // completion is reported.
        for (int t = 0; t < 500 && done[0] == 0; t++) {
            Thread.sleep(10);
            shadowOf(main).idle();
        }

        assertEquals(1, done[0]);
        assertArrayEquals(data, played.toByteArray());
        // The 10,000 bytes are cut at the 4096-byte minimum buffer: two full chunks, then 10,000 -
        // 8,192 = 1,808.
        assertEquals(Arrays.asList(4096, 4096, 1808), chunks);
        assertNull(engine.audioTrack);
    }
}

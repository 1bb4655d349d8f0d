/*
 * Drives BassmodModule as the app's JavaScript would, checking the events it fires and the values
 * it returns. The files are silent WAVs generated per test, and one test serves a file over a
 * loopback HTTP server. An overriding fireEvent turns each event into a string and queues it: the
 * name, then the state, cause or error detail. The await helper then consumes the queue up to a
 * wanted event. Order checks are made against seen, which keeps everything consumed so far. After
 * each test, playback is paused and everything is released.
 */
package nl.obdalin.bassmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.un4seen.bass.BASS;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.appcelerator.kroll.KrollDict;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the module as the app's JavaScript would, on short silent 8000 Hz mono WAV files.
 */
@RunWith(RobolectricTestRunner.class)
public class BassmodModuleTest {

    /**
     * Gives each test a fresh directory, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A blocking queue, because events may arrive from threads other than the test's while await
     * is waiting.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final List<String> seen = new ArrayList<>();

    private final BassmodModule module = new BassmodModule() {
        @Override
        public void fireEvent(String event, KrollDict data) {
            // change events keep their state, complete events their cause, and all others their
            // error.
            Object detail = event.equals(EVENT_CHANGE) ? data.get("state")
                    : event.equals(EVENT_COMPLETE) ? data.get("cause") : data.get("error");
            // Progress events keep only their name, so their data never enters a comparison.
            events.add(event.equals(EVENT_PROGRESS) ? event : event + " " + detail);
            // The module's own firing still runs after recording.
            super.fireEvent(event, data);
        }
    };

    @After
    public void releaseBass() {
        // Pausing and releasing everything keeps any stream or playback from outlasting the test.
        module.pause();
        module.releaseTotal();
    }

    private File wav(double seconds) throws Exception {
        // 8000 Hz, 16-bit, mono, signed, little-endian, so one frame is 2 bytes.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // For example, 0.8 s gives 6400 frames, written as 12800 zero bytes; the cast truncates
        // any fraction.
        int frames = (int) (8000 * seconds);
        File file = folder.newFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Waits for the event, keeping every event until then in seen. */
    private void await(String event) throws InterruptedException {
        String e;
        do {
            // Each poll waits up to 5 s; on timeout the failure lists what was seen so far.
            e = events.poll(5, TimeUnit.SECONDS);
            if (e == null) {
                fail("no " + event + " after " + seen);
            }
            seen.add(e);
        } while (!e.equals(event));
    }

    @Test
    public void playsAFileToTheEnd() throws Exception {
        // A file: URL is accepted as well as a plain path. The 0.8 s comes from 12800 bytes
        // divided by 2 bytes per frame and 8000 Hz.
        double total = module.prepareFile("file://" + wav(0.8), 0, 0, false);
        assertEquals(0.8, total, 0.001);
        assertEquals(8000, module.getFrequency(), 0);
        module.play(true);
        assertTrue(module.isPlaying());
        await("complete end of audio file");
        await("change 2");
        // Only the first six events are compared, so later ones don't matter.
        assertEquals(List.of("change 1", "change 4", "change 3", "progress", "complete end of audio file", "change 2"),
                seen.subList(0, 6));
        assertFalse(module.isPlaying());
    }

    @Test
    public void missingAndNonAudioFilesFireErrors() throws Exception {
        // A valid stream is loaded first, so the failing call has a previous length it must not
        // return.
        module.prepareFile(wav(1).getPath(), 0, 0, false);
        // Neither loaded nor the previous stream's length.
        assertEquals(0, module.prepareFile(folder.getRoot() + "/missing.wav", 0, 0, true), 0);
        // The failed load must fire no second "change 1".
        assertEquals(1, Collections.frequency(events, "change 1"));
        File text = folder.newFile();
        Files.writeString(text.toPath(), "not audio");
        module.prepareFile(text.getPath(), 0, 0, true);
        // An empty file is expected to fail with the same error as the text file, and differently
        // from the missing one.
        module.prepareFile(folder.newFile().getPath(), 0, 0, true);
        List<String> errors = new ArrayList<>();
        for (String e : events) {
            if (e.startsWith("error")) {
                errors.add(e);
            }
        }
        // One error for each of the three failing loads; the valid first load adds none.
        assertEquals(3, errors.size());
        assertNotEquals(errors.get(0), errors.get(1));
        assertEquals(errors.get(1), errors.get(2));
    }

    @Test
    public void streamsAUrlAndSeeksOnceDownloaded() throws Exception {
        byte[] audio = Files.readAllBytes(wav(1).toPath());
        List<String> agents = new ArrayList<>();
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Records the agent of every request; the test expects exactly one request.
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sending 4096 bytes and then pausing 600 ms means only about 0.25 s of the 1 s of
                // audio has arrived when prepareUrl returns. The seek target of 0.8 s therefore
                // waits for the rest.
                out.write(audio, 0, 4096);
                out.flush();
                Thread.sleep(600);
                out.write(audio, 4096, audio.length - 4096);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        try {
            module.setUserAgent("AudiolezenTest/1.0");
            String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/a.wav";
            // The full 1 s is reported although only the first chunk has arrived, since the length
            // is worked out from the response's content length.
            double total = module.prepareUrl(url, 0, 0, false);
            assertEquals(1, total, 0.001);
            assertEquals(List.of("AudiolezenTest/1.0"), agents);
            module.seekTo(0.8, false);
            // The position stays at 0 until the data at 0.8 s has downloaded.
            assertEquals(0, module.getCurrentPosition(), 0);
            await("change 10");
            assertEquals(0.8, module.getCurrentPosition(), 0.001);
            // A seek still waiting for data is dropped with its stream.
            module.prepareUrl(url, 0, 0, false);
            module.seekTo(0.8, true);
            // A 3 s file without autoplay replaces the URL stream before its data arrives.
            module.prepareFile(wav(3).getPath(), 0, 0, false);
            Thread.sleep(400);
            // After 400 ms, still at 0 and not playing: the pending seek never reached the new
            // stream.
            assertEquals(0, module.getCurrentPosition(), 0);
            assertFalse(module.isPlaying());
        } finally {
            // Stops at once, without waiting for the delayed response to finish.
            server.stop(0);
        }
    }

    @Test
    public void seekToMovesThePosition() throws Exception {
        // With nothing prepared, the percentage is 0.
        assertEquals(0, module.getPercentage(), 0);
        module.prepareFile(wav(1).getPath(), 0, 0, false);
        module.seekTo(0.5, false);
        await("change 9");
        await("change 10");
        assertEquals(0.5, module.getCurrentPosition(), 0.001);
        // 0.5 s of a 1 s file is 50 percent.
        assertEquals(50, module.getPercentage(), 0.1);
    }

    @Test
    public void clipEndCompletesAndPauses() throws Exception {
        // 0.3 is the clip end; the final true starts playback without a play call.
        module.prepareFile(wav(1).getPath(), 0, 0.3, true);
        await("complete end of audioclip");
        await("change 2");
        double position = module.getCurrentPosition();
        // The upper bound of 0.6 shows that playback stopped near the clip end instead of running
        // on to 1 s.
        assertTrue(position + "", position >= 0.3 && position < 0.6);
    }

    @Test
    public void playWithOffsetStartsAtTheOffset() throws Exception {
        File file = wav(1);
        long started = System.nanoTime();
        // The returned value is the whole file's 1 s, not the 0.4 s that remains.
        assertEquals(1, module.playWithOffset(file.getPath(), 0.6, true), 0.001);
        Thread.sleep(150);
        double position = module.getCurrentPosition();
        // 0.6 + 0.15 s gives about 0.75; up to 1 allows for clock steps.
        assertTrue(position + "", position >= 0.7 && position <= 1);
        await("complete end of audio file");
        // The remaining 0.4 s, not the whole second.
        assertTrue((System.nanoTime() - started) / 1e9 < 0.9);
        // A missing file gives -1.
        assertEquals(-1, module.playWithOffset(folder.getRoot() + "/missing.wav", 0.6, true), 0);
        // That frees the offset stream; no other stream stays open.
        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
        for (int handle = 1; handle < 10000; handle++) {
            // BASS_ChannelGetInfo returns false for any handle not in use, so every handle in this
            // range must be free.
            assertFalse("stream " + handle, BASS.BASS_ChannelGetInfo(handle, info));
        }
    }

    @Test
    public void changeTempoPicksTheSequenceLength() throws Exception {
        module.prepareFile(wav(1).getPath(), 0, 0, false);
        module.changeTempo(-30);
        module.changeTempo(-10);
        module.changeTempo(10);
        List<String> set = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BassmodModule")) {
            if (item.msg.startsWith("Set Channel BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS to ")) {
                set.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
            }
        }
        // Tempos -30, -10 and 10 are expected to give sequence lengths of 8, 41 and 82 ms, taken
        // from the last word of each log line.
        assertEquals(List.of("8.0", "41.0", "82.0"), set);
    }

    private double playFor(long millis) throws InterruptedException {
        // Rewinds, plays for the given time, then returns the position in seconds, pausing after
        // the read.
        module.seekTo(0, false);
        module.play(true);
        Thread.sleep(millis);
        double position = module.getCurrentPosition();
        module.pause();
        return position;
    }

    @Test
    public void tempoAndFrequencySpeedPlaybackUp() throws Exception {
        module.prepareFile(wav(3).getPath(), 0, 0, false);
        module.changeTempo(100);
        double position = playFor(300);
        // At normal speed 300 ms reaches about 0.3 s, so over 0.45 needs about 1.5 times speed or
        // more.
        assertTrue(position + "", position > 0.45);
        // Tempo is reset, so the second measurement tests frequency alone: 16000 is twice the
        // file's 8000 Hz.
        module.changeTempo(0);
        module.changeFrequency(16000);
        position = playFor(300);
        assertTrue(position + "", position > 0.45);
    }

    @Test
    public void setTimerIntervalSpeedsUpProgress() throws Exception {
        module.prepareFile(wav(3).getPath(), 0, 0, true);
        module.setTimerInterval(50);
        Thread.sleep(500);
        module.pause();
        int progress = 0;
        for (String e : events) {
            progress += e.equals("progress") ? 1 : 0;
        }
        // Half a second at an interval of 50 should give at least four progress events.
        assertTrue(progress + " progress events", progress >= 4);
    }

    @Test
    public void releaseFreesTheStreamAndReleaseTotalBass() throws Exception {
        File file = wav(1);
        module.prepareFile(file.getPath(), 0, 0, true);
        module.release();
        assertFalse(module.isPlaying());
        module.releaseTotal();
        module.prepareFile(file.getPath(), 0, 0, false);
        // BASS_StreamCreateFile fails with BASS_ERROR_INIT while BASS is not initialised, and that
        // code is expected as the error detail.
        assertTrue(events.contains("error " + BASS.BASS_ERROR_INIT));
    }
}

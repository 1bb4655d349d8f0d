/*
 * Stand-in for the native BASS audio library, written for this project from BassmodModule's calls.
 * Streams read PCM WAV, AIFF and AU with javax.sound.sampled, from a file or over HTTP (downloaded on
 * a background thread). There is no sound device: a playback clock moves each playing stream's
 * position with real time, by its tempo and frequency, and calls its syncs. Positions and lengths
 * are in bytes of decoded 16-bit audio (BASS_POS_BYTE, the one mode); the constants and error
 * codes are this stand-in's own.
 */
package com.un4seen.bass;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class BASS
{
	public static final int BASS_OK = 0;
	public static final int BASS_ERROR_FILEOPEN = 1; // missing file, HTTP error
	public static final int BASS_ERROR_FILEFORM = 2; // not PCM WAV, AIFF or AU
	public static final int BASS_ERROR_HANDLE = 3;
	public static final int BASS_ERROR_INIT = 4;
	public static final int BASS_ERROR_POSITION = 5;
	public static final int BASS_ERROR_DECODE = 6; // a decoding channel can't play; a tempo source must decode
	public static final int BASS_ERROR_NOTAVAIL = 7; // tempo attributes on a stream that is not a tempo stream
	public static final int BASS_ERROR_ILLPARAM = 8;
	public static final int BASS_ERROR_NONET = 9; // no connection

	public static final int BASS_CONFIG_NET_AGENT = 1;
	public static final int BASS_SAMPLE_LOOP = 1;
	public static final int BASS_STREAM_DECODE = 2;
	public static final int BASS_POS_BYTE = 0;
	public static final int BASS_FILEPOS_DOWNLOAD = 1;
	public static final int BASS_FILEPOS_END = 2;
	public static final int BASS_SYNC_POS = 0;
	public static final int BASS_SYNC_END = 1;
	public static final int BASS_ACTIVE_STOPPED = 0;
	public static final int BASS_ACTIVE_PLAYING = 1;
	public static final int BASS_ACTIVE_PAUSED = 2;
	public static final int BASS_CTYPE_STREAM_WAV = 1;
	public static final int BASS_CTYPE_STREAM_AIFF = 2;
	public static final int BASS_CTYPE_STREAM_AU = 3;
	public static final int BASS_CTYPE_STREAM_MP3 = 4;

	public static class BASS_CHANNELINFO
	{
		public int freq, chans, ctype;
	}

	public interface SYNCPROC
	{
		void SYNCPROC(int handle, int channel, int data, Object user);
	}

	private record Sync(int handle, int channel, int type, long param, SYNCPROC proc, Object user)
	{
	}

	private static final class Chan
	{
		int handle;
		Chan src; // a tempo stream's decoding source, which holds the audio, its position and syncs
		boolean decode, loop, freeSource;
		int freq, chans, ctype, frame; // frame: bytes of one frame in the file
		long start, size, length; // file offset of the audio, file size, decoded length
		volatile long downloaded;
		volatile boolean freed;
		HttpURLConnection conn;
		double pos;
		final List<Sync> syncs = new ArrayList<>();
		final Map<Integer, Float> attribs = new HashMap<>();
		int state = BASS_ACTIVE_STOPPED;
		long last;

		Chan base()
		{
			return src != null ? src : this;
		}

		int bytesPerFrame()
		{
			return chans * 2;
		}

		long available()
		{
			return downloaded >= size ? length : Math.max(0, (downloaded - start) / frame * bytesPerFrame());
		}
	}

	private static final Map<Integer, Chan> chans = new ConcurrentHashMap<>();
	private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> BASS_OK);
	private static int lastHandle;
	private static boolean init;
	private static String agent;

	static {
		Thread clock = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				tick();
			}
		}, "BASS clock");
		clock.setDaemon(true);
		clock.start();
	}

	/** Moves every playing stream on; the syncs it reaches are called after the lock is let go. */
	private static void tick()
	{
		List<Runnable> calls = new ArrayList<>();
		synchronized (BASS.class) {
			long now = System.nanoTime();
			for (Chan c : chans.values()) {
				if (c.state != BASS_ACTIVE_PLAYING) {
					continue;
				}
				Chan b = c.base();
				double speed = (1 + c.attribs.getOrDefault(BASS_FX.BASS_ATTRIB_TEMPO, 0f) / 100)
					* c.attribs.getOrDefault(BASS_FX.BASS_ATTRIB_TEMPO_FREQ, (float) b.freq) / b.freq;
				double from = b.pos;
				double to = Math.min(b.available(), from + (now - c.last) / 1e9 * speed * b.freq * b.bytesPerFrame());
				c.last = now;
				b.pos = to;
				boolean end = to >= b.length;
				for (Sync s : b.syncs) {
					if (s.type == BASS_SYNC_END ? end : from < s.param && to >= s.param) {
						calls.add(() -> s.proc.SYNCPROC(s.handle, s.channel, 0, s.user));
					}
				}
				if (end) {
					if (c.loop) {
						b.pos = 0;
					} else {
						c.state = BASS_ACTIVE_STOPPED;
					}
				}
			}
		}
		calls.forEach(Runnable::run);
	}

	private static boolean ok(int code)
	{
		error.set(code);
		return code == BASS_OK;
	}

	private static Chan get(int handle)
	{
		Chan c = chans.get(handle);
		ok(c == null ? BASS_ERROR_HANDLE : BASS_OK);
		return c;
	}

	private static Chan playable(int handle)
	{
		Chan c = get(handle);
		return c == null || ok(c.decode ? BASS_ERROR_DECODE : BASS_OK) ? c : null;
	}

	private static int add(Chan c)
	{
		c.handle = ++lastHandle;
		chans.put(c.handle, c);
		ok(BASS_OK);
		return c.handle;
	}

	private static int failed(Exception e)
	{
		ok(e instanceof UnsupportedAudioFileException ? BASS_ERROR_FILEFORM
			: e instanceof FileNotFoundException ? BASS_ERROR_FILEOPEN : BASS_ERROR_NONET);
		return 0;
	}

	public static int BASS_ErrorGetCode()
	{
		return error.get();
	}

	public static int BASS_GetVersion()
	{
		return 0x02040000;
	}

	public static synchronized boolean BASS_Init(int device, int freq, int flags)
	{
		init = true;
		return ok(BASS_OK);
	}

	public static synchronized boolean BASS_Free()
	{
		for (int handle : chans.keySet()) {
			BASS_StreamFree(handle);
		}
		init = false;
		return ok(BASS_OK);
	}

	public static boolean BASS_PluginFree(int handle)
	{
		return ok(BASS_OK); // no plugins are loaded
	}

	public static synchronized boolean BASS_SetConfigPtr(int option, Object value)
	{
		if (option != BASS_CONFIG_NET_AGENT) {
			return ok(BASS_ERROR_ILLPARAM);
		}
		agent = (String) value;
		return ok(BASS_OK);
	}

	/**
	 * Reads the format from the start of the file (head); the audio starts at the offset, on a whole
	 * frame, or after the header.
	 */
	private static Chan open(byte[] head, long size, long offset, int flags) throws UnsupportedAudioFileException, IOException
	{
		AudioFileFormat file = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(head));
		ByteArrayInputStream in = new ByteArrayInputStream(head);
		AudioSystem.getAudioInputStream(in); // leaves in at the start of the audio
		long header = head.length - in.available();
		AudioFormat format = file.getFormat();
		Chan c = new Chan();
		c.freq = (int) format.getSampleRate();
		c.chans = format.getChannels();
		c.frame = format.getFrameSize();
		c.ctype = file.getType() == AudioFileFormat.Type.WAVE ? BASS_CTYPE_STREAM_WAV
			: file.getType() == AudioFileFormat.Type.AIFF ? BASS_CTYPE_STREAM_AIFF : BASS_CTYPE_STREAM_AU;
		long end = file.getFrameLength() == AudioSystem.NOT_SPECIFIED ? size
			: Math.min(size, header + (long) file.getFrameLength() * c.frame);
		c.start = header + Math.max(0, offset - header) / c.frame * c.frame;
		c.size = size;
		c.length = Math.max(0, end - c.start) / c.frame * c.bytesPerFrame();
		c.decode = (flags & BASS_STREAM_DECODE) != 0;
		c.loop = (flags & BASS_SAMPLE_LOOP) != 0;
		return c;
	}

	/** length 0 reads to the end of the file. */
	public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags)
	{
		if (!ok(init ? BASS_OK : BASS_ERROR_INIT)) {
			return 0;
		}
		File f = new File(file);
		try (InputStream in = new FileInputStream(f)) {
			long size = length > 0 ? Math.min(f.length(), offset + length) : f.length();
			Chan c = open(in.readNBytes(4096), size, offset, flags);
			c.downloaded = size;
			return add(c);
		} catch (UnsupportedAudioFileException | IOException e) {
			return failed(e);
		}
	}

	private static HttpURLConnection connect(String url, long from) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (agent != null) {
			conn.setRequestProperty("User-Agent", agent);
		}
		if (from > 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		if (conn.getResponseCode() >= 400) {
			throw new FileNotFoundException(url + ": HTTP " + conn.getResponseCode());
		}
		return conn;
	}

	/** The format comes from the start of the file; with an offset the audio is fetched from there. */
	public static synchronized int BASS_StreamCreateURL(String url, int offset, int flags, Object proc, Object user)
	{
		if (!ok(init ? BASS_OK : BASS_ERROR_INIT)) {
			return 0;
		}
		try {
			HttpURLConnection head = connect(url, 0);
			byte[] bytes = head.getInputStream().readNBytes(4096);
			HttpURLConnection data = head;
			if (offset > 0) {
				head.disconnect();
				data = connect(url, offset);
			}
			long at = data.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? offset : 0;
			Chan c = open(bytes, at + data.getContentLengthLong(), offset, flags);
			c.downloaded = data == head ? bytes.length : at;
			c.conn = data;
			Thread download = new Thread(() -> {
				byte[] buffer = new byte[8192];
				try (InputStream in = c.conn.getInputStream()) {
					for (int n; !c.freed && (n = in.read(buffer)) > 0; ) {
						c.downloaded += n;
					}
				} catch (IOException e) {
					// freed or cut off: the stream keeps what it has
				}
			}, "BASS download");
			download.setDaemon(true);
			download.start();
			return add(c);
		} catch (UnsupportedAudioFileException | IOException e) {
			return failed(e);
		}
	}

	public static synchronized boolean BASS_StreamFree(int handle)
	{
		Chan c = chans.remove(handle);
		if (!ok(c == null ? BASS_ERROR_HANDLE : BASS_OK)) {
			return false;
		}
		c.freed = true;
		c.state = BASS_ACTIVE_STOPPED;
		if (c.conn != null) {
			c.conn.disconnect();
		}
		if (c.src != null && c.freeSource) {
			BASS_StreamFree(c.src.handle);
		}
		return ok(BASS_OK);
	}

	static synchronized int tempoCreate(int handle, int flags)
	{
		Chan src = get(handle);
		if (src == null || !ok(src.decode ? BASS_OK : BASS_ERROR_DECODE)) {
			return 0;
		}
		Chan c = new Chan();
		c.src = src;
		c.decode = (flags & BASS_STREAM_DECODE) != 0;
		c.loop = (flags & BASS_SAMPLE_LOOP) != 0;
		c.freeSource = (flags & BASS_FX.BASS_FX_FREESOURCE) != 0;
		return add(c);
	}

	public static synchronized long BASS_StreamGetFilePosition(int handle, int mode)
	{
		Chan c = get(handle);
		return c == null ? -1 : mode == BASS_FILEPOS_END ? c.base().size : c.base().downloaded;
	}

	public static synchronized boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info)
	{
		Chan c = get(handle);
		if (c == null) {
			return false;
		}
		info.freq = c.base().freq;
		info.chans = c.base().chans;
		info.ctype = c.base().ctype;
		return true;
	}

	public static synchronized long BASS_ChannelGetLength(int handle, int mode)
	{
		Chan c = get(handle);
		return c == null ? -1 : c.base().length;
	}

	public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos)
	{
		Chan c = get(handle);
		return c == null ? -1 : (double) pos / c.base().bytesPerFrame() / c.base().freq;
	}

	public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos)
	{
		Chan c = get(handle);
		return c == null ? -1 : (long) (pos * c.base().freq) * c.base().bytesPerFrame();
	}

	/** Tempo (percent), pitch, frequency and sequence length, on tempo streams only. */
	public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value)
	{
		Chan c = get(handle);
		if (c == null || !ok(c.src == null ? BASS_ERROR_NOTAVAIL
				: attrib < BASS_FX.BASS_ATTRIB_TEMPO || attrib > BASS_FX.BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS ? BASS_ERROR_ILLPARAM : BASS_OK)) {
			return false;
		}
		c.attribs.put(attrib, value);
		return true;
	}

	public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart)
	{
		Chan c = playable(handle);
		if (c == null) {
			return false;
		}
		if (restart) {
			c.base().pos = 0;
		}
		c.state = BASS_ACTIVE_PLAYING;
		c.last = System.nanoTime();
		return true;
	}

	public static synchronized boolean BASS_ChannelPause(int handle)
	{
		Chan c = playable(handle);
		if (c == null) {
			return false;
		}
		c.state = BASS_ACTIVE_PAUSED;
		return true;
	}

	public static synchronized int BASS_ChannelIsActive(int handle)
	{
		Chan c = get(handle);
		return c == null ? BASS_ACTIVE_STOPPED : c.state;
	}

	public static synchronized long BASS_ChannelGetPosition(int handle, int mode)
	{
		Chan c = get(handle);
		return c == null ? -1 : (long) c.base().pos / c.base().bytesPerFrame() * c.base().bytesPerFrame();
	}

	public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode)
	{
		Chan c = get(handle);
		if (c == null || !ok(pos < 0 || pos > c.base().length ? BASS_ERROR_POSITION : BASS_OK)) {
			return false;
		}
		c.base().pos = pos / c.base().bytesPerFrame() * c.base().bytesPerFrame();
		return true;
	}

	/** BASS_SYNC_END at the end of playback, BASS_SYNC_POS when playback passes the byte position param. */
	public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user)
	{
		Chan c = get(handle);
		if (c == null) {
			return 0;
		}
		c.base().syncs.add(new Sync(++lastHandle, handle, type, param, proc, user));
		return lastHandle;
	}

	public static synchronized boolean BASS_ChannelRemoveSync(int handle, int sync)
	{
		Chan c = get(handle);
		return c != null && ok(c.base().syncs.removeIf(s -> s.handle == sync) ? BASS_OK : BASS_ERROR_HANDLE);
	}
}

/*
 * Plays audio through the BASS library for a Titanium app: each prepare call builds a decoding
 * stream from a local path or URL, wraps it in a BASS_FX tempo stream so tempo, pitch and sample
 * rate can change during playback, and reports to JavaScript through progress, change, error and
 * complete events. The static chan handle is the one piece of playback state; prepareFile,
 * prepareUrl and playWithOffset free it and replace it, and every other method acts on whatever it
 * holds at that moment. Two daemon timers read the same state: the progress timer reports position
 * while playing, and the download timer finishes a seek that seekTo put off until enough bytes
 * have arrived. onAppCreate must have initialised BASS before any stream is created.
 */
package nl.obdalin.bassmod;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

/**
 * Change events carry a numeric state: 1 loaded, 2 paused, 3 playing, 4 starting, 9 seeking, 10
 * seeked.
 */
@Kroll.module(name = "Bassmod", id = "nl.obdalin.bassmod")
public class BassmodModule extends KrollModule {

    /**
     * Event names heard by JavaScript listeners: progress carries the time in seconds, change a
     * state and description, error an error code and description, and complete a cause.
     */
    public static final String EVENT_PROGRESS = "progress";
    public static final String EVENT_CHANGE = "change";
    public static final String EVENT_ERROR = "error";
    public static final String EVENT_COMPLETE = "complete";

    // Standard Debugging variables
    private static final String TAG = "BassmodModule";
    /**
     * Passed as the forward flag of play whenever a prepare call or a seek starts playback.
     */
    public boolean blnPlayForward = true;
    /**
     * Set by seekTo when playback was running or autoplay was asked for, and cleared once the seek
     * succeeds or fails; every prepare call clears it so a seek waiting on the old stream cannot
     * start the new one.
     */
    public boolean autoPlayAfterSeek;
    protected KrollProxy proxy;
    /**
     * Channel info filled by each prepare call; freq and getFrequency read its sample rate from
     * here.
     */
    private BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
    // Declare timer variables
    protected Timer progressTimer;
    /**
     * Watches how much of the current stream has downloaded and retries a deferred seek.
     */
    protected Timer downloadTimer;
    private String audioUrl;
    /**
     * Static, so all module instances share one playback stream; 0 means no stream, and after a
     * successful prepare it holds the tempo stream, which owns its decoding source.
     */
    private static int chan; // stream handle
    private static double freq; // default frequency (obtained from audio file)
    /**
     * Stream length in file bytes, not decoded sample bytes, used by playWithOffset to turn
     * seconds into a file byte offset.
     */
    private long totalBytes;
    private double totalTime;
    /**
     * Pending seek: the target in seconds and the file byte it needs; a byte value above 0 means a
     * seek is waiting for the download timer, 0 means none.
     */
    private double seekRequestTime;
    private double seekRequestPosByte;
    /**
     * Seconds added to the channel position by getCurrentPosition; only playWithOffset sets it
     * above 0, because its stream starts partway into the file, so channel time 0 equals
     * offsetTime.
     */
    private double audioOffset = 0;
    /**
     * Period and first delay of the progress timer; Timer.schedule rejects values of 0 or below.
     */
    private long lngTimerIntervalMs = 500; //timerinterval in milliseconds
    /**
     * Tempo change in percent applied by play; it also picks the sequence length there.
     */
    private float tempo_perc = 0f;         // temposhift in % (original tempo = 0)
    /**
     * Sequence length passed to BASS_FX before each tempo change; play and changeTempo overwrite
     * any value set through setSeqMS.
     */
    private static float seq_ms;             // sequence length in milliseconds, default is 82

    /**
     * Called by BASS when the stream reaches its end: fires complete, then pause stops the
     * progress timer and fires the paused state.
     */
    private final BASS.SYNCPROC EndSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(TAG, "End of Audio by SYNCEND!");
            KrollDict props = new KrollDict();
            props.put("cause", "end of audio file");
            fireEvent(EVENT_COMPLETE, props);
            Log.d(TAG, "complete audio file fired");
            pause();
        }
    };

    /**
     * Called by BASS when playback passes the clip end byte set by a prepare call; handle is this
     * sync's own handle, so removing it makes the clip end fire once per prepare.
     */
    private final BASS.SYNCPROC EndClipSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(TAG, "End of Audio clipt by EndClipSync!");
            KrollDict props = new KrollDict();
            props.put("cause", "end of audioclip");
            fireEvent(EVENT_COMPLETE, props);
            Log.d(TAG, "complete audioclip fired");
            pause();
            BASS.BASS_ChannelRemoveSync(chan, handle);
        }
    };

    /**
     * Titanium calls this static hook at app start; it opens the default output device (-1) at
     * 44100 Hz and resets the shared handle and defaults.
     */
    public static void onAppCreate(TiApplication app) {
        Log.d(TAG, "inside onAppCreate");
        // initialize default output device
        BASS.BASS_Init(-1, 44100, 0);

        // set useragent
        String useragent = "SampleApp_BASSforAndroid_2.4_20161209";
        // The agent string is sent with URL streams created afterwards; setUserAgent replaces it.
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, useragent);

        // log version of Bass and BASS_FX
        Log.d(TAG, "BASS version: " + BASS.BASS_GetVersion());
        Log.d(TAG, "BASS_FX version: " + BASS_FX.BASS_FX_GetVersion());

        chan = 0;
        freq = 44100;
        // Starting sequence length; play and changeTempo later choose 8, 41 or 82 from the tempo.
        seq_ms = 82; // <20 (low speedchange) - 82 (default) - 100 (high ms>

    }

    public BassmodModule() {
        super();

    }

    //Methods
    @Kroll.method
    public String example() {
        Log.d(TAG, "example called");
        return "hello world";
    }

    //example property accessor method
    @Kroll.getProperty
    public String getExampleProp() {
        Log.d(TAG, "get example property");
        return "hello world";
    }

    /**
     * Takes the value but only logs it; getExampleProp still returns its fixed string.
     */
    @Kroll.setProperty
    public void setExampleProp(String value) {
        //example property setter method
        Log.d(TAG, "set example property: " + value);
    }

    /**
     * Only streams created after this call send the new agent.
     */
    @Kroll.method
    public void setUserAgent(String ua) {
        Log.d(TAG, "setting bass useragent for android: " + ua);
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, ua);
    }

    /**
     * Returns the length in seconds, or 0 when the file cannot be opened. Order matters: the old
     * stream and any pending seek are dropped first, the new length is read before seekTo so its
     * byte math has a total, and the end syncs are set on the final handle. startpos and endpos
     * are seconds; an endpos not above startpos plays to the end.
     */
    @Kroll.method
    public double prepareFile(String url, double startpos, double endpos, boolean autoplay) throws IOException {

        // strip file scheme, then remove the current stream
        if (url.startsWith("file://")) {
            url = url.substring(7);
        }

        audioUrl = url;
        audioOffset = 0;
        seekRequestPosByte = 0; // a seek waiting for the old stream's data is dropped
        autoPlayAfterSeek = false;
        // Frees the previous tempo stream, and with it its source and its syncs.
        BASS.BASS_StreamFree(chan);

        // create a file stream
        Log.d(TAG, "prepareFile: " + url + " to position " + startpos + " [until " + endpos + "]");
        // BASS_STREAM_DECODE makes a stream that is not played directly but read by the tempo
        // stream built below.
        chan = BASS.BASS_StreamCreateFile(url, 0, 0, BASS.BASS_STREAM_DECODE);
        if (chan == 0) {
            Log.d(TAG, "StreamCreateFile error " + BASS.BASS_ErrorGetCode());
            fireError(BASS.BASS_ErrorGetCode(), "Error loading " + url);
            totalTime = 0;
            return totalTime;
        } else {
            Log.d(TAG, "StreamCreateFile success");

            // get file frequency
            BASS.BASS_ChannelGetInfo(chan, info);
            // info is read from the decoding source, before it is wrapped.
            freq = info.freq;
            Log.d(TAG, "File frequency is " + freq);

            // Check file type
            if (info.ctype == BASS.BASS_CTYPE_STREAM_MP3) {
                Log.d(TAG, "File type is MP3");
            }

            // create a stream channel using TEMPO
            int source = chan;
            // BASS_FX_FREESOURCE hands the source to the tempo stream, so freeing chan later frees
            // both.
            chan = BASS_FX.BASS_FX_TempoCreate(chan, BASS.BASS_SAMPLE_LOOP | BASS_FX.BASS_FX_FREESOURCE);

            // check stream channel
            if (chan == 0) {
                Log.d(TAG, "TempoCreateURL " + BASS.BASS_ErrorGetCode());
                fireError(BASS.BASS_ErrorGetCode(), "Error creating fxstream " + audioUrl);
                // No tempo stream took ownership, so the source is freed here.
                BASS.BASS_StreamFree(source);
            } else {
                Log.d(TAG, "TempoCreate success");
            }

            // get total bytes
            totalBytes = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END);
            // totalBytes is the file size, while totalTime comes from the decoded length, e.g.
            // 10,584,000 decoded bytes of 44100 Hz 16-bit stereo give 60 s.
            long lenbytes = BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE);
            totalTime = BASS.BASS_ChannelBytes2Seconds(chan, lenbytes);

            // set begintime
            if (startpos > 0) {
                // seekTo also starts playback when autoplay is set, so play is called directly
                // only when starting from position 0.
                this.seekTo(startpos, autoplay);
            } else {
                if (autoplay) {
                    this.play(blnPlayForward);
                }
            }
        }

        Log.d(TAG, "after streamCreateUrl");
        // Restarts the download watcher for the new handle; it drives the retry of a seek that had
        // to wait.
        downloadProgressTimer();
        // Loaded fires after any autoplay, so listeners may see starting and playing before it.
        fireState(1, "audio loaded");
        Log.d(TAG, "change fired");

        //set Syncronization
        BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0); // set as syncroniztion proc as a end of audio

        // set clip-endtime
        if (endpos > startpos) {
            // The clip end is a byte position in decoded data, e.g. endpos 30 at 44100 Hz 16-bit
            // stereo gives 5,292,000 bytes.
            long endbytes = BASS.BASS_ChannelSeconds2Bytes(chan, endpos);
            BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_POS, endbytes, EndClipSync, 0);
            Log.d(TAG, "Audio clip end set to " + endpos + " sec [" + endbytes + " bytes]");
        } else {
            BASS.BASS_ChannelRemoveSync(chan, 0);
        }

        // set audiofile length
        Log.d(TAG, "totalTime: " + totalTime);
        return totalTime;
    }

    /**
     * Same flow as prepareFile for a network URL, returning seconds or 0; no scheme is stripped,
     * and the channel info is read from the tempo stream rather than its source.
     */
    @Kroll.method
    public double prepareUrl(String url, double startpos, double endpos, boolean autoplay) throws IOException {

        audioUrl = url;
        audioOffset = 0;
        seekRequestPosByte = 0; // a seek waiting for the old stream's data is dropped
        autoPlayAfterSeek = false;
        BASS.BASS_StreamFree(chan);

        // create a stream
        Log.d(TAG, "prepareUrl: " + url + " to position " + startpos + " [until " + endpos + "]");
        // Offset 0 opens from the start, and no download callback is given.
        chan = BASS.BASS_StreamCreateURL(url, 0, BASS.BASS_STREAM_DECODE, null, 0);
        if (chan == 0) {
            Log.d(TAG, "StreamCreateURL error " + BASS.BASS_ErrorGetCode());
            fireError(BASS.BASS_ErrorGetCode(), "Error loading " + url);
            totalTime = 0;
            return totalTime;
        } else {
            Log.d(TAG, "StreamCreateURL success");

            // create a stream channel using TEMPO
            int source = chan;
            chan = BASS_FX.BASS_FX_TempoCreate(chan, BASS.BASS_SAMPLE_LOOP | BASS_FX.BASS_FX_FREESOURCE);

            // check stream channel
            if (chan == 0) {
                Log.d(TAG, "TempoCreateURL " + BASS.BASS_ErrorGetCode());
                fireError(BASS.BASS_ErrorGetCode(), "Error creating fxstream " + audioUrl);
                BASS.BASS_StreamFree(source);
            } else {
                Log.d(TAG, "TempoCreate success");
            }

            // get total bytes
            totalBytes = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END);
            long lenbytes = BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE);
            totalTime = BASS.BASS_ChannelBytes2Seconds(chan, lenbytes);

            // get file data
            BASS.BASS_ChannelGetInfo(chan, info);
            freq = info.freq;
            Log.d(TAG, "File frequency is " + freq);

            // set begintime
            if (startpos > 0) {
                this.seekTo(startpos, autoplay);
            } else {
                if (autoplay) {
                    this.play(blnPlayForward);
                }
            }

        }

        Log.d(TAG, "after streamCreateUrl");
        downloadProgressTimer();
        fireState(1, "audio loaded");
        Log.d(TAG, "change fired");

        //set Syncronization
        BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0); // set as syncroniztion proc as a end of audio

        // set clip-endtime
        if (endpos > startpos) {
            long endbytes = BASS.BASS_ChannelSeconds2Bytes(chan, endpos);
            BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_POS, endbytes, EndClipSync, 0);
            Log.d(TAG, "Audio clip end set to " + endpos + " sec [" + endbytes + " bytes]");
        } else {
            BASS.BASS_ChannelRemoveSync(chan, 0);
        }

        Log.d(TAG, "totalTime: " + totalTime);
        return totalTime;
    }

    /**
     * Applies the stored sequence length and tempo, then calls ChannelPlay with restart false so
     * playback resumes from the current position after a pause or seek. Success starts the
     * progress timer and fires playing; failure fires error -1 with the BASS code in its
     * description. Attribute failures are only logged and do not stop playback.
     */
    @Kroll.method
    public void play(boolean forward) {

        fireState(4, "starting");

        // set sequence MS before SetAttribute(BASS_ATTRIB_TEMPO)
        if (tempo_perc < -20) {
            seq_ms = 8;
        } else if (tempo_perc < 0) {
            seq_ms = 41;
        } else {
            seq_ms = 82;
        }

        // With the branches above, below -20 % gives 8 ms, from -20 up to 0 gives 41 ms, and 0 or
        // faster gives 82 ms; e.g. tempo_perc -10 gives 41.
        if (!BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS, seq_ms)) {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS (" + seq_ms + ") error: " + BASS.BASS_ErrorGetCode());
        } else {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS to " + seq_ms);
        }


        // set tempo before channelPlay
        if (!BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO, tempo_perc)) {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO (" + tempo_perc + ") error: " + BASS.BASS_ErrorGetCode());
        } else {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO set to " + tempo_perc);
        }

        // Start play
        if (!BASS.BASS_ChannelPlay(chan, false)) {
            Log.d(TAG, "ChannelPlay error: " + BASS.BASS_ErrorGetCode());
            fireError(-1, "ChannelPlay error: " + BASS.BASS_ErrorGetCode());
        } else {
            // set timer to update progress
            startProgressTimer();
            Log.d(TAG, "Play started");
            fireState(3, "playing");
        }

    }

    /**
     * Also called by both end syncs and by seekTo; it fires paused even if nothing was playing.
     */
    @Kroll.method
    public void pause() {
        BASS.BASS_ChannelPause(chan);
        stopProgressTimer();
        fireState(2, "paused");
    }

    /**
     * Takes effect at once on the current stream; the value is stored even if BASS rejects it, so
     * the next play applies it again.
     */
    @Kroll.method
    public void changeTempo(float value) {
        Log.d(TAG, "set new tempo to " + value);

        // set sequence MS before SetAttribute(BASS_ATTRIB_TEMPO)
        if (value < -20) {
            seq_ms = 8;
        } else if (value < 0) {
            seq_ms = 41;
        } else {
            seq_ms = 82;
        }

        // Same thresholds as play, e.g. -30 gives 8 ms.
        if (!BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS, seq_ms)) {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS (" + seq_ms + ") error: " + BASS.BASS_ErrorGetCode());
        } else {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS to " + seq_ms);
        }

        if (!BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO, value)) {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO (" + value + ") error: " + BASS.BASS_ErrorGetCode());
        } else {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO set to " + value);
        }
        tempo_perc = value;

    }

    /**
     * The value lasts only until the next play or changeTempo, which recompute it from the tempo.
     */
    @Kroll.method
    public void setSeqMS(float value) {
        seq_ms = value;

        if (!BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS, seq_ms)) {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS (" + seq_ms + ") error: " + BASS.BASS_ErrorGetCode());
        } else {
            Log.d(TAG, "Set Channel BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS to " + seq_ms);
        }
    }

    /**
     * Restarts the progress timer with the new period even when paused, so progress events run
     * until the next pause.
     */
    @Kroll.method
    public void setTimerInterval(long value) {
        lngTimerIntervalMs = value;
        this.stopProgressTimer();
        this.startProgressTimer();
        Log.d(TAG, "set new timerinterval to " + value);
    }

    /**
     * Sets the sample rate attribute of the tempo stream; getFrequency still reports the rate read
     * at prepare time.
     */
    @Kroll.method
    public void changeFrequency(float value) {
        Log.d(TAG, "set new frequency to " + value);
        BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, value);
    }

    /**
     * Pitch goes to the tempo stream directly and is not stored, so a stream from a new prepare
     * call starts at its default pitch.
     */
    @Kroll.method
    public void changePitch(float value) {
        Log.d(TAG, "set new pitch to " + value);
        BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, value);
    }

    /**
     * Only the playing state counts; paused, stalled or stopped channels return false.
     */
    @Kroll.method
    public boolean isPlaying() {
        //checking is playing
        return BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING;
    }

    /**
     * Reads the tempo stream's byte position, converts it to seconds, narrows it to float and adds
     * audioOffset; e.g. 5 s into a stream opened by playWithOffset at 60 s gives 65.
     */
    @Kroll.method
    public double getCurrentPosition() {
        float pos = (float) BASS.BASS_ChannelBytes2Seconds(chan, BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE));
        return pos + audioOffset;
    }

    @Kroll.method
    public double getTotalTime() {
        return totalTime;
    }

    /**
     * Rate read from the channel info at the last prepare, not the value set by changeFrequency.
     */
    @Kroll.method
    public double getFrequency() {
        return info.freq;
    }

    /**
     * Plays from offsetTime seconds by reopening the source at a matching file byte offset instead
     * of seeking. A first pass opens the whole stream only to measure totalBytes and totalTime;
     * that stream is freed and a second one is opened at the offset and wrapped again. Returns
     * totalTime of the whole file, or -1 if any step fails. No clip end or download timer is set
     * here.
     */
    @Kroll.method
    public double playWithOffset(String url, double offsetTime, boolean autoplay) {
        double res;
        // remove old stream
        BASS.BASS_StreamFree(chan);
        audioOffset = 0;
        seekRequestPosByte = 0; // a seek waiting for the old stream's data is dropped
        autoPlayAfterSeek = false;

        // create a new stream
        if (url.startsWith("http")) {
            // Any url beginning with http, https included, opens as a network stream; anything
            // else as a file path.
            chan = BASS.BASS_StreamCreateURL(url, 0, BASS.BASS_STREAM_DECODE, null, 0);
        } else {
            // handle file+streams
            if (url.startsWith("file://")) url = url.substring(7);
            chan = BASS.BASS_StreamCreateFile(url, 0, 0, BASS.BASS_STREAM_DECODE);
        }

        if (chan == 0) {
            Log.d(TAG, "StreamCreateURL error " + BASS.BASS_ErrorGetCode());
            fireError(BASS.BASS_ErrorGetCode(), "Error loading " + url);
            res = -1;
        } else {
            Log.d(TAG, "StreamCreateURL success");
            audioUrl = url;

            // create a stream channel using TEMPO
            int source = chan;
            chan = BASS_FX.BASS_FX_TempoCreate(chan, BASS.BASS_SAMPLE_LOOP | BASS_FX.BASS_FX_FREESOURCE);

            // check stream channel
            if (chan == 0) {
                Log.d(TAG, "TempoCreateURL " + BASS.BASS_ErrorGetCode());
                fireError(BASS.BASS_ErrorGetCode(), "Error creating fxstream " + audioUrl);
                BASS.BASS_StreamFree(source);
                res = -1;
            } else {
                Log.d(TAG, "TempoCreate success");

                // get total bytes
                totalBytes = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END);
                long lenbytes = BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE);
                totalTime = BASS.BASS_ChannelBytes2Seconds(chan, lenbytes);

                // Set before reopening so getCurrentPosition reports time in the whole file, not
                // in the shortened stream.
                audioOffset = offsetTime;

                // get file frequency
                BASS.BASS_ChannelGetInfo(chan, info);
                freq = info.freq;
                Log.d(TAG, "File frequency is " + freq);

                // calculate seekposition based on time
                double seekPosBytes = totalBytes * offsetTime / totalTime;
                // Maps seconds to file bytes in proportion, e.g. 4,000,000 bytes, 200 s and offset
                // 50 give 1,000,000; the cast drops any fraction.
                int intSeekPosBytes = (int) seekPosBytes;
                Log.d(TAG, "create new stream with offset to " + intSeekPosBytes + " bytes (was " + seekPosBytes + " [length: " + totalBytes + " bytes]");

                // free the measuring stream, then handle remote streams
                BASS.BASS_StreamFree(chan);
                // The measuring tempo stream and its source are freed first; the same source is
                // then reopened at the byte offset.
                if (url.startsWith("http")) {
                    chan = BASS.BASS_StreamCreateURL(audioUrl, intSeekPosBytes, BASS.BASS_STREAM_DECODE, null, 0);
                } else {
                    // handle file+streams
                    chan = BASS.BASS_StreamCreateFile(url, intSeekPosBytes, 0, BASS.BASS_STREAM_DECODE);
                }

                if (chan == 0) {
                    Log.d(TAG, "StreamCreateURL error " + BASS.BASS_ErrorGetCode());
                    fireError(BASS.BASS_ErrorGetCode(), "Error loading " + audioUrl);
                    res = -1;
                } else {
                    Log.d(TAG, "new StreamCreateURL success with offset " + intSeekPosBytes);

                    //set Syncronization
                    BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0); // set as syncroniztion proc as a end of audio

                    // create a stream channel using TEMPO
                    int offsetSource = chan;
                    // The end sync was attached to the offset decoding stream before this wrap.
                    chan = BASS_FX.BASS_FX_TempoCreate(chan, BASS.BASS_SAMPLE_LOOP | BASS_FX.BASS_FX_FREESOURCE);
                    // check stream channel
                    if (chan == 0) {
                        Log.d(TAG, "new TempoCreateURL error " + BASS.BASS_ErrorGetCode());
                        fireError(BASS.BASS_ErrorGetCode(), "Error creating fxstream " + audioUrl);
                        // As in prepareFile, the source nobody owns is freed by hand.
                        BASS.BASS_StreamFree(offsetSource);
                        res = -1;
                    } else {
                        Log.d(TAG, "new TempoCreateURL success");
                        res = totalTime;
                        // start to play?
                        if (autoplay) {
                            this.play(true);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns 0 when the seek is done or deferred, else the BASS error code. When the target file
     * byte is not yet downloaded, the request is stored and the download timer calls this again
     * later; otherwise the position is set at once. Playback that was running, or autoplay that
     * was asked for, is paused first and resumed after a successful seek.
     */
    @Kroll.method
    public int seekTo(double to, boolean autoplay) {
        // method will seek to given position in audio
        int rc = 0;
        int seekpos;
        long downloadpos;

        Log.d(TAG, "seek to " + to);

        // check for audioplay request
        if (this.isPlaying() || autoplay) {
            // The flag outlives a deferred seek, so the later retry with autoplay false still
            // resumes playback.
            autoPlayAfterSeek = true;
            this.pause();
        }

        fireState(9, "seeking");

        // first check for audio availability
        downloadpos = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_DOWNLOAD);
        // This local totalBytes shadows the field and is read fresh from the current stream.
        long totalBytes = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END);
        // Compares file bytes, e.g. totalBytes 4,000,000, totalTime 200 and to 150 give 3,000,000;
        // with 2,000,000 downloaded the seek waits.
        double seekPosBytes = totalBytes * to / totalTime;
        seekpos = (int) seekPosBytes;

        if (seekpos > (int) downloadpos) {
            Log.d(TAG, "wait until byte position " + seekpos + " is downloaded");
            seekRequestTime = to;
            seekRequestPosByte = seekPosBytes;
        } else {
            // The actual seek uses decoded bytes of the tempo stream, not file bytes.
            long decodedSeekPos = BASS.BASS_ChannelSeconds2Bytes(chan, to);
            boolean seeked = BASS.BASS_ChannelSetPosition(chan, decodedSeekPos, BASS.BASS_POS_BYTE);

            // Does seek succeeded?
            Log.d(TAG, "seeked: " + seeked);
            if (seeked) {
                Log.d(TAG, "Seeked to position " + to + " seconds");
                fireState(10, "seeked");
                // if needed autoplay
                if (autoPlayAfterSeek) {
                    Log.d(TAG, "autoplay after seek");
                    play(blnPlayForward);
                    autoPlayAfterSeek = false;
                }
            } else {
                Log.d(TAG, "Error seeking to position " + to + " seconds [BASS ErrorCode " + BASS.BASS_ErrorGetCode() + "]");
                fireError(-1, "Error during seek: " + BASS.BASS_ErrorGetCode());
                rc = BASS.BASS_ErrorGetCode();
                autoPlayAfterSeek = false;
            }
        }

        return rc;
    }

    /**
     * Frees the BASS device and all plugins (0 selects every plugin); within this module only
     * onAppCreate calls BASS_Init again.
     */
    @Kroll.method
    public void releaseTotal() {
        // free BASS initialisation
        BASS.BASS_Free();
        BASS.BASS_PluginFree(0);
    }

    /**
     * Frees the current stream with its source and syncs and stops both timers; chan keeps its old
     * value.
     */
    @Override
    @Kroll.method
    public void release() {
        // free stream and stop its timers
        BASS.BASS_StreamFree(chan);
        stopProgressTimer();
        if (downloadTimer != null) {
            downloadTimer.cancel();
            downloadTimer = null;
        }
    }

    /**
     * Position as a percentage of the full length, e.g. 30 s of 120 s gives 25.0; it stays 0 when
     * no length is known, which avoids dividing by zero.
     */
    @Kroll.method
    public double getPercentage() {
        double res = 0;
        if (getTotalTime() != 0) {
            res = (100d * getCurrentPosition()) / getTotalTime();
        }
        return res;
    }

    //make progress timer
    private void startProgressTimer() {
        // A cancelled Timer cannot be scheduled again, so a fresh daemon timer replaces any
        // existing one; the first event fires one interval after start.
        if (progressTimer == null) {
            progressTimer = new Timer(true);
        } else {
            progressTimer.cancel();
            progressTimer = new Timer(true);
        }

        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                double currentPosition = getCurrentPosition();
                Log.d(TAG, "currentposition: " + currentPosition);
                // Catching here keeps a failing fireEvent from ending the timer thread, which
                // would stop all later progress events.
                try {
                    KrollDict props = new KrollDict();
                    props.put("time", currentPosition);

                    //fire the event
                    fireEvent(EVENT_PROGRESS, props);
                    Log.d(TAG, "progress fired");
                } catch (Exception e) {
                    Log.d(TAG, "fire exception " + e.getMessage());
                }

            }
        }, lngTimerIntervalMs, lngTimerIntervalMs);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Every 200 ms, after a 200 ms delay, compares downloaded bytes with the file size and with
     * the pending seek target; the percentage is only logged.
     */
    private void downloadProgressTimer() {
        if (downloadTimer == null) {
            downloadTimer = new Timer(true);
        } else {
            downloadTimer.cancel();
            downloadTimer = new Timer(true);
        }

        downloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                double totalBytes = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END);
                double downloadpos = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_DOWNLOAD);
                float downloadPerc = (float) (100 * downloadpos / totalBytes);

                Log.d(TAG, "current download position2: " + (int) downloadpos + " to " + (int) seekRequestPosByte + " [" + totalBytes + " - " + downloadPerc + "%]");

                // set seekposition
                if (((int) seekRequestPosByte > 0) && ((int) downloadpos >= (int) seekRequestPosByte)) {
                    // Reached only when a seek is pending and its target byte is downloaded;
                    // clearing seekRequestPosByte after the call makes each stored request run
                    // once.
                    Log.d(TAG, "Enough data loaded, try seek again to audio pos " + seekRequestTime);
                    seekTo(seekRequestTime, false);
                    seekRequestPosByte = 0;
                } else {
                    Log.d(TAG, "Need more data for seek (" + seekRequestPosByte + ")");
                }

                // reached end of downloadtimer ?
                if (downloadpos >= totalBytes) {
                    // The seek check runs first, so a target reached on the final tick is still
                    // served before the task stops.
                    Log.d(TAG, "end of download position reached");
                    // stop this task; only prepare and release replace or cancel downloadTimer
                    cancel();

                }

            }
        }, 200, 200);
    }

    /**
     * Sends a change event with one of the numeric states listed at the class head.
     */
    private void fireState(int state, String description) {
        KrollDict props = new KrollDict();
        props.put("state", state);
        props.put("description", description);
        //fire the event
        fireEvent(EVENT_CHANGE, props);
    }

    /**
     * Sends an error event; errorcode is a BASS error code, or -1 when play or seek fails.
     */
    private void fireError(int errorcode, String description) {
        KrollDict props = new KrollDict();
        props.put("error", errorcode);
        props.put("description", description);
        //fire the event
        fireEvent(EVENT_ERROR, props);
    }
}

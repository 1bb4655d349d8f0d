/*
 * Stand-in for the native BASS_FX add-on, written for this project from BassmodModule's calls: a
 * tempo stream plays a decoding channel, whose length, position, file positions and syncs show
 * through it. Tempo and the tempo frequency change how fast the playback clock moves it; pitch and
 * sequence length are only kept. See BASS.
 */
package com.un4seen.bass;

public class BASS_FX
{
	public static final int BASS_FX_FREESOURCE = 4;
	public static final int BASS_ATTRIB_TEMPO = 0x100;
	public static final int BASS_ATTRIB_TEMPO_PITCH = 0x101;
	public static final int BASS_ATTRIB_TEMPO_FREQ = 0x102;
	public static final int BASS_ATTRIB_TEMPO_OPTION_SEQUENCE_MS = 0x103;

	public static int BASS_FX_GetVersion()
	{
		return 0x02040000;
	}

	public static int BASS_FX_TempoCreate(int chan, int flags)
	{
		return BASS.tempoCreate(chan, flags);
	}
}

package com.cynevel.client.sound;

import com.cynevel.client.SoulClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryUtil;

/**
 * Plays short sounds straight through javax.sound, outside the game's sound engine: the
 * synthesised kill sounds and the player's own WAV or OGG files.
 *
 * <p>Decoding happens once, into 16-bit PCM held in memory; each play then gets its own output
 * line on a background thread, so sounds can overlap.</p>
 */
public final class SoundPlayer {
    private SoundPlayer() {}

    /**
     * Only this much of a file is kept. A kill sound is a few seconds long; the cap stops a
     * whole song from filling memory (a minute of 48 kHz stereo is about 11 MB).
     */
    private static final int MAX_SECONDS = 60;
    /** Files bigger than this are refused before reading them. */
    private static final long MAX_FILE_BYTES = 64L << 20;

    /** Each play gets a thread of its own, so overlapping kills do not queue. */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "SOUL sound");
        t.setDaemon(true);
        return t;
    });

    /** Set once "no audio device" has been logged, so later failures go to debug only. */
    private static volatile boolean warned;

    /**
     * Decoded audio: 16-bit signed samples, interleaved when there are two channels.
     *
     * @param samples    the samples, {@code frames × channels} of them
     * @param sampleRate frames per second, e.g. 44100
     * @param channels   1 (mono) or 2 (stereo)
     */
    public record Pcm(short[] samples, float sampleRate, int channels) {

        /** The matching javax.sound format: signed 16-bit little-endian. */
        AudioFormat format() {
            return new AudioFormat(sampleRate, 16, channels, true, false);
        }

        /** Length in seconds. */
        public float seconds() {
            return samples.length / (float) channels / sampleRate;
        }
    }

    /** Wraps mono 16-bit samples, such as the ones {@link Synth} renders. */
    public static Pcm fromShorts(short[] samples, float sampleRate) {
        return new Pcm(samples, sampleRate, 1);
    }

    /**
     * Decodes a WAV or OGG (Vorbis) file. The type is told from the file's contents, not its name.
     *
     * @throws Exception with a message that can be shown to the player as is
     */
    public static Pcm decode(Path file) throws Exception {
        if (file == null || !Files.isRegularFile(file))
            throw new FileNotFoundException("File not found: " + (file == null ? "none" : file.getFileName()));
        if (Files.size(file) > MAX_FILE_BYTES)
            throw new IOException("That file is too big (over " + (MAX_FILE_BYTES >> 20) + " MB)");

        byte[] head;
        try (InputStream in = Files.newInputStream(file)) {
            head = in.readNBytes(12);
        }
        // A WAV starts "RIFF", four size bytes, then "WAVE"; every Ogg page starts "OggS".
        Pcm pcm;
        if (head.length == 12 && ascii(head, 0, "RIFF") && ascii(head, 8, "WAVE")) pcm = wav(file);
        else if (head.length >= 4 && ascii(head, 0, "OggS")) pcm = ogg(file);
        else throw new IOException("Not a WAV or OGG file");

        if (pcm.samples().length == 0) throw new IOException("That file has no sound in it");
        return pcm.channels() > 2 ? downmix(pcm) : pcm;
    }

    /**
     * Plays the sound at a volume of 0 to 1 and returns at once. Nothing happens for null. When
     * the computer has no sound output, one line is logged and the sound is skipped.
     */
    public static void play(Pcm pcm, float volume) {
        if (pcm == null || !(volume > 0)) return;
        float gain = Math.min(1f, volume);
        POOL.execute(() -> {
            AudioFormat format = pcm.format();
            byte[] data = toBytes(pcm.samples(), gain);
            try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
                line.open(format);
                line.start();
                line.write(data, 0, data.length);
                // Waits until the last sample has been heard before the line closes.
                line.drain();
            } catch (LineUnavailableException | IllegalArgumentException e) {
                // IllegalArgumentException is how AudioSystem says no mixer supports the format,
                // which on a machine without sound output means there is no mixer at all.
                if (!warned) {
                    warned = true;
                    SoulClient.LOGGER.warn("No audio output available, kill sound not played: {}", e.toString());
                } else {
                    SoulClient.LOGGER.debug("Kill sound not played: {}", e.toString());
                }
            } catch (Exception e) {
                SoulClient.LOGGER.warn("Could not play a kill sound", e);
            }
        });
    }

    // ------------------------------------------------------------------ //
    //  Decoders
    // ------------------------------------------------------------------ //

    private static Pcm wav(Path file) throws IOException {
        AudioInputStream src;
        try {
            src = AudioSystem.getAudioInputStream(file.toFile());
        } catch (UnsupportedAudioFileException e) {
            // Compressed WAVs (ADPCM, MP3 inside RIFF) and damaged headers end up here.
            throw new IOException("Can't play this WAV (save it as PCM WAV)");
        } catch (IOException e) {
            throw new IOException("Couldn't read the WAV file", e);
        }
        try (src) {
            AudioFormat in = src.getFormat();
            float rate = in.getSampleRate();
            int channels = in.getChannels();
            // Any PCM layout (8/24/32-bit, float, big-endian, µ-law) is converted by javax.sound
            // into signed 16-bit little-endian at the same rate and channel count.
            AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                    rate, 16, channels, channels * 2, rate, false);
            AudioInputStream pcm;
            try {
                pcm = AudioSystem.getAudioInputStream(target, src);
            } catch (IllegalArgumentException e) {
                throw new IOException("Can't play this WAV (save it as PCM WAV)");
            }
            byte[] b;
            try (pcm) {
                int limit = (int) Math.min(Integer.MAX_VALUE - 8, (long) (rate * MAX_SECONDS) * channels * 2);
                b = pcm.readNBytes(limit);
            } catch (IOException e) {
                throw new IOException("Couldn't read the WAV file", e);
            }
            short[] out = new short[b.length / 2];
            for (int i = 0; i < out.length; i++)
                out[i] = (short) ((b[2 * i] & 0xFF) | b[2 * i + 1] << 8);
            return new Pcm(out, rate, channels);
        }
    }

    private static Pcm ogg(Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        // stb reads the file from native memory, which has to stay allocated until it is closed.
        ByteBuffer data = MemoryUtil.memAlloc(bytes.length);
        try {
            data.put(bytes).flip();
            int[] error = new int[1];
            long vorbis = STBVorbis.stb_vorbis_open_memory(data, error, null);
            // Opus and other codecs in an Ogg container also land here.
            if (vorbis == MemoryUtil.NULL) throw new IOException("Couldn't read the OGG file (it must be Ogg Vorbis)");
            try (STBVorbisInfo info = STBVorbisInfo.malloc()) {
                STBVorbis.stb_vorbis_get_info(vorbis, info);
                int channels = info.channels();
                int rate = info.sample_rate();
                if (channels < 1 || rate < 1) throw new IOException("Couldn't read the OGG file");
                long max = (long) rate * MAX_SECONDS * channels;
                short[] chunk = new short[4096 * channels];
                short[] out = new short[(int) Math.min(max, 1 << 16)];
                int n = 0;
                int frames;
                // Each call returns the frames decoded per channel, 0 at the end of the stream.
                while (n < max && (frames = STBVorbis.stb_vorbis_get_samples_short_interleaved(vorbis, channels, chunk)) > 0) {
                    int count = (int) Math.min(frames * channels, max - n);
                    if (n + count > out.length)
                        out = Arrays.copyOf(out, (int) Math.min(max, Math.max(n + count, out.length * 2L)));
                    System.arraycopy(chunk, 0, out, n, count);
                    n += count;
                }
                return new Pcm(Arrays.copyOf(out, n), rate, channels);
            } finally {
                STBVorbis.stb_vorbis_close(vorbis);
            }
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    // ------------------------------------------------------------------ //
    //  Helpers
    // ------------------------------------------------------------------ //

    private static boolean ascii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++)
            if (b[at + i] != s.charAt(i)) return false;
        return true;
    }

    /** Surround files are mixed down to mono, which every output line accepts. */
    private static Pcm downmix(Pcm pcm) {
        int ch = pcm.channels();
        short[] in = pcm.samples();
        short[] out = new short[in.length / ch];
        for (int f = 0; f < out.length; f++) {
            int sum = 0;
            for (int c = 0; c < ch; c++) sum += in[f * ch + c];
            out[f] = (short) (sum / ch);
        }
        return new Pcm(out, pcm.sampleRate(), 1);
    }

    /** Little-endian bytes for the output line, each sample scaled by the gain. */
    private static byte[] toBytes(short[] samples, float gain) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            int v = Math.round(samples[i] * gain);
            out[2 * i] = (byte) v;
            out[2 * i + 1] = (byte) (v >> 8);
        }
        return out;
    }
}

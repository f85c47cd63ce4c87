package com.cynevel.client.sound;

import com.cynevel.client.SoulClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Plays short sounds straight through javax.sound, outside the game's sound engine: the
 * synthesised kill sounds and the player's own WAV or OGG files.
 */
public final class SoundPlayer {
    /**
     * Static helpers only; there are no instances.
     */
    private SoundPlayer() {}

    /** Decoded audio: 16-bit signed samples, interleaved when there are two channels. */
    public record Pcm(short[] samples, float sampleRate, int channels) {}

    /** Wraps mono 16-bit samples, such as the ones {@link Synth} renders. */
    public static Pcm fromShorts(short[] samples, float sampleRate) {
        return new Pcm(samples, sampleRate, 1);
    }

    /**
     * Decodes a WAV or OGG (Vorbis) file, told apart by its first bytes.
     *
     * @throws Exception with a message that can be shown to the player as is
     */
    public static Pcm decode(Path file) throws Exception {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file);
        } catch (IOException e) {
            throw new IOException("Can't open " + file.getFileName());
        }
        // A WAV starts "RIFF", four size bytes, then "WAVE"; an Ogg file starts "OggS".
        if (starts(bytes, 0, "RIFF") && starts(bytes, 8, "WAVE")) return wav(bytes);
        if (starts(bytes, 0, "OggS")) return ogg(bytes);
        throw new IOException("Not a WAV or OGG file");
    }

    /**
     * Plays the sound at a volume of 0 to 1 on a thread of its own and returns at once, so kills
     * can overlap. Nothing happens for null; with no audio device the log says so.
     */
    public static void play(Pcm pcm, float volume) {
        if (pcm == null) return;
        Thread t = new Thread(() -> {
            AudioFormat format = new AudioFormat(pcm.sampleRate(), 16, pcm.channels(), true, false);
            short[] s = pcm.samples();
            byte[] data = new byte[s.length * 2];
            for (int i = 0; i < s.length; i++) {
                int v = Math.round(s[i] * volume);
                // Low byte first, matching the little-endian format above. For example, v = -2 is
                // written as 0xFE, 0xFF.
                data[2 * i] = (byte) v;
                data[2 * i + 1] = (byte) (v >> 8);
            }
            try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
                line.open(format);
                line.start();
                line.write(data, 0, data.length);
                // This blocks until every queued sample has played. Without it, closing the line
                // at the end of the try would cut the sound short.
                line.drain();
            } catch (LineUnavailableException | IllegalArgumentException e) {
                // AudioSystem throws IllegalArgumentException when no mixer can play the format,
                // which is what a machine without an audio device gives.
                SoulClient.LOGGER.warn("No audio device, kill sound not played: {}", e.getMessage());
            }
        }, "SOUL sound");
        // A daemon thread, so a sound still playing never keeps the game from exiting.
        t.setDaemon(true);
        t.start();
    }

    private static Pcm wav(byte[] bytes) throws IOException {
        try (AudioInputStream src = AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes))) {
            AudioFormat in = src.getFormat();
            // Any PCM input is converted to 16-bit signed little-endian at its own rate and
            // channel count, so the loop below can read byte pairs as shorts.
            AudioFormat target = new AudioFormat(in.getSampleRate(), 16, in.getChannels(), true, false);
            try (AudioInputStream pcm = AudioSystem.getAudioInputStream(target, src)) {
                byte[] b = pcm.readAllBytes();
                // An odd trailing byte is dropped.
                short[] out = new short[b.length / 2];
                for (int i = 0; i < out.length; i++)
                    out[i] = (short) ((b[2 * i] & 0xFF) | b[2 * i + 1] << 8);
                return new Pcm(out, in.getSampleRate(), in.getChannels());
            }
        } catch (UnsupportedAudioFileException | IllegalArgumentException e) {
            // Compressed WAVs (ADPCM, MP3 inside RIFF) and damaged headers end up here.
            throw new IOException("Can't play this WAV (save it as PCM WAV)");
        }
    }

    private static Pcm ogg(byte[] bytes) throws IOException {
        // stb reads native memory, so the bytes are copied into a direct buffer. flip() sets the
        // limit to the file length.
        ByteBuffer data = ByteBuffer.allocateDirect(bytes.length).put(bytes).flip();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channels = stack.mallocInt(1), rate = stack.mallocInt(1);
            ShortBuffer decoded = STBVorbis.stb_vorbis_decode_memory(data, channels, rate);
            // Opus and other codecs in an Ogg container, and damaged files, land here.
            if (decoded == null) throw new IOException("Can't read this OGG (it must be Ogg Vorbis)");
            short[] out = new short[decoded.remaining()];
            decoded.get(out);
            // This buffer was allocated natively by the decoder, so it is freed here, after its
            // samples have been copied into out.
            MemoryUtil.memFree(decoded);
            return new Pcm(out, rate.get(0), channels.get(0));
        }
    }

    private static boolean starts(byte[] b, int at, String s) {
        // A file shorter than the tag cannot match, and the check never reads past its end.
        if (b.length < at + s.length()) return false;
        for (int i = 0; i < s.length(); i++)
            if (b[at + i] != s.charAt(i)) return false;
        return true;
    }
}

/*
 * Tests SoundPlayer's decode and play entry points without starting a game. decode takes a path
 * and returns a Pcm with interleaved 16-bit samples, a sample rate and a channel count. For a
 * missing or unreadable file it throws an exception whose message is a short reason. play takes
 * such a value or null, plus a volume, and must not wait for the sound to finish.
 */
package com.cynevel.client.sound;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundPlayerTest {
    @TempDir
    Path dir;

    @Test
    void decodesAWavAndAnOggVorbisFile() throws Exception {
        // 16-bit stereo WAV, two frames: left, right, left, right
        byte[] frames = {0, 0, (byte) 0xFF, 0x7F, 0, (byte) 0x80, 1, 0};
        // 22050 Hz, 16-bit, two channels, signed, and little-endian because the last argument is
        // false. The stream length of 2 counts frames, so the file holds four samples.
        AudioFormat format = new AudioFormat(22050, 16, 2, true, false);
        Path wav = dir.resolve("hit.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(frames), format, 2), AudioFileFormat.Type.WAVE, wav.toFile());
        SoundPlayer.Pcm pcm = SoundPlayer.decode(wav);
        // Samples come back in file order, left and right alternating, as signed shorts.
        assertArrayEquals(new short[] {0, Short.MAX_VALUE, Short.MIN_VALUE, 1}, pcm.samples());
        assertEquals(22050, pcm.sampleRate());
        assertEquals(2, pcm.channels());

        // tone.ogg: 0.1 s of a 440 Hz sine, mono at 8 kHz, made with oggenc
        Path ogg = dir.resolve("tone.ogg");
        // Copied from the test resources into the temporary directory because decode takes a file
        // path.
        try (InputStream in = getClass().getResourceAsStream("tone.ogg")) {
            Files.copy(in, ogg);
        }
        pcm = SoundPlayer.decode(ogg);
        assertEquals(8000, pcm.sampleRate());
        assertEquals(1, pcm.channels());
        // 0.1 s at 8000 Hz mono gives 800 samples.
        assertEquals(800, pcm.samples().length);
        int peak = 0;
        for (short s : pcm.samples()) peak = Math.max(peak, Math.abs(s));
        // The largest absolute sample must fall inside these bounds, which shows the tone decoded
        // to sound at a plausible level rather than to silence.
        assertTrue(peak > 4000 && peak < 12000, "peak " + peak);
    }

    @Test
    void refusesBrokenFilesWithAReadableReason() throws Exception {
        // With null content no file is written, so decode meets a path that does not exist.
        assertEquals("Can't open gone.wav", reason(dir.resolve("gone.wav"), null));
        assertEquals("Not a WAV or OGG file", reason(dir.resolve("a.wav"), "just some text".getBytes()));
        // A RIFF and WAVE header followed by junk, and an OGG page marker followed by text, each
        // give their own message.
        assertEquals("Can't play this WAV (save it as PCM WAV)", reason(dir.resolve("b.wav"), "RIFF\0\0\0\0WAVEjunk".getBytes()));
        assertEquals("Can't read this OGG (it must be Ogg Vorbis)", reason(dir.resolve("c.ogg"), "OggS and then nothing useful".getBytes()));
    }

    private static String reason(Path file, byte[] content) throws Exception {
        if (content != null) Files.write(file, content);
        // assertThrows accepts any Exception and returns the thrown one, whose message is the text
        // compared.
        return assertThrows(Exception.class, () -> SoundPlayer.decode(file)).getMessage();
    }

    @Test
    void playAcceptsNullAndReturnsAtOnce() {
        // A null sound must not throw.
        SoundPlayer.play(null, 1f);
        long start = System.nanoTime();
        // Five seconds of silence at 44100 Hz is 220500 zero samples; the call must return in
        // under one second, so play does not block for the length of the sound.
        SoundPlayer.play(SoundPlayer.fromShorts(new short[44100 * 5], 44100f), 0.5f);
        assertTrue(System.nanoTime() - start < 1_000_000_000L, "play waited for the sound");
    }
}

package com.cynevel.client.sound;

import java.util.Random;

/**
 * Renders short sounds as 16‑bit mono PCM at runtime. Each preset is a
 * small synthesis recipe: bell partials for chimes, filtered noise bursts
 * for impacts and gusts, swept sines for drops and chirps, tanh‑driven
 * detuned saws for the hollow growl. A comb‑filter reverb tail runs on
 * most of them.
 */
public final class Synth {

    public static final int RATE = 44100;
    private static final double TAU = Math.PI * 2;

    private Synth() {}

    /**
     * @return 16‑bit mono PCM for the named preset; unknown names fall back to "Soul Reap".
     */
    public static short[] make(String preset) {
        float[] b = switch (preset) {
            case "Soul Reap" -> soulReap();
            case "Bankai" -> bankai();
            case "Getsuga" -> getsuga();
            case "Crystal" -> crystal();
            case "Hollow Roar" -> hollowRoar();
            case "Pop" -> pop();
            default -> soulReap();
        };
        return toPcm(b);
    }

    // ==== Presets ====

    /** Soul reap: two struck bell tones plus a high shimmer. */
    private static float[] soulReap() {
        float[] b = new float[sec(1.3)];
        // a struck bell
        bell(b, 0, 1318.5, 0.55, 3.2);
        bell(b, 0.09, 987.8, 0.6, 2.6);     // second strike, lower
        bell(b, 0.09, 1975.5, 0.12, 5);     // shimmer
        return reverb(b, 0.38);
    }

    /** The bankai slam: sub drop + noise impact + a steel hit. */
    private static float[] bankai() {
        float[] b = new float[sec(1.4)];
        double phase = 0;
        for (int i = 0; i < b.length; i++) { // sub drop 128 Hz → 38 Hz
            double t = i / (double) RATE;
            // The frequency starts at 38 + 90 = 128 Hz at t = 0 and settles toward 38 Hz. The
            // phase is accumulated rather than computed as f·t so the sweep has no
            // discontinuities.
            double f = 38 + 90 * Math.exp(-t * 6);
            phase += TAU * f / RATE;
            b[i] += (float) (Math.sin(phase) * Math.exp(-t * 3.2) * 0.9);
        }
        noise(b, 0, 0.09, 0.35, 900, 7);                  // noise impact
        bell(b, 0.04, 880, 0.3, 3);                        // steel ring
        bell(b, 0.04, 1318.5, 0.18, 3.5);                  // …with a fifth
        return reverb(b, 0.3);
    }

    /**
     * The getsuga slash: a noise gust through a state‑variable band‑pass
     * swept down from ~3.8 kHz, plus a low falling tone from 0.18 s.
     */
    private static float[] getsuga() {
        float[] b = new float[sec(0.9)];
        Random r = new Random(7);
        double lp = 0, bp = 0;
        for (int i = 0; i < b.length; i++) {
            double t = i / (double) RATE;
            double env = t < 0.08 ? t / 0.08 : Math.exp(-(t - 0.08) * 7);
            double fc = 3500 * Math.exp(-t * 3.5) + 300;          // falling centre frequency
            // This is the Chamberlin state-variable coefficient 2·sin(π·fc/RATE). It stays stable
            // only while fc is well below RATE/6, and fc here never goes above 3800 Hz.
            double q = 2 * Math.sin(Math.PI * fc / RATE);
            double in = r.nextDouble() * 2 - 1;
            lp += q * bp;
            // The 0.6·bp damping term sets the band-pass resonance. Lower values make the sweep
            // ring louder.
            double hp = in - lp - 0.6 * bp;
            bp += q * hp;
            b[i] += (float) (bp * env * 0.9);
        }
        double phase = 0;
        // The falling tone starts at sample sec(0.18), and its own time t restarts at zero there.
        for (int i = sec(0.18); i < b.length; i++) {
            double t = (i - sec(0.18)) / (double) RATE;
            phase += TAU * (70 - 30 * t) / RATE;
            b[i] += (float) (Math.sin(phase) * Math.exp(-t * 9) * 0.5);
        }
        return reverb(b, 0.2);
    }

    /** Crystal: a rising C‑major arpeggio of bells with a top octave. */
    private static float[] crystal() {
        float[] b = new float[sec(1.0)];
        bell(b, 0, 1046.5, 0.4, 5.5);
        bell(b, 0.06, 1318.5, 0.4, 5);
        bell(b, 0.12, 1568, 0.45, 4);
        bell(b, 0.12, 2093, 0.12, 6);
        return reverb(b, 0.3);
    }

    /** Hollow roar: two detuned, bending saws through tanh drive and a low‑pass. */
    private static float[] hollowRoar() {
        float[] b = new float[sec(1.0)];
        double p1 = 0, p2 = 0, lp = 0;
        for (int i = 0; i < b.length; i++) {
            double t = i / (double) RATE;
            double env = Math.min(1, t / 0.05) * Math.exp(-t * 2.6);
            double bend = 1 - 0.25 * t;                    // pitch sags over time
            p1 += 72 * bend / RATE;
            p2 += 75.5 * bend / RATE;
            // Each phase accumulates in cycles, and "% 1" wraps it into [0,1), turning it into a
            // saw in [-1,1]. The 3.5 Hz detune between the two saws gives a slow beat.
            double saw = (p1 % 1 * 2 - 1) + (p2 % 1 * 2 - 1);
            double drive = Math.tanh(saw * 2.2);
            // This one-pole low-pass uses a fixed coefficient of 0.08 per sample, so its corner is
            // tied to RATE.
            lp += (drive - lp) * 0.08;
            b[i] = (float) (lp * env * 0.9);
        }
        return reverb(b, 0.25);
    }

    /** Pop — a short rising chirp. */
    private static float[] pop() {
        float[] b = new float[sec(0.25)];
        double phase = 0;
        for (int i = 0; i < b.length; i++) {
            double t = i / (double) RATE;
            double f = 520 + 900 * Math.min(1, t / 0.03); // quick rising chirp
            phase += TAU * f / RATE;
            b[i] = (float) (Math.sin(phase) * Math.exp(-t * 22));
        }
        return b;
    }

    /**
     * This truncates toward zero. For example, sec(0.0297) gives 1309.
     */
    private static int sec(double s) { return (int) (s * RATE); }

    /** Additive bell: fundamental plus faster-decaying inharmonic partials — struck-metal timbre. */
    private static void bell(float[] b, double start, double f, double amp, double decay) {
        int s0 = sec(start);
        for (int i = s0; i < b.length; i++) {
            double t = (i - s0) / (double) RATE;
            // The 4 ms linear attack stops the strike from starting with a click.
            double env = Math.min(1, t / 0.004) * Math.exp(-t * decay);
            double v = Math.sin(TAU * f * t)
                    + 0.35 * Math.sin(TAU * f * 2.76 * t) * Math.exp(-t * decay)    // inharmonic
                    + 0.15 * Math.sin(TAU * f * 5.4 * t) * Math.exp(-t * decay * 2); // partials
            b[i] += (float) (v * env * amp);
        }
    }

    /** Low-passed noise burst with a fast exponential decay. */
    private static void noise(float[] b, double start, double len, double amp, double cutoff, double decay) {
        // The fixed seed means every burst produces identical noise, so the rendered sound is
        // deterministic.
        Random r = new Random(3);
        // This is the one-pole coefficient for the given cutoff. At 900 Hz it is about 0.12.
        double a = 1 - Math.exp(-TAU * cutoff / RATE), lp = 0;
        int s0 = sec(start), n = Math.min(b.length, s0 + sec(len));
        for (int i = s0; i < n; i++) {
            double t = (i - s0) / (double) RATE;
            lp += a * ((r.nextDouble() * 2 - 1) - lp); // 1-pole low-pass noise
            b[i] += (float) (lp * amp * 3 * Math.exp(-t * decay * 10));
        }
    }

    /** Schroeder-ish stereo-less tail: 3 comb filters. */
    private static float[] reverb(float[] dry, double mix) {
        float[] out = dry.clone();
        // The delays 1309, 1636 and 1812 samples are unequal so that the three echo trains do not
        // line up.
        int[] delays = {sec(0.0297), sec(0.0371), sec(0.0411)};
        double[] fb = {0.72, 0.68, 0.64};
        for (int c = 0; c < delays.length; c++) {
            float[] comb = new float[dry.length];
            for (int i = 0; i < dry.length; i++)
                comb[i] = dry[i] + (i >= delays[c] ? (float) (comb[i - delays[c]] * fb[c]) : 0);
            // Dividing by the comb count keeps the wet level at "mix" regardless of how many combs
            // there are. The tail is cut at the dry buffer length, so it never extends the sound.
            for (int i = 0; i < dry.length; i++) out[i] += (float) (comb[i] * mix / delays.length);
        }
        return out;
    }

    private static short[] toPcm(float[] b) {
        // Starting the peak at 1e-6 instead of 0 keeps an all-silent buffer from dividing by zero;
        // silence then stays silence after scaling.
        float peak = 1e-6f;
        for (float v : b) peak = Math.max(peak, Math.abs(v));
        // Every preset is normalised so its loudest sample lands at 0.89 of full scale, which
        // makes the mix levels inside a preset relative, not absolute.
        float k = 0.89f / peak; // hot but not clipping
        short[] out = new short[b.length];
        int fade = Math.min(b.length, sec(0.05));
        for (int i = 0; i < b.length; i++) {
            float v = b[i] * k;
            // The fade covers the last sec(0.05) = 2205 samples, scaling from 2205/2205 down to
            // 1/2205, so the final sample is never fully silent but is quiet enough to avoid a
            // click.
            if (i > b.length - fade) v *= (b.length - i) / (float) fade; // anti-click fade-out
            out[i] = (short) Math.round(Math.max(-1, Math.min(1, v)) * 32767);
        }
        return out;
    }
}

package com.cynevel.client.spotify;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;

/**
 * Decodes album art into a game image for the HUD via javax.imageio,
 * and looks up covers by artist and title.
 */
public final class CoverArt {
    private CoverArt() {}

    /** lower-cased "artist title" → cover URL (null = looked up, nothing found). */
    private static final Map<String, String> LOOKUP_CACHE = new HashMap<>();

    public static class_1011 decode(byte[] bytes) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) throw new IOException("unsupported image format");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // copy the ARGB pixel as-is
                out.method_61941(x, y, img.getRGB(x, y));
            }
        }
        return out;
    }

    /**
     * Find a cover by artist + title when Windows didn't provide one.
     * Uses the keyless iTunes Search API and requests the 300px variant
     * of the returned artwork URL. Cached per artist and title.
     */
    public static synchronized String lookup(String title, String artist) {
        // The key uses the raw title, but the search uses the stripped one. This means "Song
        // (feat. X)" and "Song" are cached separately.
        String key = (artist + " " + title).trim().toLowerCase();
        // containsKey is needed because a cached null still counts as a hit, so a failed lookup is
        // never retried.
        if (LOOKUP_CACHE.containsKey(key)) return LOOKUP_CACHE.get(key);
        String url = null;
        try {
            String term = URLEncoder.encode(
                    (artist + " " + stripFeat(title)).trim(), StandardCharsets.UTF_8);
            byte[] body = SpotifyClient.download("https://itunes.apple.com/search"
                    + "?entity=song&limit=1&term=" + term);
            JsonArray results = JsonParser
                    .parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("results");
            if (results != null && !results.isEmpty()) {
                JsonObject r = results.get(0).getAsJsonObject();
                if (r.has("artworkUrl100")) {
                    // The artwork URL is switched to the 300px variant by textually replacing the
                    // size token. If the token is absent, the URL stays at 100px.
                    url = r.get("artworkUrl100").getAsString().replace("100x100bb", "300x300bb");
                }
            }
        } catch (Exception ignored) {}
        LOOKUP_CACHE.put(key, url);
        return url;
    }

    private static String stripFeat(String title) {
        // The first pattern drops bracketed "feat"/"ft"/"with" credits. The second drops a
        // trailing " - … Remaster/Version/Edit" suffix.
        return title.replaceAll("\\s*[(\\[](feat|ft|with)\\.?[^)\\]]*[)\\]]", "")
                .replaceAll("\\s+-\\s+.*(Remaster|Version|Edit).*$", "").trim();
    }
}

package com.cynevel.client.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/// Minimal HTTP client over plain sockets. HTTPS is required, with host name
/// verification, except for hosts explicitly allowed over plain HTTP. Each
/// resolved address of a host is tried in turn, and the one that worked is
/// tried first next time.
public final class Net {
    private Net() {}

    /// Connect timeout per address and read timeout, in milliseconds.
    private static final int CONNECT_TIMEOUT = 3_000;
    /**
     * Set with setSoTimeout, so it limits each blocking read, not the whole download.
     */
    private static final int READ_TIMEOUT = 30_000;
    /**
     * Budget for `get` and the public `fetch`; `postJson` passes 0, so any redirect it receives
     * throws "too many redirects".
     */
    private static final int MAX_REDIRECTS = 5;

    /// The address that last connected, per host.
    private static final Map<String, InetAddress> WORKING = new ConcurrentHashMap<>();

    /// Download a URL into memory.
    public static byte[] get(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fetch(url, out, null);
        return out.toByteArray();
    }

    /// Download a URL into a stream, reporting progress if given.
    public static void fetch(String url, OutputStream out, Progress progress) throws IOException {
        // A null body makes this a GET.
        fetch(URI.create(url), out, progress, MAX_REDIRECTS, null, null);
    }

    public interface Progress { void update(long done, long total); }

    /// A response other than 200, with the start of its body.
    public static final class HttpError extends IOException {
        public final int code;
        public final String body;
        HttpError(int code, String body, URI uri) {
            super("HTTP " + code + " for " + uri);
            this.code = code;
            this.body = body;
        }
    }

    /// POST JSON and return the response body. Redirects are not followed.
    public static byte[] postJson(String url, String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fetch(URI.create(url), out, null, 0, "application/json",
            json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /// Hosts allowed over plain HTTP; everything else must use HTTPS.
    private static final Set<String> PLAIN_HTTP = ConcurrentHashMap.newKeySet();

    /**
     * Only `http` URLs with a host are recorded, lower-cased and without the port, so any port on
     * that host is then allowed; https, malformed or host-less URLs are ignored.
     */
    public static void allowPlainHttp(String url) {
        try {
            URI u = URI.create(url);
            if ("http".equalsIgnoreCase(u.getScheme()) && u.getHost() != null)
                PLAIN_HTTP.add(u.getHost().toLowerCase(java.util.Locale.ROOT));
        } catch (Exception ignore) {}
    }

    private static void fetch(URI uri, OutputStream out, Progress progress,
                              int redirects, String contentType, byte[] body) throws IOException {
        // The scheme check runs again on each redirect hop, so a redirect to plain HTTP fails
        // unless that host is allowed.
        boolean plain = "http".equalsIgnoreCase(uri.getScheme())
            && uri.getHost() != null
            && PLAIN_HTTP.contains(uri.getHost().toLowerCase(java.util.Locale.ROOT));
        if (!plain && !"https".equalsIgnoreCase(uri.getScheme()))
            throw new IOException("only https is supported: " + uri);
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : (plain ? 80 : 443);
        String path = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
            + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");

        // TLS is layered over an already connected socket, so the address fallback in `connect`
        // also covers HTTPS; passing true makes closing the TLS socket close `raw` as well.
        try (Socket raw = connect(host, port);
             Socket s = plain ? raw
                 : ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(raw, host, port, true)) {
            s.setSoTimeout(READ_TIMEOUT);
            if (s instanceof SSLSocket ssl) {
                SSLParameters params = ssl.getSSLParameters();
                // Makes the handshake check that the certificate matches the host name, and
                // `startHandshake` runs that check before any request byte is sent.
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(params);
                ssl.startHandshake();
            }

            // The port appears in the Host header only when the URL spelled it out.
            String hostHeader = uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
            OutputStream w = s.getOutputStream();
            // "Connection: close" makes the server end the connection after the response, which
            // the read-until-EOF branch below relies on.
            String head = (body == null ? "GET " : "POST ") + path + " HTTP/1.1\r\n"
                + "Host: " + hostHeader + "\r\n"
                + "User-Agent: SOUL-Client\r\n"
                + "Accept: */*\r\n"
                + "Connection: close\r\n"
                + (body == null ? "" : "Content-Type: " + contentType + "\r\n"
                    + "Content-Length: " + body.length + "\r\n")
                + "\r\n";
            w.write(head.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            if (body != null) w.write(body);
            w.flush();

            InputStream in = new BufferedInputStream(s.getInputStream());
            String status = readLine(in);
            String[] parts = status.split(" ");
            if (parts.length < 2) throw new IOException("bad response: " + status);
            // For "HTTP/1.1 404 Not Found" the second field gives 404.
            int code = Integer.parseInt(parts[1]);

            Map<String, String> headers = new HashMap<>();
            String line;
            // Header names are lower-cased so the lookups below match; a repeated header keeps its
            // last value. `readLine` returns "" at end of stream, which also ends this loop.
            while (!(line = readLine(in)).isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) headers.put(line.substring(0, c).trim().toLowerCase(java.util.Locale.ROOT),
                                       line.substring(c + 1).trim());
            }

            // The location is resolved against the current URI, so relative targets work; the
            // follow-up is always a GET with no body.
            if (code >= 300 && code < 400 && headers.containsKey("location")) {
                if (redirects <= 0) throw new IOException("too many redirects");
                fetch(uri.resolve(headers.get("location")), out, progress, redirects - 1, null, null);
                return;
            }
            if (code != 200) {
                // Only the first 8192 bytes of an error body are kept.
                byte[] err = in.readNBytes(8192);
                throw new HttpError(code, new String(err, java.nio.charset.StandardCharsets.UTF_8), uri);
            }

            // -1 means unknown length and is passed on to Progress as the total.
            long total = headers.containsKey("content-length")
                ? Long.parseLong(headers.get("content-length")) : -1;
            boolean chunked = "chunked".equalsIgnoreCase(headers.get("transfer-encoding"));

            byte[] buf = new byte[65536];
            long done = 0;
            if (chunked) {
                // Each size line is hex with optional extensions after ';', e.g. "1a;x=y" means 26
                // bytes; the zero-size chunk ends the loop.
                for (long size; (size = Long.parseLong(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                    done = copy(in, out, buf, size, done, total, progress);
                    readLine(in); // the CRLF that closes each chunk
                }
            } else if (total >= 0) {
                done = copy(in, out, buf, total, done, total, progress);
            } else {
                // No length and no chunking: read until the server closes.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (progress != null) progress.update(done, total);
                }
            }
        }
    }

    private static long copy(InputStream in, OutputStream out, byte[] buf,
                             long count, long done, long total, Progress progress) throws IOException {
        // Reads exactly `count` bytes, at most one buffer per read: 100000 bytes with a 65536
        // buffer take reads of 65536 and then 34464. Returns the running `done`, so successive
        // chunks keep adding to one progress count.
        long left = count;
        while (left > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) throw new IOException("connection closed early");
            out.write(buf, 0, n);
            left -= n;
            done += n;
            if (progress != null) progress.update(done, total);
        }
        return done;
    }

    /// Fallback addresses for *.githubusercontent.com hosts.
    private static final String[] GITHUB_CDN = {
        "185.199.108.133", "185.199.109.133",
        "185.199.110.133", "185.199.111.133",
    };

    private static Socket connect(String host, int port) throws IOException {
        // Insertion order keeps the resolver's order, and duplicates are dropped, so a CDN address
        // that DNS also returned is tried once.
        LinkedHashSet<InetAddress> addresses = new LinkedHashSet<>();
        try {
            addresses.addAll(java.util.List.of(InetAddress.getAllByName(host)));
        } catch (IOException e) {
            // A lookup failure is tolerated only for these hosts, which still have the CDN
            // addresses below.
            if (!host.endsWith(".githubusercontent.com")) throw e;
        }
        // GitHub's CDN addresses are always tried too, after the resolved ones.
        if (host.endsWith(".githubusercontent.com")) {
            for (String ip : GITHUB_CDN)
                addresses.add(InetAddress.getByAddress(host, InetAddress.getByName(ip).getAddress()));
        }
        // An address that connected before is tried first.
        InetAddress known = WORKING.get(host);
        // The known address goes first; being a set, its later copy is not added again.
        if (known != null) {
            LinkedHashSet<InetAddress> ordered = new LinkedHashSet<>();
            ordered.add(known);
            ordered.addAll(addresses);
            addresses = ordered;
        }

        IOException last = null;
        for (InetAddress a : addresses) {
            // A fresh socket for each attempt; a failed one is closed and its error kept, and the
            // last error is rethrown if every address fails.
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(a, port), CONNECT_TIMEOUT);
                // Updated on each success, so the preferred address follows whichever worked most
                // recently.
                WORKING.put(host, a);
                return s;
            } catch (IOException e) {
                last = e;
                s.close();
            }
        }
        throw last != null ? last : new IOException("no address for " + host);
    }

    /**
     * Bytes become chars one by one, CR is dropped, and the line stops at LF or end of stream.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }
}

// Stand-in for Minecraft's Util (class_156): only what the mod calls.
package net.minecraft;

public class class_156 {
    /**
     * Always 0 in this stub, where the game's millisecond clock advances, so differences taken
     * from it come out 0.
     */
    public static long method_658() { return 0L; }
    /** getOperatingSystem: this machine's; the mod only tells Windows (field_1133) apart from the rest. */
    public static class_156.class_158 method_668() {
        return System.getProperty("os.name", "").startsWith("Windows") ? class_158.field_1133 : class_158.field_1135;
    }
    public static enum class_158 {
        field_1133, field_1135;
        /** Opens a folder in the system's file manager: prints its path, as there is none here. */
        public void method_60932(java.nio.file.Path p0) { System.out.println("[folder] " + p0); }
        /** Opens an address "in the browser": prints it, and one on this machine is fetched as a browser would, redirects followed. */
        public void method_673(java.net.URI p0) {
            System.out.println("[browser] " + p0);
            if (!"127.0.0.1".equals(p0.getHost()) && !"localhost".equals(p0.getHost())) return;
            // A browser is a program of its own: the page loads while the game goes on.
            Thread t = new Thread(() -> {
                try (var http = java.net.http.HttpClient.newBuilder().followRedirects(java.net.http.HttpClient.Redirect.ALWAYS).build()) {
                    var r = http.send(java.net.http.HttpRequest.newBuilder(p0).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
                    System.out.println("[browser] " + r.statusCode() + " " + r.uri().getPath());
                } catch (Exception e) {
                    System.out.println("[browser] " + e);
                }
            }, "browser");
            t.setDaemon(true);
            t.start();
        }
    }
}

// Stand-in for Minecraft's ConfirmLinkScreen (class_407): asks before opening a link in the browser.
package net.minecraft;

public class class_407 extends class_437 {
    private final class_437 parent;
    private final String url;

    public class_407(class_437 parent, String url) {
        super(class_2561.method_43470("Open this link?"));
        this.parent = parent;
        this.url = url;
    }

    @Override
    protected void method_25426() {
        // Only Open and Cancel are offered; ConfirmLinkScreen also has a button that copies the
        // link.
        method_37063(class_4185.method_46430(class_2561.method_43470("Open"), b -> {
            class_156.method_668().method_673(java.net.URI.create(url));
            field_22787.method_1507(parent);
        }).method_46434(field_22789 / 2 - 104, field_22790 / 2, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 + 4, field_22790 / 2, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_51439(field_22787.field_1772, class_2561.method_43470(url), field_22789 / 2 - 100, field_22790 / 2 - 20, 0xFFFFFFFF, true);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }

    public static class_4185.class_4241 method_49625(class_437 parent, String url) {
        return b -> class_310.method_1551().method_1507(new class_407(parent, url));
    }
}

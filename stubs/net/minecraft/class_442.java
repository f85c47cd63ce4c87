// Stand-in for Minecraft's TitleScreen (class_442): the game's main menu buttons, its two icon buttons and the
// copyright line, laid out as the game lays them.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Title Screen")); }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 4 + 48;
        method_37063(button(class_2561.method_43470("Singleplayer"), x, y, 200));
        method_37063(button(class_2561.method_43470("Multiplayer"), x, y + 24, 200));
        method_37063(button(class_2561.method_43471("menu.online"), x, y + 48, 200));
        method_37063(new class_8662(x - 24, y + 84, 20, 20, class_2561.method_43470("Language..."), b -> { }));
        method_37063(button(class_2561.method_43470("Options..."), x, y + 84, 98));
        method_37063(button(class_2561.method_43470("Quit Game"), x + 102, y + 84, 98));
        method_37063(new class_8662(x + 204, y + 84, 20, 20, class_2561.method_43470("Accessibility"), b -> { }));
        class_2561 copyright = class_2561.method_43470("Copyright Mojang AB. Do not distribute!");
        int w = field_22787.field_1772.method_27525(copyright);
        method_37063(new class_7077(field_22789 - w - 2, field_22790 - 10, w, 10, copyright,
                b -> field_22787.method_1507(new class_8219(this)), field_22787.field_1772));
    }

    private static class_4185 button(class_2561 label, int x, int y, int width) {
        return class_4185.method_46430(label, b -> { }).method_46434(x, y, width, 20).method_46431();
    }

    @Override
    public boolean method_25421() { return false; }
}

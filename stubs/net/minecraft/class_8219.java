// Stand-in for Minecraft's CreditsAndAttributionScreen (class_8219).
package net.minecraft;

public class class_8219 extends class_437 {
    private final class_437 parent;

    public class_8219(class_437 parent) {
        super(class_2561.method_43470("Credits & Attribution"));
        this.parent = parent;
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}

// Stand-in for Minecraft's ChatScreen (class_408): the chat box.
package net.minecraft;

public class class_408 extends class_437 {
    /**
     * The initial text is dropped; the game puts it in the input box.
     */
    public class_408(String initial) { super(class_2561.method_43470("Chat")); }
}

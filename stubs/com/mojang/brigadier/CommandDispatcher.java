// Stand-in for Brigadier's CommandDispatcher: holds registered command trees and parses/runs space-separated input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null) { };

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.strip();
        if (line.isEmpty()) {
            throw new CommandSyntaxException("Unknown or incomplete command: nothing was entered");
        }
        String[] words = line.split("\\s+");
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;

        for (String word : words) {
            CommandNode<S> next = node.getChild(word) instanceof LiteralCommandNode<S> literal ? literal : null;
            CommandSyntaxException failure = null;
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child instanceof ArgumentCommandNode<S, ?> argument) {
                        try {
                            arguments.put(argument.getName(), argument.parse(word));
                            next = argument;
                            break;
                        } catch (CommandSyntaxException e) {
                            if (failure == null) failure = e;
                        }
                    }
                }
            }
            if (next == null) {
                if (failure != null) throw failure;
                if (node == root) throw new CommandSyntaxException("Unknown command: '" + word + "'");
                throw new CommandSyntaxException("Incorrect argument for command: '" + word + "' in '" + line + "'");
            }
            node = next;
        }

        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Incomplete command: '" + line + "' needs more arguments");
        }
        return command.run(new CommandContext<>(source, arguments));
    }
}

// Stand-in for brigadier's CommandDispatcher: holds the command tree and runs typed lines through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    private static final String INCORRECT_ARGUMENT = "Incorrect argument for command";

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // A command with an existing name replaces the registered node here, while brigadier
        // merges the two.
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word, taking the first usable child that accepts the next word, and
     * runs the command of the node the line ends on.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip();
            }
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            // Takes the first child that parses and never retries a sibling when a later word
            // fails, while brigadier parses every matching child and keeps the best result.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                try {
                    if (child.parse(reader, arguments)) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) {
                if (error != null) {
                    throw error;
                }
                String message = node == root ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT;
                throw new CommandSyntaxException(() -> message);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(() -> UNKNOWN_COMMAND);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}

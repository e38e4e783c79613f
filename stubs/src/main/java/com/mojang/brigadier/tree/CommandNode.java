// Stand-in for brigadier's CommandNode (literal and argument nodes in one class): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A literal node when {@code type} is null, else an argument node. */
    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public void addChild(CommandNode<S> node) {
        children.put(node.name, node);
    }

    /**
     * Reads this node's word at the cursor: a literal answers whether it matches, an argument
     * stores its parsed value or throws the parser's error. Either way a match ends at a space or
     * the end of the line.
     */
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (type == null) {
            int end = start + name.length();
            if (!reader.getString().startsWith(name, start)
                || end < reader.getString().length() && reader.getString().charAt(end) != ' ') {
                return false;
            }
            reader.setCursor(end);
            return true;
        }
        Object value = type.parse(reader);
        if (reader.canRead() && reader.peek() != ' ') {
            reader.setCursor(start);
            throw new CommandSyntaxException(
                () -> "Expected whitespace to end one argument, but found trailing data");
        }
        arguments.put(name, value);
        return true;
    }
}

// Stand-in for Brigadier: the registered command trees, and running a command line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // Registering a literal that is already present replaces the earlier tree here, whereas
        // Brigadier merges the children of both trees.
        roots.put(command.getLiteral(), command);
        return command;
    }

    // Walks the words of the input down the tree (literals first, then an argument; a greedy one takes the rest),
    // skipping nodes whose requirement the source fails, and runs the last node's command.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = new ArrayList<>(roots.values());
        ArgumentBuilder<S, ?> node = null;
        String rest = input.strip();
        while (!rest.isEmpty()) {
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            String after = space < 0 ? "" : rest.substring(space + 1).stripLeading();
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(source) && child instanceof LiteralArgumentBuilder<?> literal
                        && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
            }
            for (ArgumentBuilder<S, ?> child : children) {
                if (next == null && child.getRequirement().test(source) && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    boolean greedy = argument.getType().greedy();
                    // A parse error here ends the run at once, whereas Brigadier tries every
                    // sibling and keeps whichever branch parses.
                    arguments.put(argument.getName(), argument.getType().parse(greedy ? rest : word));
                    after = greedy ? "" : after;
                    next = child;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException(node == null ? "Unknown command: " + input : "Bad argument: " + word);
            }
            node = next;
            children = node.getArguments();
            rest = after;
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}

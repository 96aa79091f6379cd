// Stand-in for Brigadier: the type of an argument: parses its text (a greedy type takes the rest of the input).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String text) throws CommandSyntaxException;

    default boolean greedy() {
        return false;
    }
}

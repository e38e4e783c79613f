// Stand-in for brigadier's DoubleArgumentType: a double, with a lower bound if given.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;

    private DoubleArgumentType(double minimum) {
        this.minimum = minimum;
    }

    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType(-Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        // Only the minimum is checked here, while brigadier's DoubleArgumentType also rejects
        // values above its maximum, Double.MAX_VALUE by default.
        if (result < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException(() -> "Double must not be less than " + minimum + ", found " + result);
        }
        return result;
    }
}

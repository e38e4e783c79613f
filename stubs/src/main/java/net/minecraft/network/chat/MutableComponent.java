// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a literal or translatable text with a colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A literal or translated text holding one ChatFormatting; m_130940_ replaces it, whereas
 * Minecraft's withStyle folds the format into a Style that keeps earlier ones such as bold.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private ChatFormatting style;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = format;
        return this;
    }

    @Override
    public ChatFormatting getStyle() {
        return style;
    }

    /** The literal text, or the translation with %s / %n$s filled from the arguments. */
    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Matcher matcher = FORMAT.matcher(Language.getInstance().getOrDefault(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (!matcher.group(2).equals("%")) {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                replacement = index < args.length ? render(args[index]) : "";
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(out).toString();
    }

    private static String render(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return getString();
    }
}

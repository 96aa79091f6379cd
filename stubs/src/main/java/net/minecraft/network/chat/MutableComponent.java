// Stand-in for Minecraft 1.20.1: a component with a literal or translated text, a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * Minecraft's MutableComponent has no getKey or getArgs; there the key and arguments live in
     * TranslatableContents.
     */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    public String ownString() {
        return key == null ? text : Language.getInstance().format(key, args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownString());
        siblings.forEach(sibling -> sb.append(sibling.getString()));
        return sb.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent m_130948_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> operator) {
        return m_130948_(operator.apply(style));
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        return m_130948_(style.m_131140_(format));
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    @Override
    public String toString() {
        return getString();
    }
}

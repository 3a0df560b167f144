/*
 * Holds one map element's display attributes: colors, name, title, value, popup, action, target
 * and a map of extra named strings. The nested Context keeps a stack of these attribute sets while
 * a tree is drawn. Each push starts a new level as a copy of the level below and lays the pushed
 * element's non-null fields over it. Context also expands placeholders such as "$(value)" or
 * "${key}" in text, reading the top level. Pushes and pops must be paired, and top, getPopup,
 * getAction, getTarget and placeholder lookup need at least one live level.
 */
package com.gp.api.model.mapmodel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FxMapElementContext
{
    ////////////////////////////////////////////////
    //////    DATA
    ////////////////////////////////////////////////

    protected Color foreColor;
    protected Color backColor;

    protected String name;
    protected String title;
    protected String value;
    protected String popup;
    protected String action;
    protected String target;

    /**
     * Extra strings looked up by key during expansion when a placeholder is not pattern, value,
     * title or name.
     */
    private HashMap args;

    // Methods

    protected final void copyInto(FxMapElementContext ctx)
    {
        // Overwrites every field of ctx, including with nulls, so a reused stack slot keeps no
        // stale values.
        ctx.backColor = backColor;
        ctx.foreColor = foreColor;

        ctx.name     = name;
        ctx.title    = title;
        ctx.value    = value;
        ctx.popup    = popup;
        ctx.action   = action;
        ctx.target   = target;

        if (args != null)
        {
            // The map is cloned, so later puts into ctx.args never reach this element's map.
            ctx.args = (HashMap)args.clone();
        }
        else
        {
            ctx.args = null;
        }
    }

    /**
     * Overlays only the non-null fields onto ctx, so anything this element leaves unset is
     * inherited from the level below. Args are merged key by key: with {a=1,b=2} below and {b=3}
     * here, the level gets {a=1,b=3}.
     */
    private final void applyTo(FxMapElementContext ctx)
    {
        if (backColor != null) { ctx.backColor = backColor; }
        if (foreColor != null) { ctx.foreColor = foreColor; }

        if (title  != null) { ctx.title  = title;  }
        if (value  != null) { ctx.value  = value;  }
        if (popup  != null) { ctx.popup  = popup;  }
        if (action != null) { ctx.action = action; }
        if (target != null) { ctx.target = target; }

        if (name   != null) { ctx.name   = name;   }

        if (args != null)
        {
            // When the level has no map yet, a clone is taken rather than sharing this element's
            // map, because later merges write into the level's map.
            if (ctx.args == null) { ctx.args = (HashMap)args.clone(); }
            else
            {
                for (Iterator i=args.entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry)i.next();

                    ctx.args.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    ////////////////////////////////////////////////
    // //////    CONTEXT
    ////////////////////////////////////////////////

    public static final class Context
    {
        // Data

        private StringBuffer sb;

        /**
         * Slots are reused across push and pop; count is the number of live levels and top is
         * stack[count - 1].
         */
        private FxMapElementContext[] stack;
        private int count;

        /**
         * Text substituted for a "pattern" placeholder; null disables that placeholder.
         */
        private final String pattern;

        // Methods

        private FxMapElementContext dup()
        {
            // A full stack doubles, for example from 16 to 32 slots, and existing levels are
            // copied over.
            if (count == stack.length)
            {
                // Resize

                FxMapElementContext[] data =
                    new FxMapElementContext[stack.length << 1];
                System.arraycopy(stack, 0, data, 0, stack.length);
                stack = data;
            }

            // Dup

            if (stack[count] == null)
            {
                // A slot object is created once and kept after pop, so the next push at this depth
                // reuses it.
                stack[count] = new FxMapElementContext();
            }

            // The new level starts as a copy of the level below. At the bottom it is copied from a
            // blank context, which clears the reused slot.
            if (count != 0)
            {
                stack[count - 1].copyInto(stack[count]);
            }
            else
            {
                new FxMapElementContext().copyInto(stack[count]);
            }

            // Returns the new level, then counts it as live.
            return stack[count++];
        }

        // C'tor

        public Context(String pattern)
        {
            this.sb      = new StringBuffer();
            this.stack   = new FxMapElementContext[16];
            this.pattern = pattern;
        }

        // Methods

        public void push(FxMapElementContext ctx)
        {
            // The new level is ctx's non-null fields laid over a copy of the current top.
            ctx.applyTo(dup());
        }

        public void pop()
        {
            // Only the count drops; the slot's contents stay until the next push at this depth
            // overwrites them.
            --count;
        }

        public FxMapElementContext top()
        {
            // Requires at least one push; with count 0 the index is -1 and the array access
            // throws.
            return stack[count - 1];
        }

        public int size()
        {
            return count;
        }

        public String getPopup()
        {
            // Popup and action are placeholder-expanded against the top level; the target is
            // returned as stored.
            return expand(stack[count - 1].popup);
        }

        public String getAction()
        {
            return expand(stack[count - 1].action);
        }

        public String getTarget()
        {
            return stack[count - 1].target;
        }

        public String getText(String text)
        {
            // Unlike expand, a null text yields an empty string, so callers can always render the
            // result.
            if (text == null) { return ""; }

            return expand(text);
        }

        public String expand(String text)
        {
            if (text == null)
            {
                return null;
            }
            else
            {
                // The buffer is shared by every expansion on this Context; it is cleared here and
                // filled by expandText and expandtag.
                sb.setLength(0);

                expandText(text, pattern);

                return sb.toString();
            }
        }

        /**
         * Copies text into the buffer character by character, replacing "$(key)" or "${key}"
         * placeholders and the escapes \$, \n and \t.
         */
        private void expandText(String text, String pattern)
        {
            for (int i=0; i < text.length(); ++i)
            {
                switch (text.charAt(i))
                {
                    case '$':
                    {
                        // Holds the expected closing character; 0 means no opening bracket follows
                        // the '$'.
                        int e = 0;

                        if (i < text.length() - 1)
                        {
                            char c = text.charAt(i + 1);

                            switch (c)
                            {
                                case '(' : e=')'; break;
                                case '{' : e='}'; break;
                            }
                        }

                        // Takes the first closing character after the bracket, so placeholders do
                        // not nest. For "$(value) x" at i=0, end is 7 and the key is the five
                        // characters "value"; i then jumps to 7.
                        int end = (e == 0) ? -1 : text.indexOf(e, i + 2);

                        if (end == -1)
                        {
                            // A lone '$', or a bracket that is never closed, is kept literally and
                            // scanning continues at the next character.
                            sb.append(text.charAt(i));
                        }
                        else
                        {
                            // The key starts just after "$(" and runs up to the closing character.
                            expandtag(text, i + 2, end - i - 2, pattern);

                            i = end;
                        }

                        break;
                    }

                    // A backslash before '$' yields a literal '$' that is not treated as a
                    // placeholder. Any other character after the backslash keeps the backslash,
                    // and that next character is scanned normally, so "\x" stays "\x".
                    case '\\':
                    {
                        if (i < text.length() - 1)
                        {
                            switch (text.charAt(i + 1))
                            {
                                case '$': { sb.append('$' );       ++i; break; }
                                case 'n': { sb.append('\n');       ++i; break; }
                                case 't': { sb.append('\t');       ++i; break; }
                                default : { sb.append(text.charAt(i));  break; }
                            }
                        }
                        else
                        {
                            // A trailing backslash at the end of the text is kept as is.
                            sb.append(text.charAt(i));
                        }

                        break;
                    }

                    default:
                    {
                        sb.append(text.charAt(i));

                        break;
                    }
                }
            }
        }

        /**
         * Resolves one key. "pattern" comes first, but only when a pattern is set; the pattern is
         * then expanded with a null pattern, so a "pattern" placeholder inside it is not expanded
         * again. Next come value, title and name from the top level, then the top level's args.
         * Keys that still do not resolve are copied verbatim.
         */
        private void expandtag(String s, int p, int n, String pattern)
        {
            // Check for pattern

            if (pattern != null && compare(s, p, n, "pattern"))
            {
                // Expand pattern

                expandText(pattern, null);
            }
            else if (
                appendExpanded(s, p, n, "value", stack[count - 1].value) ||
                appendExpanded(s, p, n, "title", stack[count - 1].title) ||
                appendExpanded(s, p, n, "name" , stack[count - 1].name ))
            {
                // Found
            }
            else
            {
                // The key is the substring between the brackets, and a stored value must be a
                // String or the cast throws.
                String v = stack[count - 1].args == null
                         ? null
                         : (String)stack[count - 1].args.get(s.substring(p, p + n));

                if (v != null)
                {
                    sb.append(v);
                }
                else
                {
                    // Copies from two characters before the key through the closing character. An
                    // unresolved "$(foo)" therefore stays "$(foo)".
                    for (int i=p - 2; i < p + n + 1; ++i)
                    {
                        sb.append(s.charAt(i));
                    }
                }
            }
        }

        /**
         * Matches the key in place, with a length check first, so no substring is created for the
         * fixed keys.
         */
        private boolean compare(String s, int p, int n, String d)
        {
            if (d.length() != n)
            {
                return false;
            }
            else
            {
                for (int i=0; i < n; ++i)
                {
                    if (s.charAt(p + i) != d.charAt(i))
                    {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Returns true whenever the key matches, even if the value is null. A null value keeps the
         * placeholder literal, and args is not consulted for that key.
         */
        private boolean appendExpanded(String s, int p, int n, String k, String v)
        {
            if (compare(s, p, n, k))
            {
                if (v == null)
                {
                    for (int i=p - 2; i < p + n + 1; ++i)
                    {
                        sb.append(s.charAt(i));
                    }
                }
                else
                {
                    sb.append(v);
                }

                return true;
            }

            return false;
        }
    }

    ////////////////////////////////////////////////
    //////    PROPERTY ACCESS
    ////////////////////////////////////////////////

    public Color getBackColor()
    {
        return backColor;
    }

    public void setBackColor(Color backColor)
    {
        this.backColor = backColor;
    }

    public Color getForeColor()
    {
        return foreColor;
    }

    public void setForeColor(Color foreColor)
    {
        this.foreColor = foreColor;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPopup()
    {
        return popup;
    }

    public String getAction()
    {
        return action;
    }

    public String getTarget()
    {
        return target;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setPopup(String popup)
    {
        this.popup = popup;
    }
}

// EOF //

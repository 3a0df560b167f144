/*
 * Top node of a map tree and the entry point for drawing, loading, saving and merging. Draw builds
 * a fresh context with the caller's pattern, can store a caller action and target on the root, and
 * pushes the root. It then fills in default colors on that level and draws the tree. Load and save
 * delegate to the XML reader and writer. Merge copies non-null attributes from another root into
 * this tree, recursing only into child nodes that share a name.
 */
package com.gp.api.model.mapmodel;

import com.gp.client.chart.map.xml.FxXmlReader;
import com.gp.client.chart.map.xml.FxXmlWriter;
import com.gp.client.graphics.MxGraphics;
import com.gp.xml.util.XmlInputStream;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FxMapRoot extends FxMapItem
{
    ////////////////////////////////////////////////
    //////    STATIC DATA
    ////////////////////////////////////////////////

    private static final Color TRANSPARENT = new Color(255, 255, 255, 0);

    ////////////////////////////////////////////////
    //////    METHODS
    ////////////////////////////////////////////////

    // C'tor

    public FxMapRoot()
    {
        init();
    }

    public FxMapRoot(FxMapItem item)
    {
        // Deep-copies the given item; init then renames the copy "Map", replacing the copied name.
        super(item);

        init();
    }

    private void init()
    {
        setName("Map");
    }

    // Interface

    public FxMapElement copy()
    {
        return new FxMapRoot(this);
    }

    public void draw(
        MxGraphics g,
        Color backColor,
        Color foreColor,
        String pattern,
        String action,
        String target)
    {
        FxMapElementContext.Context ctx = new
            FxMapElementContext.Context(pattern);

        // A non-empty action is stored on the root itself, so it persists after drawing; a target
        // is only stored together with an action.
        if (action != null && action.length() != 0)
        {
            this.action = action;

            if (target != null && target.length() != 0)
            {
                this.target = target;
            }
        }

        // Pushed before the defaults are applied, so the defaults go into the context level and
        // the root's own color fields stay null.
        ctx.push(this);

        if (this.foreColor == null)
        {
            // The root's own color wins. Without one the caller's color is used, and without that
            // black.
            ctx.top().foreColor = (foreColor == null) ? Color.black : foreColor;
        }

        if (this.backColor == null)
        {
            ctx.top().backColor = (backColor == null) ? TRANSPARENT : backColor;
        }

        // With selflo false, FxMapItem.draw pushes the root a second time. That level copies the
        // defaults below it, and the root's null colors do not overwrite them.
        super.draw(g, ctx, false);
    }

    public static FxMapRoot load(InputStream is, String name)
    {
        return FxXmlReader.load(new XmlInputStream(is), name);
    }

    public static FxMapRoot load(String file, String name) throws FileNotFoundException
    {
        return FxXmlReader.load(file, name);
    }

    public void save(OutputStream os, String enc) throws IOException
    {
        FxXmlWriter.save(os, this, enc);
    }

    /**
     * Starts at the root, so the root's own attributes are merged too.
     */
    public void merge(FxMapRoot root)
    {
        merge(this, root);
    }

    // Helpers

    private static void merge(FxMapItem dst, FxMapItem src)
    {
        // Name is never copied, because names are what match nodes between the two trees.
        if (src.backColor != null) { dst.backColor = src.backColor; }
        if (src.foreColor != null) { dst.foreColor = src.foreColor; }

        if (src.popup != null) { dst.popup = src.popup; }
        if (src.value != null) { dst.value = src.value; }

        if (src.title  != null) { dst.title  = src.title;  }
        if (src.action != null) { dst.action = src.action; }
        if (src.target != null) { dst.target = src.target; }

        for (int i=0; i < dst.size(); ++i)
        {
            FxMapElement s, d;

            // Leaf children are skipped; only nodes are matched and merged.
            if ((s = (d = dst.get(i)).isNode() ? d : null) == null)
            {
                continue;
            }
            else
            {
                // Src children with no same-named node in dst are not added, and dst nodes with no
                // match are left unchanged.
                for (int j=0; j < src.size(); ++j)
                {
                    FxMapElement x = src.get(j);

                    // Every src node with the same name is merged, so duplicate names apply in
                    // order and the last one wins per field; a dst node without a name is skipped.
                    if (x.isNode() && s.getName() != null && s.getName().equals(x.getName()))
                    {
                        // Recurses so matching proceeds level by level under nodes that matched.
                        merge((FxMapItem)s, (FxMapItem)x);
                    }
                }
            }
        }
    }
}

// EOF //

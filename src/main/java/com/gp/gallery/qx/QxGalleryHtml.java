/*
 * Shows a read-only HTML list of links and marks one of them as selected. Hovering a link
 * underlines it, and leaving the link removes the underline. Activating a link makes it bold dark
 * red and restores the previous selection to non-bold dark blue. The field last holds the selected
 * run; setHtml clears it when a new document is loaded. Every style change goes through apply,
 * which rewrites the character attributes over the run's offsets.
 */
package com.gp.gallery.qx;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class QxGalleryHtml extends JEditorPane
{
    private final ByteArrayOutputStream bos= new ByteArrayOutputStream();

    /**
     * Selected run of the current document, or null before anything is selected in it.
     */
    private HTMLDocument.RunElement last;
    private HyperlinkListener hyperlinkListener = new HyperlinkListener()
    {
        public void hyperlinkUpdate(HyperlinkEvent event)
        {
            // Events whose source is not a RunElement, such as links on images, are ignored.
            if(! (event.getSourceElement() instanceof HTMLDocument.RunElement))
                return;

            HTMLDocument.RunElement e = (HTMLDocument.RunElement)event.getSourceElement();
            if(e.getDocument() instanceof HTMLDocument && getEditorKit() instanceof HTMLEditorKit)
            {
				if(event.getEventType() == HyperlinkEvent.EventType.EXITED)
				{
					SimpleAttributeSet set = new SimpleAttributeSet();
					StyleConstants.setUnderline(set, false);
					apply(e, set);
				}

                if(event.getEventType() == HyperlinkEvent.EventType.ENTERED)
                {
                    // The selected run gets no hover underline, so the selection keeps its plain
                    // look.
                    if(e != last)
                    {
                        SimpleAttributeSet set = new SimpleAttributeSet();
                        StyleConstants.setUnderline(set, true);
                        apply(e, set);
                    }

                }
                else if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    QxGalleryHtml.this.setSelected(e);
                }
            }
        }
    };

    private void apply(HTMLDocument.RunElement e, MutableAttributeSet set)
    {
        HTMLDocument document = (HTMLDocument)getDocument();
        HTMLEditorKit kit = (HTMLEditorKit)getEditorKit();
        // Passing false for replace merges the attributes, so only the keys present in set change
        // and the run keeps its other styling, such as its link.
        document.setCharacterAttributes(e.getStartOffset(), e.getEndOffset() - e.getStartOffset(), set, false);
        // Input attributes are updated as well, so text typed at that position would take the same
        // style.
        kit.getInputAttributes().addAttributes(set);
    }

    public QxGalleryHtml()
    {
        super();

        setEditable(false);
        setBorder(null);
        addHyperlinkListener(hyperlinkListener);
    }

    public void setHtml(String html)
    {
        // Each load uses a new kit and a document that the kit creates; the string is read into it
        // at offset 0 before it replaces the current document.
        setEditorKit(new HTMLEditorKit());
        Document d = getEditorKit().createDefaultDocument();

        bos.reset();

        try
        {
            String utf8= html;

            getEditorKit().read(new StringReader(utf8), d, 0);
            setDocument(d);
        }
        catch (IOException e)
        {
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }
        // The old selected run belongs to the replaced document, so it is dropped.
        last= null;
    }

    public void setSelected(HTMLDocument.RunElement e)
    {
        // A single set is reused: the earlier selection receives bold false and blue, and then the
        // same keys are overwritten with bold, no underline and red for the new run.
        SimpleAttributeSet set= new SimpleAttributeSet();
        if(last != null)
        {
            StyleConstants.setBold(set, false);
            StyleConstants.setForeground(set, new Color(0x00, 0x00, 0x99));
            apply(last, set);
        }

        StyleConstants.setBold(set, true);
        StyleConstants.setUnderline(set, false);
        StyleConstants.setForeground(set, new Color(0x99, 0x00, 0x00));
        apply(e, set);

        last= e;
    }
}

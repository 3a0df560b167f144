/*
 * Builds an MxChartStyle from a chart style XML string by SAX-parsing it with the builtin parser.
 * Before any chart exists, only an xml element or a CHART element is accepted, and the CHART
 * element's CLASS attribute picks the delegate (pie, radar or frame chart) that builds the style.
 * Every later element start and end is forwarded to that delegate. A stack of text buffers, one
 * per open element, collects character data so each element's trimmed text reaches the delegate
 * when the element closes.
 */
package com.gp.xml.compatibility;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxElementStyle;
import com.gp.api.styles.MxSeriesStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.api.styles.chart.MxFrameChartStyle;
import com.gp.xml.XmlReader;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ExStyleHandler extends DefaultHandler
{

  /**
   * I/O failures are wrapped in SAXException so callers handle a single exception type; errors
   * raised by the handler reach the caller as SAXParseException carrying the locator's position.
   */
  public static MxChartStyle parse(String data)
    throws SAXException
  {
    try
    {
      XMLReader xmlReader = XMLReaderFactory.createXMLReader(XmlReader.Builtin);
      ExStyleHandler saxStyleHandler = new ExStyleHandler(xmlReader);
      xmlReader.setContentHandler(saxStyleHandler);
      xmlReader.parse(new InputSource(new StringReader(data)));
      return saxStyleHandler.getStyle();
    }
    catch (IOException e)
    {
      throw new SAXException(e);
    }
  }

  private final XMLReader rdr;

  /**
   * Stack of CharArrayWriter buffers: startElement pushes, characters appends to the top,
   * endElement pops, so nested elements keep separate text.
   */
  private ArrayList texts = new ArrayList();

  /**
   * Stays null until a CHART element is seen; getStyle returns null in that case.
   */
  private ExStyleDelegate delegate;

  public ExStyleHandler(XMLReader rdr)
  {
    this.rdr = rdr;
  }

  public MxChartStyle getStyle()
  {
    return (delegate == null) ? null : delegate.getStyle();
  }

  private Locator locator;

  public void setDocumentLocator(Locator locator)
  {
    this.locator = locator;
  }

  protected void throwSAXException(String message)
    throws SAXParseException
  {
    throw new SAXParseException(message, locator);
  }

  public void startElement(String nameSpaceURI, String localName, String qName, Attributes attrs)
    throws SAXException
  {
    // The buffer is pushed before any branching so the xml and CHART elements also get one and
    // each endElement pop stays matched.
    texts.add(new CharArrayWriter(256));
    if (delegate == null)
    {
      if (localName.equalsIgnoreCase("xml"))
      {
        // the xml root element is accepted as is
      }
      else if (localName.equalsIgnoreCase("chart"))
      {
        // The upper-case attribute name is tried first and the lower-case one second; mixed
        // spellings such as "Class" are not matched.
        String classTag = attrs.getValue("CLASS");
        if (classTag == null)
          classTag = attrs.getValue("class");
        // throwSAXException always throws, so classTag is non-null past this check.
        if (classTag == null)
          throwSAXException(MxResourceRepository
            .getLocalString("%Error.ChartTagMissingClass", "<CHART> tag is missing CLASS attribute"));
        // Class names are compared ignoring case, so "pie chart" selects the pie delegate.
        if (classTag.equalsIgnoreCase("PIE CHART"))
        {
          delegate = new ExPieChartDelegate(this);
        }
        else if (classTag.equalsIgnoreCase("RADAR CHART"))
        {
          delegate = new ExRadarChartDelegate(this);
        }
        else if (classTag.equalsIgnoreCase("DIAL CHART"))
        {
          // Dial charts are built with the same radar delegate.
          delegate = new ExRadarChartDelegate(this);
        }
        else
        {
          // Every class other than pie, radar or dial gets a frame chart delegate; a name matching
          // none of the branches below leaves the shape the delegate created.
          delegate = new ExFrameChartDelegate(this);
          MxFrameChartStyle mxFrameChartStyle = (MxFrameChartStyle) delegate.getStyle();
          MxSeriesStyle mxSeriesStyle;
          if (classTag.equalsIgnoreCase("BAR CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.BAR;
          else if (classTag.equalsIgnoreCase("AREA CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.AREA;
          else if (classTag.equalsIgnoreCase("AREA-BAR CHART"))
          {
            // Combined types set a base shape for all elements and override series 0; for
            // "AREA-BAR CHART" the elements are areas and the first series is drawn as bars.
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.AREA;
            mxSeriesStyle = new MxSeriesStyle();
            mxSeriesStyle.shape = MxElementStyle.Shape.BAR;
            mxFrameChartStyle.elements.series.set(0, mxSeriesStyle);
          }
          else if (classTag.equalsIgnoreCase("BAR-LINE CHART"))
          {
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.BAR;
            mxSeriesStyle = new MxSeriesStyle();
            mxSeriesStyle.shape = MxElementStyle.Shape.LINE;
            mxFrameChartStyle.elements.series.set(0, mxSeriesStyle);
          }
          else if (classTag.equalsIgnoreCase("BUBBLE CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.BUBBLE;
          else if (classTag.equalsIgnoreCase("CANDLE CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.FLOATINGBARS;
          else if (classTag.equalsIgnoreCase("CONE CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.PYRAMID;
          else if (classTag.equalsIgnoreCase("CONE/CUT CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.PYRAMIDCUT;
          else if (classTag.equalsIgnoreCase("CURVE CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.CURVE;
          else if (classTag.equalsIgnoreCase("CONE/CUT CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.BAR;
          else if (classTag.equalsIgnoreCase("EXCEL STOCK CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.STOCKHILOOPENCLOSE;
          else if (classTag.equalsIgnoreCase("EXCEL VOLUME/STOCK CHART"))
          {
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.STOCKHILOOPENCLOSEEXCEL;
            mxSeriesStyle = new MxSeriesStyle();
            mxSeriesStyle.shape = MxElementStyle.Shape.BAR;
            mxFrameChartStyle.elements.series.set(0, mxSeriesStyle);
          }
          else if (classTag.equalsIgnoreCase("LINE CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.LINE;
          else if (classTag.equalsIgnoreCase("PYRAMID CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.PYRAMID;
          else if (classTag.equalsIgnoreCase("SCATTER CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.SCATTER;
          else if (classTag.equalsIgnoreCase("STEP CHART"))
            mxFrameChartStyle.elements.shape = MxElementStyle.Shape.STEP;
        }
        // init runs only after the shape and series overrides are in place.
        delegate.init();
      }
      else
      {
        // Before a delegate exists, any tag other than xml or chart is rejected.
        throwSAXException(MxResourceRepository.formatLocalString(
          "%Error.Invalid.Tag",
          "Invalid tag: %",
          localName));
      }
    }
    else
    {
      // Once a delegate exists, every element goes to it, including a second CHART element.
      delegate.startElement(localName, attrs);
    }
  }

  public void characters(char[] value, int start, int len)
    throws SAXParseException
  {
    // Character data with no open element is rejected, since there is no buffer to append it to.
    if (texts.isEmpty())
      throwSAXException(MxResourceRepository.getLocalString(
        "%Error.TextOutsideOfElement",
        "Text outside of element"));
    CharArrayWriter writer = (CharArrayWriter) texts.get(texts.size() - 1);
    writer.write(value, start, len);
  }

  public void endElement(String nameSpaceURI, String localName, String qName)
    throws SAXException
  {
    if (delegate != null)
    {
      // The top buffer's text is trimmed, so whitespace-only content arrives as an empty string;
      // the CHART element's own end reaches the delegate because the delegate was created at its
      // start.
      String text = texts.get(texts.size() - 1).toString().trim();
      delegate.endElement(localName, text);
    }
    // The buffer is popped even when no delegate exists, keeping the stack depth equal to the
    // number of open elements.
    texts.remove(texts.size() - 1);
  }
}

/*
 * Holds user-chosen formatting settings and turns them into a new java.text formatter on each
 * request. The nested Style constant decides the path: getFormat sends number styles to
 * getNumberFormat and the rest to getDateFormat. Both builders read the locale, pattern and time
 * zone from the public fields, and they apply only the optional settings that are non-null.
 */
package com.gp.api.styles.format;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxConstants;

import java.text.ChoiceFormat;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MxFormatStyle extends MxStructure
{
  public MxFormatStyle()
  { }
  
  public MxFormatStyle( Style newStyle )
  { this.style = newStyle; }
  
public Style style = Style.NUMBER;
/**
 * A locale with no lang makes getLocale return null, and every builder then falls back to the JVM
 * default locale.
 */
public com.gp.api.styles.format.MxLocaleStyle locale = new MxLocaleStyle();
/**
 * Read only by the PATTERN, CHOICE and DATEPATTERN styles; a null or empty pattern makes those
 * styles fall through to a default formatter.
 */
public String pattern = null;
public String timezone = null;
public Boolean lenient ;

  public String currency = null;
  /**
   * Each null limit leaves the formatter default; these are used only by getNumberFormat, and not
   * on its pattern and choice paths.
   */
  public Integer groupingSize = null;
  public Integer minIntegerDigits = null;
  public Integer maxIntegerDigits = null;
  public Integer minFractionDigits = null;
  public Integer maxFractionDigits = null;
  public Integer multiplier = null;

  /**
   * Output is the localized style name, then the pattern in brackets for pattern styles, then the
   * locale display name in brackets only when a language is set.
   */
  public String toString()
  {
  StringBuffer strBuf = new StringBuffer();
  strBuf.append( style.toLocalizedString() ).append( ' ' );

    if ( style.isPattern() )
     strBuf.append( '[' ).append( pattern ).append(']');

  if ( locale.lang != null )
   strBuf.append( " [" ).append( locale ).append( ']');
  return strBuf.toString();
  }


  public Format getFormat()
  { return style.isNumberFormat() ? getNumberFormat() : getDateFormat(); }
  
  /**
   * Pattern styles return the stored pattern as is, null included; other styles build the
   * formatter and ask it for its localized pattern, giving an empty string when it is not a
   * DecimalFormat or SimpleDateFormat.
   */
  public String getFormatPattern()
  {
    if ( style.isPattern() )
      return pattern;
    else
    if ( style.isNumberFormat() )
     {
     NumberFormat nFormat = getNumberFormat();
     if ( nFormat instanceof DecimalFormat )
       return ((DecimalFormat)nFormat).toLocalizedPattern();
     }
    else
     {
     DateFormat dFormat = getDateFormat();
     if ( dFormat instanceof SimpleDateFormat )
       return ((SimpleDateFormat)dFormat).toLocalizedPattern();
     }
    
   return "";  
  }

  public NumberFormat getNumberFormat()
  {
  Locale locJava = locale.getLocale();

    // Both pattern paths return early, so the digit, grouping and multiplier fields below never
    // reach them, and ChoiceFormat takes no locale.
    if ( style == Style.CHOICE && pattern != null && pattern.length() > 0 )
      return new ChoiceFormat( pattern );

    if ( style == Style.PATTERN && pattern != null && pattern.length() > 0 )
     return locJava == null ? new DecimalFormat( pattern ) :
                       new DecimalFormat( pattern, new DecimalFormatSymbols( locJava ) );
                       
   NumberFormat nf = null;
   // An empty PATTERN or CHOICE lands in default here, e.g. style PATTERN with pattern "" gives
   // the plain number instance.
   switch( style.value() )
   {
    case Style.Currency       :
                       nf = locJava == null ? NumberFormat.getCurrencyInstance() :
                                          NumberFormat.getCurrencyInstance( locJava );
                       break;
    case Style.Integer        :
                       nf = locJava == null ? NumberFormat.getNumberInstance() :
                                             NumberFormat.getNumberInstance( locJava );
                       // The digit settings below run afterwards, so a non-null maxFractionDigits
                       // overrides this zero.
                       nf.setMaximumFractionDigits( 0 );
                       if ( nf instanceof DecimalFormat )
                         ((DecimalFormat)nf).setDecimalSeparatorAlwaysShown( false );
                       nf.setParseIntegerOnly( true  );
                       break;
    case Style.Percent        :
                        nf = locJava == null ? NumberFormat.getPercentInstance() :
                                         NumberFormat.getPercentInstance( locJava );
                        break;
    default                   :
                        nf = locJava == null ? NumberFormat.getInstance() :
                                         NumberFormat.getInstance( locJava );
   }

   // Grouping size and multiplier exist only on DecimalFormat, so they are skipped for other
   // NumberFormat types.
   if ( nf instanceof java.text.DecimalFormat )
    {
      if ( groupingSize != null )
        ((DecimalFormat)nf).setGroupingSize( groupingSize.intValue() );

      if ( multiplier != null )
        ((DecimalFormat)nf).setMultiplier( multiplier.intValue() );
    }

    // Min is set before max; NumberFormat lowers the min when a smaller max is set, so with min 3
    // and max 2 the result is 2 for both.
    if ( minFractionDigits != null )
      nf.setMinimumFractionDigits( minFractionDigits.intValue() );

    if ( maxFractionDigits != null )
      nf.setMaximumFractionDigits( maxFractionDigits.intValue() );

    if ( minIntegerDigits != null )
      nf.setMinimumIntegerDigits( minIntegerDigits.intValue() );

    if ( maxIntegerDigits != null )
      nf.setMaximumIntegerDigits( maxIntegerDigits.intValue() );

  return nf;
  }
  
  /**
   * Zone and locale each fall back to the JVM default when unset.
   */
  public Calendar getToday()
  {
  Locale locJava = locale.getLocale();
  TimeZone tzone = getTimeZone();
  return ( locJava == null ) ? ( tzone == null ? Calendar.getInstance() : Calendar.getInstance( tzone ) ) :
                ( tzone == null ? Calendar.getInstance( locJava ) : Calendar.getInstance( tzone, locJava ) );
  }

  /**
   * An empty ID is treated like null; TimeZone.getTimeZone yields GMT for an ID it does not
   * recognise.
   */
  public TimeZone getTimeZone()
   { return ( timezone == null || timezone.length() == 0 ) ? null : TimeZone.getTimeZone( timezone ); }

  public DateFormat getDateFormat()
  {
  Locale locJava = locale.getLocale();
  DateFormat df = null;

    if ( style == Style.DATEPATTERN && pattern != null && pattern.length() > 0 )
      df = ( locJava == null ) ? new SimpleDateFormat( pattern ) :  new SimpleDateFormat( pattern, locJava );  
    else
      switch( style.value() )
       { 
        case Style.ShortDate      :
        case Style.LongDate       :
        case Style.MediumDate     :
        case Style.FullDate       :
                                  // style.style is the DateFormat SHORT, MEDIUM, LONG or FULL
                                  // constant stored in each date Style; the date-time cases use
                                  // one length for both parts.
                                  df = locJava == null ? DateFormat.getDateInstance( style.style )
                                   : DateFormat.getDateInstance( style.style , locJava );
                                  break;
        case Style.ShortTime      :
        case Style.LongTime       :
        case Style.MediumTime     :
        case Style.FullTime       :
                                  df = locJava == null ? DateFormat.getTimeInstance( style.style )
                                   : DateFormat.getTimeInstance( style.style , locJava );
                                  break;
        case Style.ShortDateTime  :
        case Style.MediumDateTime :
                                  df = locJava == null ? DateFormat.getDateTimeInstance( style.style, style.style )
                                   : DateFormat.getDateTimeInstance( style.style, style.style, locJava );
                                  break;
        // Reached by DATEPATTERN with an empty pattern and by number styles; this path ignores the
        // configured locale.
        default                   : df = DateFormat.getInstance();

       }

   // Zone and leniency are applied on every path, including the pattern one.
   TimeZone tzone = getTimeZone();
   if ( tzone != null )
     df.setTimeZone( tzone );

   if ( lenient != null )
     df.setLenient( lenient.booleanValue() );

  return df;
  }

  
  /**
   * Enumerated format kinds: each pairs a code and name for MxConstants with a DateFormat length,
   * where Integer.MAX_VALUE marks a number style.
   */
  public static class Style extends MxConstants
{
  /**
   * Number codes run from 0 to 5 and date codes from 0x10; getNumberFormat and getDateFormat
   * switch on these values.
   */
  public static final int
    None = -1,
    Pattern = 0,
    Number = 1,
    Integer = 2,
    Percent = 3,
    Currency = 4,
    Choice = 5,
    DatePattern = 0x10,
    ShortDate = 0x11,
    ShortTime = 0x12,
    MediumDate = 0x13,
    MediumTime = 0x14,
    LongDate = 0x15,
    LongTime = 0x16,
    FullDate = 0x017,
    FullTime = 0x018,
    ShortDateTime = 0x19,
    MediumDateTime = 0x1a;

  /**
   * NONE uses the two-argument constructor, so it counts as a number style and builds the default
   * number format; the -1 given to DATEPATTERN makes it a date style with no DateFormat length.
   */
  public static final Style NONE = new Style(None, "None"),
                    NUMBER = new Style(Number, "Number" ),
                    INTEGER = new Style(Integer, "Integer" ),
                    PERCENT = new Style(Percent, "Percent"),
                    CURRENCY = new Style(Currency, "Currency" ),
                    PATTERN = new Style(Pattern, "Pattern"),
                    CHOICE = new Style( Choice, "Choice" ),

                    DATEPATTERN = new Style(DatePattern, "DateTimePattern", -1 ),
                    SHORTDATE =
                        new Style(ShortDate, "ShortDate", DateFormat.SHORT),
                    MEDIUMDATE =
                        new Style(MediumDate, "MediumDate", DateFormat.MEDIUM),
                    LONGDATE =
                        new Style(LongDate, "LongDate", DateFormat.LONG),
                    FULLDATE =
                        new Style(FullDate, "FullDate", DateFormat.FULL),

                    SHORTTIME =
                        new Style(ShortTime, "ShortTime", DateFormat.SHORT),
                    MEDIUMTIME =
                        new Style(MediumTime, "MediumTime", DateFormat.MEDIUM ),
                    LONGTIME =
                        new Style(LongTime, "LongTime", DateFormat.LONG ),
                    FULLTIME =
                        new Style(FullTime, "FullTime", DateFormat.FULL ),


                    SHORTDATETIME =
                    new Style(ShortDateTime, "ShortDateTime", DateFormat.SHORT),
                    MEDIUMDATETIME =
                    new Style(MediumDateTime, "MediumDateTime", DateFormat.MEDIUM);

  // DateFormat style constant; Integer.MAX_VALUE marks a number style
  private final int style;

  /**
   * Written as java.lang.Integer because the int field named Integer above shadows the type name
   * inside this class.
   */
  private Style( int iStyle, String strV )
      { this( iStyle, strV, java.lang.Integer.MAX_VALUE ); }

  private Style( int iStyle, String strV, int iFormatStyle )
  {
    super( iStyle, strV );
    style = iFormatStyle;
  }

  public boolean isNumberFormat()
      { return style == java.lang.Integer.MAX_VALUE; }

  /**
   * Choice counts as a pattern style, so toString brackets its pattern and getFormatPattern
   * returns it unchanged.
   */
  public boolean isPattern()
     {
     return value == Pattern
           || value == DatePattern
           || value == Choice;
     }
}

}

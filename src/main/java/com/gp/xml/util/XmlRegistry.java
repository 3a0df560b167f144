/*
 * Maps public fields of structure classes to XML attributes, child elements and text content, and
 * converts attribute strings to and from Java values such as numbers, points, colors, fonts and
 * named constants. The static entry points delegate field lookups to one shared instance, which
 * scans each class by reflection on first request and caches the resulting arrays per class. Value
 * conversion goes through getValue, which picks a parser by the target class, and toString, which
 * writes points, colors and fonts in the same formats the parsers read. Color names come from the
 * public Color fields of java.awt.Color and are loaded lazily on first use.
 */
package com.gp.xml.util;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.chart.MxMapStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.styles.primitives.MxResourceRef;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.styles.primitives.MxTypedCollection;
import com.gp.api.support.MxRuntimeException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  This class contains methods for retrieving all the XML elements, attributes and constants
 *  values as well as for converting string attribute values into java native objects. For example:<p>
 *  <code>Point p = (Point) XmlRegistry.getValue( Point.class, "5@7" );</code><p>
 *  The String value is converted into the right native object (e.g. Integer)  
 */
public class XmlRegistry
{
 
	/**
	 * Attributes are the acceptable public fields whose type is not a typed collection, a
	 * structure or CData; the class must implement MxStructure or the first call throws.
	 */
	public static Field[] getAttributes( Class clazz )  
       { return Default.getClassAttributes( clazz ); }
	
	/**
	 * Structure-typed fields come first, then typed-collection fields.
	 */
	public static Field[] getElements( Class clazz )  
       { return Default.getClassElements( clazz); }
	
	/**
	 * Returns null when the class has no acceptable CData field.
	 */
	public static Field getText( Class clazz )
       { return Default.getClassText( clazz ); }
	
	/**
	 * Returns the values of the class's public static final fields declared with exactly that
	 * class as their type.
	 */
	public static MxConstants[] getConstants( Class clazz ) 
		          throws IllegalAccessException 
       { return Default.getClassConstants( clazz ); }

	
	/**
	 * Linear, case-insensitive scan that returns the first match, so asking for "WIDTH" finds a
	 * field named width; returns null when no attribute matches.
	 */
	public static Field getAttribute( Class clazz, String name )  
    {
 	  Field[] attributes = getAttributes( clazz );
	  
	  for ( int i = 0; i < attributes.length; ++i )
	  {
		if ( attributes[ i ].getName().equalsIgnoreCase( name ) )
		    return attributes[ i ]; 
	  }
	  
	  return null;
	}
	
	/**
	 * Same case-insensitive first-match scan as getAttribute, over the element fields; null when
	 * none matches.
	 */
	public static Field getElement( Class clazz, String name )  
    {
 	  Field[] elements = getElements( clazz );
		
	  for ( int i = 0; i < elements.length; ++i )
	  {
		if ( elements[ i ].getName().equalsIgnoreCase( name ) )
		    return elements[ i ]; 
	  }
	  
	  return null;
	  
	}
	
	/**
	 * The text "null", in any case, always yields null, even when the target is String, so a
	 * String value can never be that literal word. Number parsers throw NumberFormatException on
	 * bad text, while Boolean yields true only for "true" in any case and false for everything
	 * else.
	 */
	public static Object getValue( Class clazz, String strValue )  {
	
            /**
            *  Implement "null" object 
            */
            if ( strValue.equalsIgnoreCase("null") )
               {
                 return null;
               }
            
            
	    if ( clazz == Boolean.class || clazz == Boolean.TYPE )
	       {
		 return new Boolean( strValue );
	       }
	    if ( clazz == Double.class || clazz == Double.TYPE )
	       {
		 return new Double( strValue );
	       }
	    if ( clazz == Float.class || clazz == Float.TYPE )
	       {
		 return new Float( strValue );
	       }
	    if ( clazz == Long.class || clazz == Long.TYPE )
	       {
		 return new Long( strValue );
	       }
	    if ( clazz == Integer.class || clazz == Integer.TYPE )
	       {
		 return new Integer( strValue );
	       }
	    if ( clazz == Short.class || clazz == Short.TYPE )
	       {
		 return new Short( strValue );
	       }
	    if ( clazz == Byte.class || clazz == Byte.TYPE )
	       {
		 return new Byte( strValue );
	       }
	    if ( clazz == Character.class || clazz == Character.TYPE )
	       {
		 // Only the first character is kept; an empty string throws.
		 return new Character( strValue.charAt( 0 ) );
	       }
	    if ( clazz == String.class )
	       {
		 return   strValue;
	       }
	    if ( clazz == MxResourceRef.class )
	       {
		 return new MxResourceRef( strValue );
	       }
	    if ( clazz == MxMapStyle.MxMapRef.class )
	       {
		 return new MxMapStyle.MxMapRef( strValue );
	       }
	    // Points are written x@y, each part with an optional sign: "-3@+4" gives (-3,4), "12"
	    // gives (12,0) and "12x5" stops at the wrong separator and gives (12,0).
	    if ( clazz == Point.class )
  	       {
                 int i = 0;
                 
		 Point p = new Point();

                 boolean xNegative = false, yNegative = false;
                 
                 // empty value
                 if (strValue.length() == 0)
                    {
		      return p;
                    }

                 // x .........................
		 char ch;
		 if (strValue.charAt( i ) == '-' )
		    {
                      xNegative = true;
                      i++;
		    }
	         if (strValue.charAt( i ) == '+' )
		    {
                      xNegative = false;
                      i++;
		    }
		 while ( i < strValue.length()  && 
                                   Character.isDigit( ch = strValue.charAt( i ) ) )
		       {
                         // Accumulates decimal digits left to right: "57" gives 0*10+5 = 5, then
                         // 5*10+7 = 57.
                         p.x = p.x*10 + (ch - '0');
                         i++;
		       }
                 
                 if (xNegative)
                    {
		      p.x = -p.x;
                    }
                    

                 // A value with no separator, such as "12", ends here with y left at 0.
                 if (i==strValue.length())
                    {
		      return p;
                    }
                      
                  // "@"
                 if (strValue.charAt(i++) != pointSeparator)
                    {
		      return p;
                    }
                      
                 // y .........................
		 if (strValue.charAt( i ) == '-' )
		    {
                      yNegative = true;
                      i++;
		    }
		 if (strValue.charAt( i ) == '+' )
		    {
                      yNegative = false;
                      i++;
		    }
		 while ( i < strValue.length() && 
                           Character.isDigit( ch = strValue.charAt( i ) ) )
		       {
                         p.y = p.y*10 + (ch - '0');
                         i++;
		       }

                 if (yNegative)
                    {
		      p.y = -p.y;
                    }

                 return p;
	       }

	    if ( clazz == Color.class )
	       {
		 return getColor( strValue );
	       }
	    if ( clazz == Font.class )
	       {
		 return getFont( strValue );
	       }
	    // Checked after all exact class matches, so any subclass of MxConstants is resolved by
	    // constant name.
	    if ( MxConstants.class.isAssignableFrom( clazz ) )
	       {
		 MxConstants obj = MxConstants.getByName( clazz, strValue );

	   	 if ( obj == null )
                    {
                      String fullName = clazz.getName();
                      String shortName = fullName.substring(fullName.lastIndexOf('.'));

	   	      throw MxResourceRepository.runtimeException( 
      	   				"%XmlParser.InvalidValue",
			    	       "Invalid value % for %", strValue, clazz.getName() );

                    }
		 return obj;
	       }

	   // Reached for every class not handled above.
	   throw MxResourceRepository.runtimeException(  
      	   				"%XmlParser.InvalidType",
			    	       "Invalid type: %", clazz.getName() );
    	   
	 }

			    


	/**
	 * Empty text gives black. Text starting with a letter that does not match the hex pattern is
	 * looked up as a color name in any case, so "Red" finds red, while "aabbcc" starts with a
	 * letter but matches and is read as hex.
	 */
	public static Color getColor( String strValue ) {

		if ( strValue.length() == 0 )
		   return Color.black;
		if ( Character.isLetter( strValue.charAt( 0 ) ) && ! strValue.matches( getColorPattern() ) )
		   {
		     Color color = getColorByName( strValue );

		     if ( color == null )
                        {
	   	     throw MxResourceRepository.runtimeException(  
	   		 			"%XmlParser.InvalidColor",
					        "Invalid color name: %", 
                                                strValue );
                        }

		     return color;
		   }

		// Reads two hex digits at a time from the right, so "#80FF0000" yields blue 00, green 00,
		// red FF, leaving i at 3 for the alpha step. Digits missing on the left count as zero, and
		// '#' reads as 0 in hex1.
		int i = strValue.length();
		int blue = hex2( strValue, i-=2 );
		int green = hex2( strValue, i-=2 );
		int red = hex2( strValue, i-=2 );

		/**
                * Optional alpha channel (#<ALPHA><RED><GREEN><BLUE>).
                * Alpha digit should be AFTER the pound colorPrefix (if any ... not required)
		*/
		int  alpha = 0xFF;
                // After RGB, i is the index where red started. With '#', alpha exists only if i is
                // above 1: "#80FF0000" has i=3, so alpha is read from indexes 1-2 as 0x80, while
                // "#FF0000" has i=1 and keeps 0xFF. Without '#' the bound is 0: "80FF0000" has i=2
                // and reads alpha from indexes 0-1.
                if (strValue.charAt(0) == colorPrefix)
                   {
                     // It's after the pound sign
                     if (i-- >1)
		        {
                          alpha = hex2( strValue, i-1 );
		        }
                   } 
                else
                   {
                     // No '#' prefix
                     if (i-- > 0)
				        {
                     alpha = hex2( strValue, i-1 );
					    }
                   }
		
		return new Color( red, green, blue, alpha );       
	}
			    
	/**
	 * Shared by the font parser, the font writer and the font pattern, so all three agree on the
	 * format.
	 */
	private static final char fontSeparator = '-';
	private static final char pointSeparator = '@';

	public static Font getFont( String strValue ) {
       	return newFont( strValue );
        }	

	
        /**
         * Reads name[-size[-style[-style]]]: "Arial-14-bold-italic" gives name Arial, size 14 and
         * BOLD|ITALIC, while "Arial" alone gives a plain 10-point font. A size part that is not a
         * number throws NumberFormatException.
         */
        private static Font newFont(String strValue) {
          int style = Font.PLAIN;
          String name;
          int size = 10;
          int      i = strValue.indexOf(fontSeparator);

          if (i==-1)
             {
               name = strValue;
             }
          else
             {
               name = strValue.substring(0,i);
               int k = strValue.indexOf(fontSeparator, i+1);
               // The size runs to the next separator or to the end, so "Arial-12" gives 12 and
               // sets i to -1, which skips the style step.
               size = Integer.parseInt(strValue.substring(i+1, (k==-1) ? strValue.length() : k));
               i = k;
             }


          if (i !=-1)
             {
               int k = strValue.indexOf(fontSeparator, i+1);
               String first = strValue.substring(i+1, (k==-1) ? strValue.length() : k);
               i=k;

               // Style words are matched ignoring case and OR-ed in, so either order of bold and
               // italic gives the same style.
               if (first.equalsIgnoreCase("bold"))
                  {
                    style |= Font.BOLD;
                  }
               if (first.equalsIgnoreCase("italic"))
                  {
                    style |= Font.ITALIC;
                  }

               k = strValue.indexOf(fontSeparator, i+1);
               String second = strValue.substring(i+1, (k==-1) ? strValue.length() : k);

               if (second.equalsIgnoreCase("bold"))
                  {
                    style |= Font.BOLD;
                  }
               if (second.equalsIgnoreCase("italic"))
                  {
                    style |= Font.ITALIC;
                  }
             }

          return new Font(name, style, size);
       }


    /**
     * Produces the forms the parsers read back: null becomes "null", a font becomes name-size plus
     * optional -bold and -italic, a point becomes x@y, and any other value uses its own toString.
     */
    public static String toString( Object value )  {
       if ( value == null )
          {
            return "null";
          }
       else 
       if ( value instanceof Font )
          {
	    Font font = (Font) value;
        
            StringBuffer buf = new StringBuffer();
               
            buf.append(font.getName());
            buf.append(fontSeparator);
            buf.append(font.getSize());
                
            if (font.isBold())
               buf.append(fontSeparator).append("bold");
            
            if (font.isItalic())
               buf.append(fontSeparator).append("italic");

            return buf.toString();
          }
       else 
       if ( value instanceof Color )
          {
	    // A named color is written by name. When several names share one value, such as lightgray
	    // and light_gray, the name returned depends on the map's iteration order.
	    Color color = (Color) value;
        
            // Try to get a color name
            String str = getColorName( color );
  
            if (str != null)
               {
                 return str;
               }  

            StringBuffer buf = new StringBuffer();
              
            buf.append('#'); 
            // Alpha digit at the beginning
            if ( color.getAlpha() != 255) 
                hex(buf, color.getAlpha() );
            
	    hex(buf, color.getRed() );
	    hex(buf, color.getGreen() );
	    hex(buf, color.getBlue() );

            return buf.toString();
          }

       else 
       if ( value instanceof Point )
          {
	    Point point = (Point) value;      
            return ( new StringBuffer()).append(point.x).append(pointSeparator).
                                                         append(point.y).toString();          
          }
       else 
          {
            return value.toString();
          }   
	}
	
        // Pattern for the Font value ( "Name-14")
        public static String getFontPattern()
           { 
             // Requires a separator, so a bare name like "Arial" does not match here, though
             // newFont accepts it; bold must come before italic to match.
             return "[^" + fontSeparator + "]*" + fontSeparator + "[0-9]*(-bold)?(-italic)?";
           }

        // Pattern for the Color value ( ALPHA, RED, GREEN, BLUE - all in HEX over [0..ff]  
        public static String getColorPattern()
           { 
             // Matches either six hex digits for RGB or eight when two alpha digits lead, with or
             // without '#'.
             return "#?([0-9a-fA-F]{2})?[0-9a-fA-F]{6}"; // First "#" is OPTIONAL as well as Alpha
           }	

	private static final void hex( StringBuffer buf, int n ) {
		// Writes the high nibble then the low one, so 0x3C appends "3C".
		buf.append( hex1( (n >> 4) & 0x0F ) );
		buf.append( hex1( n & 0x0F ) );
	}
	
	private static final char hex1( int i ) {
		// Maps 0-15 to '0'-'9' and 'A'-'F', giving uppercase hex output.
		return (char) ( i >= 0x0A ? 'A' + i - 0x0A : '0' + i );
	}

	private static final int hex2( String s, int i ) {
		// Combines the digit at i (high nibble) and at i+1 (low nibble); a negative i zeroes the
		// high nibble, which lets getColor read short values.
		return ( i < 0 ? 0 : hex1( s.charAt( i) ) ) << 4 
                                       | 
                       ( i < -1 ? 0 : hex1( s.charAt( i+1) ) );

	}
	
	private static final int hex1( char ch ) {
		if ( Character.isDigit( ch ) )
		   return ch - '0';
		if ( ch >= 'A' && ch <= 'F' )
		   return ch - 'A' + 0x0A;
		if ( ch >= 'a' && ch <= 'f' )
		   return ch - 'a' + 0x0A;		
		// Treating '#' as 0 lets a two-digit read that overlaps the prefix still produce a value.
		if ( ch == colorPrefix )
		   return 0;
		throw MxResourceRepository.runtimeException( 
			    		"%XmlParser.InvalidHexDigit",
					"Invalid hex digit: % (0x%)",
					Character.toString( ch ), Integer.toHexString( ch ) );
	}

	private static final char colorPrefix = '#';



	/**
	 * The single instance that owns the per-class caches used by the static lookups.
	 */
	private static final XmlRegistry Default = new XmlRegistry();

	private Map attrs = new HashMap();
	private Map elems = new HashMap();
	private Map texts = new HashMap();
	private Map consts = new HashMap();
	
	/**
	 * Stays null until initColors fills it; every reader calls initColors first.
	 */
	private static HashMap colors; 
	private static HashMap fonts = new HashMap();
	
	private Field[] getClassAttributes( Class clazz ) {
		// The first check skips the lock once the class is cached; the second, under the lock,
		// stops two threads from scanning the same class twice.
		if ( ! attrs.containsKey( clazz ) )
		   synchronized ( this ) {
	    	     if ( ! attrs.containsKey( clazz ) )
		        newAttributes( clazz );
                    }
		return (Field[]) attrs.get( clazz );
	}
	
	private Field[] getClassElements( Class clazz ) {
		if ( ! elems.containsKey( clazz ) )
		   synchronized ( this ) {
		     if ( ! elems.containsKey( clazz ) )
		        newElements( clazz );
                   }
		return (Field[]) elems.get( clazz );
	}
	
	
        private MxConstants[] getClassConstants( Class clazz ) 
		          throws IllegalAccessException {
		
		if ( ! consts.containsKey( clazz ) )
		   synchronized ( this ) {
	      	       if ( ! consts.containsKey( clazz ) )
		           newConstants( clazz );
                       }
		return (MxConstants[]) consts.get( clazz );
	}

	private Field getClassText( Class clazz ) {
		// newText stores null for classes without text, so containsKey stays true and the class is
		// not rescanned on later calls.
		if ( ! texts.containsKey( clazz ) )
		   synchronized ( this ) {
	      	      if ( ! texts.containsKey( clazz ) )
		           newText( clazz );
                    	}
		return (Field) texts.get( clazz );
	}
	
	/**
	 * Caches fonts by their source string under the instance lock, parsing each distinct string
	 * once.
	 */
	private Font getFontObject( String fontName ) {
		if ( ! fonts.containsKey( fontName ) )
		   synchronized ( this ) {
		      if ( ! fonts.containsKey( fontName ) )
                         {
                          fonts.put( fontName, newFont(fontName) );
                         }
                   }
		return (Font) fonts.get( fontName );
	}

	
	
	public static Set getColorNames() {
		if ( colors == null )
		   initColors();
		
		// Keys are the lowercased field names of java.awt.Color.
		return colors.keySet();
	}
	
	private static Color getColorByName( String name ) {
		if ( colors == null )
		   initColors();
		
		// Lowercasing the query matches how keys were stored, so lookups ignore case.
		return (Color) colors.get( name.toLowerCase() );		
	}
       
        // Finds the name under which this color is reachable
        private static String getColorName( Color color ) {
		if ( colors == null )
		   initColors();

                  for (Iterator it = colors.entrySet().iterator(); it.hasNext();) 
                      {
                        Map.Entry entry   = (Map.Entry)it.next(); 

                        if (entry.getValue().equals(color))
                           {
                             return entry.getKey().toString();
                           }
                      }

                 return null;

     }




    

	
/**
	 * Initialize color list from java.awt.Color class fields
	 */
        private static void initColors() {
		// The class-level lock with the inner null check builds the map once even if several
		// threads reach here together.
		synchronized ( XmlRegistry.class ) {
		   if ( colors == null ) {
		   colors = new HashMap();
			
		   Field[] fields = Color.class.getFields();
		   
		   try {
		       // java.awt.Color declares both lower- and upper-case constants, such as red and
		       // RED; both lowercase to "red" and hold the same value, so one entry remains.
		       for ( int i = 0; i < fields.length; ++i )
		       	if ( fields[ i ].getType() == Color.class )
		       	   colors.put( fields[ i ].getName().toLowerCase(), 
		       	   		fields[ i ].get( Color.class ) );
		   } catch ( Exception e ) {
		       throw new MxRuntimeException( 
				"Failed to initialize color list", e );
		   }
                 }
		}      
        }

	
	private void newAttributes( Class clazz ) {
		if ( ! MxStructure.class.isAssignableFrom( clazz ) )
		   throw new RuntimeException( "Internal Error: " + 
		   	clazz.getName() + " is not marked as structure" );
		
		ArrayList results = new ArrayList();
		// getFields returns public fields, including inherited ones, in no guaranteed order, so
		// attribute order follows the reflection order.
		Field[] fields = clazz.getFields();
		
		for ( int i = 0; i < fields.length; ++i )
		 if ( isAcceptable( fields[ i ] ) )
		 if ( ! MxTypedCollection.class.isAssignableFrom( fields[ i ].getType() ) )
		 if ( ! MxStructure.class.isAssignableFrom( fields[ i ].getType() ) )
                 if ( ! MxText.CData.class.isAssignableFrom( fields[ i ].getType() ) )
                   results.add( fields[ i ] );
                  
		attrs.put( clazz, results.toArray( new Field[ results.size() ] ) );
	}	

	private void newConstants( Class clazz ) 
		          throws IllegalAccessException {
		if ( ! MxConstants.class.isAssignableFrom( clazz ) )
		   throw new RuntimeException( "Internal Error: " + 
		   	clazz.getName() + " is not a constant class" );

		ArrayList results = new ArrayList();
		Field[] fields = clazz.getFields();
		
		for ( int i = 0; i < fields.length; ++i ) {
		 int mods = fields[ i ].getModifiers();
		 // Only public static final non-transient fields count, and only when declared with
		 // exactly this class as their type, so fields typed as a subclass are left out.
		 if ( Modifier.isFinal( mods ) &&
		      Modifier.isStatic( mods ) &&
		      Modifier.isPublic( mods ) &&
		      ! Modifier.isTransient( mods ) ) 
		    if ( fields[ i ].getType() == clazz )
           	       results.add( fields[ i ].get( clazz ) );
		}

		consts.put( clazz, results.toArray( new MxConstants[ results.size() ] ) );
	}
	
	private void newText( Class clazz ) {
		Field[] fields = clazz.getFields();

		for ( int i = 0; i < fields.length; ++i )
		 if ( isAcceptable( fields[ i ] ) )
		   if ( fields[ i ].getType() == MxText.CData.class )  
	  	      {
                        // Only the first acceptable field whose type is exactly CData is kept;
                        // later ones are ignored.
                        texts.put( clazz, fields[ i ] );
                        return;
          	      }

		texts.put( clazz, null );
	}
	
	private void newElements( Class clazz ) {
		if ( ! MxStructure.class.isAssignableFrom( clazz ) )
		   throw new RuntimeException( "Internal Error" );
		
                ArrayList stru = new ArrayList();
                ArrayList arrays = new ArrayList();


		Field[] fields = clazz.getFields();
		
		for ( int i = 0; i < fields.length; ++i )
		 if ( isAcceptable( fields[ i ] ) )
		 if ( MxTypedCollection.class.isAssignableFrom(fields[i].getType()) )
                    {
		      arrays.add( fields[ i ] );
                    }
		 else
                 if (MxStructure.class.isAssignableFrom(fields[i].getType()))
                    {
		      stru.add( fields[ i ] );
                    }

		// Appending the collections after the structures fixes the element order: all structure
		// fields, then all collection fields.
		stru.addAll( arrays );
		elems.put( clazz, stru.toArray( new Field[ stru.size() ] ) );
	}

	private static boolean isAcceptable( Field field ) {
		int mods = field.getModifiers();
		
		// Static and transient fields are dropped silently.
		if ( Modifier.isStatic( mods ) || 
             Modifier.isTransient( mods ) ) return false;
	    
		// Only public non-final instance fields can be written from XML; a rejected field, such as
		// a public final one, has its name printed to standard error.
		boolean isAcceptable =  (! Modifier.isFinal( mods ) ) && Modifier.isPublic( mods );
        if (!isAcceptable)
            {
               System.err.println("not accepted:"+ field.getName());
            }

		return isAcceptable;
	}
}

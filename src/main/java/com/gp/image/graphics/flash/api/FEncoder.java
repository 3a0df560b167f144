/*
 * Percent-encodes URL strings as UTF-8 through one shared instance, whose bit set lists the
 * characters copied unchanged: ASCII letters, digits and a fixed set of punctuation. escape
 * returns bytes, escapeInto appends to a StringBuffer, and shouldNotEncode reports whether every
 * character is already in the set. javascript: URLs are handled apart: escape wraps each
 * single-quoted literal in unescape('...') with %uXXXX escapes, while escapeInto appends the URL
 * as it is.
 */
package com.gp.image.graphics.flash.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public final class FEncoder
{
	public static boolean shouldNotEncode(String url)
	{
		return Instance._shouldNotEncode( url );
	}

	public static byte[] escape(String url)
	{
		if( url.startsWith( "javascript:" ) )
			return Instance.getForJavascript( url );
		return Instance._encode(url, "UTF-8");
	}
	
	public static void escapeInto(String url, StringBuffer appendTo)
	{
		if( url.startsWith( "javascript:" ) ) {
			appendTo.append(url);
			return;
		}
		Instance._encodeInto(url, "UTF-8", appendTo);
	}

	/**
	 * Outside quotes each char is copied, keeping only its low 8 bits, and an opening quote is
	 * preceded by unescape(. Inside quotes, a backslash and the char after it are copied raw, a
	 * closing quote becomes '), and any char outside the set becomes %u plus four hex digits, so
	 * f('a b') gives f(unescape('a%u0020b')).
	 */
	private byte[] getForJavascript(String url)
	{
		// quoted string literals are wrapped in unescape('...') with %uXXXX escapes
		ByteArrayOutputStream baos= new ByteArrayOutputStream( url.length() * 3 );
		int c;
    int i;
    char ch;
    boolean in_quotes= false;
    int len= url.length();

    for (i = 0 ; i < len ; i++) {
			ch= url.charAt(i);
			
			if( !in_quotes ) {
				if( ( in_quotes= ( ch == '\'' ) ) )
					baos.write( unescape, 0, unescape.length );
				baos.write( ch );
			}
			else
			 if( ch == '\\' ) {
				baos.write('\\');
				if( ++i < len )
				  baos.write(url.charAt(i));
			 }
			 else
			 if( ch == '\'' ) {
				baos.write('\'');
				baos.write(')');
				in_quotes= false;
			 } else {
				// output regular chars
			 	if ( dontNeedEncoding.get( ch ) ) {
					baos.write((byte) ch);
				} else {
					baos.write('%');
					baos.write('u');
					write( baos, ( c = ( ch >> 8 ) & 0xff ) );
					write( baos, ( c = ( ch ) & 0xff ) );
				}
			}
    }
    
    return baos.toByteArray();
	}
  private static final byte[] unescape= "unescape(".getBytes();

	/**
	 * The constructor fills the set; the dontNeedEncoding initializer has already run before the
	 * constructor body starts.
	 */
	private static final FEncoder Instance= new FEncoder();

	private FEncoder() {
		for ( int i = 'a'; i <= 'z'; i++ )
			dontNeedEncoding.set( i );
		for ( int i = 'A'; i <= 'Z'; i++ )
			dontNeedEncoding.set( i );
		for ( int i = '0'; i <= '9'; i++ )
			dontNeedEncoding.set( i );
		// rfc 2396:
		dontNeedEncoding.set( '-' ); // mark
		dontNeedEncoding.set( '_' ); // mark
		dontNeedEncoding.set( '.' ); // mark
		dontNeedEncoding.set( '*' ); // mark
		dontNeedEncoding.set( ':' );
		dontNeedEncoding.set( '/' );
		dontNeedEncoding.set( '?' );
		dontNeedEncoding.set( '&' );
		dontNeedEncoding.set( '"' );
		dontNeedEncoding.set( '\'' );
		dontNeedEncoding.set( '(' );
		dontNeedEncoding.set( ')' );
		dontNeedEncoding.set( '=' );
		dontNeedEncoding.set( ';' );
		dontNeedEncoding.set( '!' );
		dontNeedEncoding.set( '#' );
	}

	/**
	 * BitSet.get returns false for unset indexes, including any past the set's end, so every char
	 * above 127 gets encoded.
	 */
	private final BitSet dontNeedEncoding= new BitSet( 256 );

  /**
   * Adding A10 to a nibble from 10 to 15 gives 'A' to 'F', so the hex digits come out in upper
   * case.
   */
  private static final int A10= 'A' - 10;

	/**
	 * Safe chars are copied as single bytes. Each other char, or surrogate pair, is run through a
	 * writer for charset s into sbuff, and every resulting byte is written as %HH, so 'é' in UTF-8
	 * (C3 A9) gives %C3%A9. An unsupported charset returns url.getBytes().
	 */
	private byte[] _encode(String url, String s)
	{
		int c;
    int i;
    char ch;
    boolean wrotePlain= false;
    ByteArrayOutputStream baos= new ByteArrayOutputStream( ( url.length() ) );
    ByteArrayOutputStream sbuff= new ByteArrayOutputStream( ( 10 ) );
    OutputStreamWriter osw;
    try {
    	osw= new OutputStreamWriter( sbuff, s );
    } catch (UnsupportedEncodingException e) {
    	return url.getBytes();
    }
    for (i = 0; i < url.length() ; i++) {
      ch= url.charAt(i);
      // output regular chars
      if ( dontNeedEncoding.get( ch ) ) {
        baos.write((byte) ch);
        wrotePlain= true;
      } else {
        // try multibyte encode
        try {
          // A new writer on the same buffer is made after any plain char, so each run of encoded
          // chars starts with a fresh one.
          if (wrotePlain) {
            osw= new OutputStreamWriter( sbuff, s );
            wrotePlain= false;
          }
          osw.write(ch);
          // A high surrogate followed by a low one is written as a pair, so the charset sees the
          // whole code point.
          if (ch >= 0xD800 && ch <= 0xDBFF) {
            if (i+1 < url.length()) {
              char c2 = url.charAt(i+1);
              if (c2 >= 0xDC00 && c2 <= 0xDFFF) {
                osw.write(c2);
                i++;
              }
            }
          }
          osw.flush();
        } catch (IOException e) {
          sbuff.reset();
          continue; // try next
        }
        byte[] ba = sbuff.toByteArray();
        for (int j = 0; j < ba.length; j++) {
          baos.write('%');
          baos.write( ( c = ( ( ba[j] >> 4 ) & 0xf ) ) < 10 ? '0' + c : A10 + c );
          baos.write( ( c = ( ( ba[j] ) & 0xf ) ) < 10 ? '0' + c : A10 + c );
        }
        sbuff.reset();
      }
    }
    return baos.toByteArray();
  }

	/**
	 * Follows the same steps as _encode but appends chars to into; an unsupported charset appends
	 * the URL unchanged.
	 */
	private void _encodeInto(String url, String s, StringBuffer into)
	{
		int c;
    int i;
    char ch;
    boolean wrotePlain= false;
    ByteArrayOutputStream sbuff= new ByteArrayOutputStream( ( 10 ) );
    OutputStreamWriter osw;
    try {
    	osw= new OutputStreamWriter( sbuff, s );
    } catch (UnsupportedEncodingException e) {
    	into.append( url );
    	return;
    }
    for (i = 0; i < url.length() ; i++) {
      ch= url.charAt(i);
      // output regular chars
      if ( dontNeedEncoding.get( ch ) ) {
        into.append( ch );
        wrotePlain= true;
      } else {
        // try multibyte encode
        try {
          if (wrotePlain) {
            osw= new OutputStreamWriter( sbuff, s );
            wrotePlain= false;
          }
          osw.write(ch);
          if (ch >= 0xD800 && ch <= 0xDBFF) {
            if (i+1 < url.length()) {
              char c2 = url.charAt(i+1);
              if (c2 >= 0xDC00 && c2 <= 0xDFFF) {
                osw.write(c2);
                i++;
              }
            }
          }
          osw.flush();
        } catch (IOException e) {
          sbuff.reset();
          continue; // try next
        }
        byte[] ba = sbuff.toByteArray();
        for (int j = 0; j < ba.length; j++) {
          into.append( '%' );
          into.append( (char) ( ( c = ( ( ba[j] >> 4 ) & 0xf ) ) < 10 ? '0' + c : A10 + c ) );
          into.append( (char) ( ( c = ( ( ba[j] ) & 0xf ) ) < 10 ? '0' + c : A10 + c ) );
        }
        sbuff.reset();
      }
    }
  }

	/**
	 * True only if every char is in the set; an empty string gives true.
	 */
	private boolean _shouldNotEncode(String url)
	{
		int i;
    int len = url.length();
    for (i = 0 ; i < len ; i++)
      if(!dontNeedEncoding.get( url.charAt( i ) ))
      	return false;
    return true;
	}

	/**
	 * Writes the low byte of c as two upper-case hex digits, so 0xE9 becomes E9.
	 */
	private void write(ByteArrayOutputStream baos, int c) {
		int h;
		baos.write( ( h = ( ( c >> 4 ) & 0xf ) ) < 10 ? '0' + h : A10 + h );
    baos.write( ( h = ( ( c ) & 0xf ) ) < 10 ? '0' + h : A10 + h );
	}

	private void write(StringBuffer sb, int c) {
		int h;
		sb.append( (char) ( ( h = ( ( c >> 4 ) & 0xf ) ) < 10 ? '0' + h : A10 + h ) );
    sb.append( (char) ( ( h = ( ( c ) & 0xf ) ) < 10 ? '0' + h : A10 + h ) );
	}

}

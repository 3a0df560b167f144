/*
 * Reaches java.text.Bidi only through reflection and reorders bidirectional text from logical to
 * visual order. The static initializer looks up the class, its constructor and the needed methods
 * once. reorderBidi first asks requiresBidi whether the range needs reordering. If it does,
 * getText builds a Bidi over the range, reads each run's level, lets reorderVisually permute the
 * run order, and copies the runs out, reversing the odd-level ones. If the class is missing or a
 * reflective call fails, the char version returns null and the String version returns its input.
 */
package com.gp.image.graphics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MxBidi {
	private static Class bidiClass;
	
	private static Method requiresBidi;
	private static Method reorderVisually;
	private static Constructor constructor;
	private static Method getRunCount;
	private static Method getRunStart;
	private static Method getRunLimit;
	private static Method getRunLevel;
	
	static { 
		try 
        {
			init();
        }
	    catch (SecurityException se) {
	    	bidiClass = null;
	    }
        catch (NoSuchMethodException nsme) {
        	bidiClass = null;
        }
	}
	
	/**
	 * Returns a new array of count chars in visual order. It returns null when no reordering is
	 * needed, when reflection is unavailable, or when a reflective call throws.
	 */
	public static char[] reorderBidi (char con[], int offset, int count)
	{		
	    if (requiresBidi(con, offset, count)) 
	    {
	        try 
	        {
	            return getText (con, offset, count);
	        }
	        catch (IllegalArgumentException iae) {}
	        catch (IllegalAccessException ise) {}
	        catch (InvocationTargetException ite) {}
	        catch (InstantiationException inse) {}
	    }
		
		return null;
	}
	
	public static String reorderBidi (String text)
	{
		char con[] = reorderBidi(text.toCharArray(), 0, text.length());
		
		// A null result means no reordering, so the same String instance is returned.
		return con==null? text: new String (con);
	}
	
	private static final boolean requiresBidi (char con[], int offset, int count)
	{
	    // Without both the test method and the constructor this returns false, which makes
	    // reorderBidi return null.
	    if (requiresBidi!=null && constructor!=null) 
	    {	            
	    	Object rc[] = new Object[3];
	    	rc[0] = con;
	    	rc[1] = new Integer (offset);
	    	// Bidi.requiresBidi takes a start and a limit, so the limit is offset+count, e.g.
	    	// offset 2 and count 5 give the range 2 to 7.
	    	rc[2] = new Integer (offset+count);
	        try 
	        {
	            return ((Boolean) requiresBidi.invoke(bidiClass, rc)).booleanValue();
	        }
	        catch (IllegalArgumentException iae) {}
	        catch (IllegalAccessException ise) {}
	        catch (InvocationTargetException ite) {}	        
	    }
	    return false;
	}

	private static final Object newBidi (char con[], int offset, int count) 
	    throws IllegalArgumentException, InstantiationException, 
	    	   IllegalAccessException, InvocationTargetException 
	{
	    if(constructor != null) 
	    {
	    	Object param[] = new Object[6];			
			param[0] = con;
			param[1] = new Integer(offset);
			// No embedding levels are given, so embStart is 0; the paragraph is count chars long
			// and defaults to left-to-right when it has no strong character.
			param[2] = null; 
	        param[3] = new Integer(0);
			param[4] = new Integer(count);
			param[5] = new Integer(java.text.Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);				
			
	        return constructor.newInstance (param);
	    }
	    return null;
	}
	
	private static final char[] getText (char con[], int offset, int count) 
        throws IllegalArgumentException, IllegalAccessException, 
               InvocationTargetException, InstantiationException           
    {
	    Object bidi = newBidi(con, offset, count);
	    // Method.invoke treats a null argument array as no arguments.
	    Integer runCount = (Integer) getRunCount.invoke (bidi, null);		
		// buffer holds each run's level, and indexes holds the run numbers 0 to n-1 that
		// reorderVisually will permute.
		byte buffer[] = new byte[runCount.intValue()];
		Integer indexes[] = new Integer[buffer.length];
		
		Object param[] = new Object[1];
	    for (int i=0; i<runCount.intValue(); i++) 
	    {
	    	param[0] = new Integer (i);
	        buffer[i] = ((Number) getRunLevel.invoke(bidi, param)).byteValue();
	        indexes[i] = new Integer (i);
	    }
	    
	    // reorderVisually rearranges indexes in place by the levels in buffer; a single run needs
	    // no reordering.
	    if (runCount.intValue() > 1) 
	    {
	    	Object rc[] = new Object[5];
	    	
	    	rc[0] = buffer;
	    	rc[1] = new Integer (0);
	    	rc[2] = indexes;
	        rc[3] = new Integer (0);
	        rc[4] = new Integer (buffer.length);
	        
	        reorderVisually.invoke(bidiClass, rc);
	    }
	    
	    // The runs together cover exactly count chars, so result is filled completely.
	    char result[] = new char[count];
	    int resultOffset = 0;
	    int min;
	    int max;
	    
	    for (int i=0; i<buffer.length; i++) 
	    {
	    	param[0] = indexes[i];
	        min = ((Integer) getRunStart.invoke(bidi, param)).intValue();
	        max = ((Integer) getRunLimit.invoke(bidi, param)).intValue();
	        
	        // indexes[i] is the run shown at visual position i. An even level copies it forward
	        // and an odd level copies it backward, e.g. runs "ab" at level 0 and "CD" at level 1
	        // give "abDC". Run bounds are relative to the paragraph, hence offset + j.
	        if ((buffer[indexes[i].intValue()] & 1) == 0) 
	        {
	            for (int j = min; j<max; j++) 
	                result[resultOffset++] = con[offset + j];
	        }
	        else 
	        {
	            for (int j=max-1; j>=min; j--) 
	            	result[resultOffset++] = con[offset + j];	            	
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * A missing class returns with every field still null; a failed method lookup throws to the
	 * static block, leaving the fields set before it.
	 */
	private static void init () throws SecurityException, NoSuchMethodException
    {
		try { 
			bidiClass = Class.forName ("java.text.Bidi"); 
		}
		catch (ClassNotFoundException exp) {
			return;			 
		}
        
		requiresBidi = bidiClass.getMethod(
	    	"requiresBidi", new Class[] {
	    	char[].class,
	    	Integer.TYPE, 
	    	Integer.TYPE });
	    
		reorderVisually = bidiClass.getMethod(
	    	"reorderVisually", new Class[] {
	        byte[].class, 
	    	Integer.TYPE, 
	        Object[].class, 
	    	Integer.TYPE,
	    	Integer.TYPE });
	    
	    constructor = bidiClass.getConstructor (new Class[] {
	        char[].class,
	    	Integer.TYPE,
	        byte[].class, 
	    	Integer.TYPE,
	    	Integer.TYPE,
	    	Integer.TYPE });
		 
	    getRunCount = bidiClass.getMethod("getRunCount", new Class[0]);
	    getRunStart = bidiClass.getMethod("getRunStart", new Class[] {Integer.TYPE});
	    getRunLimit = bidiClass.getMethod("getRunLimit", new Class[] {Integer.TYPE});
	    getRunLevel = bidiClass.getMethod("getRunLevel", new Class[] {Integer.TYPE});
	}
}

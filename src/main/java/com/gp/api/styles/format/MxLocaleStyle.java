/*
 * Stores a locale as separate language, country and variant strings, converting to and from
 * java.util.Locale.
 */
package com.gp.api.styles.format;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;

import java.util.Locale;

public class MxLocaleStyle extends MxStructure
{
public String lang = null;
public String country = null;
public String variant = null;

  /**
   * A null lang means no locale; a null country or variant drops the later parts.
   */
  public Locale getLocale()
  { 
  return lang == null ? null : 
       country == null ? new Locale( lang, "" ) : 
         variant == null ? new Locale( lang, country ) : 
             new Locale( lang, country, variant ); 
  }
  
  public void setLocale( Locale l )
  { 
    if ( l == null )
     variant = country = lang = null;
    else
     {
     lang = l.getLanguage();
     country = l.getCountry();
     variant = l.getVariant();
     }
  }

 public String toString()
 {
 Locale l = getLocale();
 // A null locale shows a localized system-default label.
 return  l == null ? MxResourceRepository.getLocalString( "%Locale.SystemDefault", "System default" )  :  l.getDisplayName();
 }

}

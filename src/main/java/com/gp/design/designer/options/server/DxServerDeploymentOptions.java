package com.gp.design.designer.options.server;

import com.gp.api.styles.MxStructure;

/**
 * Where the generated pages and the runtime go on the web server. Stored in design.xml.
 */
public class DxServerDeploymentOptions extends MxStructure
{
  /** Application home; empty when not set */
  public String webServerRoot = "";
  /** Folder of the runtime jar; null for WEB-INF/lib under the application home */
  public String jarLocation = null;
  /** Folder of the tag library descriptor; null for WEB-INF under the application home */
  public String tagLocation = null;
  /** Folder of the last saved page; empty when no page has been saved */
  public String pageLocation = "";
  /** URL of the image retrieval page, relative to the page or, with a leading '/', to the home */
  public String getImageURL = "getimage.jsp";
}

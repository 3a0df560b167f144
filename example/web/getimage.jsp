<%@ page trimDirectiveWhitespaces="true" import="com.gp.api.jsp.MxServerComponent" %><%
  // Writes a chart image (or the script of its image map) cached by MxServerComponent.getImageTag;
  // the image tag asks for getimage.jsp?image=<id>
  MxServerComponent.getDefaultInstance(application).writeCachedBytesTo(request.getParameter("image"), response);
%>
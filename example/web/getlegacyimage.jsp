<%@ page import="com.gp.image.ExServerComponent" %><%
  ((ExServerComponent)application.getAttribute("legacyServer")).writeCachedBytesTo(request.getParameter("image"), response);
%>
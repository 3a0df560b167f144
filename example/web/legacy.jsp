<%@ page contentType="text/html; charset=UTF-8" import="com.gp.image.ExServerComponent, com.gp.image.server.IcDescription" %>
<html>
<head><title>Chart through ExServerComponent</title></head>
<body>
<h3>Legacy server API</h3>
<%
  ExServerComponent server;
  synchronized (application) {
    server = (ExServerComponent)application.getAttribute("legacyServer");
    if (server == null) {
      server = new ExServerComponent();
      server.init();
      application.setAttribute("legacyServer", server);
    }
  }
  IcDescription icd = server.newImageSpec();
  icd.getDescription().width = 400;
  icd.getDescription().height = 300;
  icd.getDescription().style = "<pieChart/>";
  icd.getDescription().model = "<XML type=\"default\"><COL>North</COL><COL>South</COL><COL>East</COL><COL>West</COL>"
    + "<ROW col0=\"12.0\" col1=\"7.0\" col2=\"9.0\" col3=\"4.0\">Sales</ROW></XML>";
  out.write(server.getImageTag(icd, "getlegacyimage.jsp?image="));
%>
<p><a href="index.jsp">MxServerComponent</a> | <a href="chart.faces">JSF component</a></p>
</body>
</html>

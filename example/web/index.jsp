<%@ page contentType="text/html; charset=UTF-8" import="com.gp.api.jsp.*" %>
<html>
<head><title>Chart through MxServerComponent</title></head>
<body>
<h3>Income and expense</h3>
<%
  MxServerComponent server = MxServerComponent.getDefaultInstance(application);
  MxChartDescription spec = server.newImageSpec();
  spec.width = 400;
  spec.height = 300;
  spec.type = "PNG";
  spec.style = "<frameChart is3D=\"false\"/>";
  spec.model = "<XML type=\"default\"><COL>2001</COL><COL>2002</COL><COL>2003</COL><COL>2004</COL>"
    + "<ROW col0=\"5.0\" col1=\"8.0\" col2=\"3.0\" col3=\"9.0\">Income</ROW>"
    + "<ROW col0=\"4.0\" col1=\"7.0\" col2=\"5.0\" col3=\"2.0\">Expense</ROW></XML>";
  // the image and the script of its map are fetched through getimage.jsp
  out.write(server.getImageTag(spec, "getimage.jsp?image="));
%>
<p><a href="legacy.jsp">Legacy API</a> | <a href="chart.faces">JSF component</a></p>
</body>
</html>

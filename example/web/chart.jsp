<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="http://www.gp.com/wc3d50" prefix="wc" %>
<f:view>
<html>
<head><title>JSF chart component</title></head>
<body>
<h3>Click a bar</h3>
<h:form id="form">
  <wc:chart id="chart" width="400" height="300" type="PNG" servletPath="getimage.jsp?image="
    xmlStyle="<frameChart is3D='false'/>"
    xmlModel="<XML type='default'><COL>2001</COL><COL>2002</COL><COL>2003</COL><COL>2004</COL><ROW col0='5.0' col1='8.0' col2='3.0' col3='9.0'>Income</ROW><ROW col0='4.0' col1='7.0' col2='5.0' col3='2.0'>Expense</ROW></XML>"
    actionListener="#{chartBean.clicked}"/>
  <p><h:outputText id="message" value="#{chartBean.message}"/></p>
</h:form>
<p><a href="index.jsp">MxServerComponent</a> | <a href="legacy.jsp">Legacy API</a></p>
</body>
</html>
</f:view>

<%@ page pageEncoding="UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<html>
<head><title>Aplicação não registada</title></head>
<body>
<h1>Aplicação não registada</h1>
<p>A aplicação <b><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("appName"))) %></b> não está registada.</p>
</body>
</html>

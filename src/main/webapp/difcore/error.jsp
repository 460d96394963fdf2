<%@ page pageEncoding="UTF-8" import="controller.DIFExceptionDataHandler,org.apache.commons.lang.StringEscapeUtils,org.w3c.dom.*" %>
<%
	DIFExceptionDataHandler handler = (DIFExceptionDataHandler) request.getAttribute("EXCEPTION_HANDLER");
	NodeList steps = handler.getDIFContext().getXMLDocument().getElementsByTagName("Step");
%>
<html>
<head><title>Erro</title></head>
<body>
<h1>Erro</h1>
<p class="error"><%= StringEscapeUtils.escapeHtml(handler.getException().getMessage()) %></p>
<% for (int i = 0; i < steps.getLength(); i++) { Element step = (Element) steps.item(i);
	if ("ERROR".equals(step.getAttribute("status"))) { %>
<p class="error"><%= StringEscapeUtils.escapeHtml(step.getTextContent()) %></p>
<% } } %>
<% if (handler.isLoginNeeded()) { %>
<form method="post" action="DIFTasks">
<% for (String name : new String[] {"_PR_", "_AP_", "_MD_", "_SR_", "_ST_", "_CF_"}) {
	if (request.getParameter(name) != null) { %>
	<input type="hidden" name="<%= name %>" value="<%= StringEscapeUtils.escapeHtml(request.getParameter(name)) %>">
<% } } %>
	<label>Utilizador <input type="text" name="username"></label>
	<label>Palavra-passe <input type="password" name="password"></label>
	<input type="submit" value="Entrar">
</form>
<% } %>
</body>
</html>

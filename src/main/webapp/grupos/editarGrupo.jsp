<%@ page pageEncoding="UTF-8" import="org.w3c.dom.*,javax.xml.xpath.*,org.apache.commons.lang.StringEscapeUtils" %>
<%!
	private NodeList select(Document dom, String path) throws XPathExpressionException {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, dom, XPathConstants.NODESET);
	}

	private String attr(Node line, String name) {
		return line == null ? "" : StringEscapeUtils.escapeHtml(((Element) line).getAttribute(name));
	}
%>
<%
	Document dom = (Document) request.getAttribute("XmlDom_AP" + request.getParameter("_AP_") + "MD"
			+ request.getParameter("_MD_") + "SR" + request.getParameter("_SR_") + "ST" + request.getParameter("_ST_"));
	String stage = "_PR_=1&amp;_AP_=1&amp;_MD_=1&amp;_SR_=grupos&amp;_ST_=1";
	NodeList errors = select(dom, "//Step[@status='ERROR']");
	NodeList message = select(dom, "//Output/OperationMessage");
	Node group = select(dom, "//Output/Group/L").item(0);
	NodeList groups = select(dom, "//Output/Groups/L");
%>
<html>
<head><title>Editar grupo</title></head>
<body>
<h1>Editar grupo</h1>
<% for (int i = 0; i < errors.getLength(); i++) { %>
<p class="error"><%= StringEscapeUtils.escapeHtml(errors.item(i).getTextContent()) %></p>
<% } %>
<% if (message.getLength() > 0) { String type = ((Element) message.item(0)).getAttribute("type"); %>
<p class="<%= type %>"><%= "error".equals(type) ? "O grupo não foi gravado." : "O grupo foi gravado." %></p>
<% } %>
<% if ("true".equals(attr(group, "isDuplicated"))) { %>
<p class="error">Já existe um grupo com o nome <%= attr(group, "grupoName") %>.</p>
<% } %>
<form method="post" action="DIFTasks?<%= stage %>">
	<input type="hidden" name="group_id" value="<%= attr(group, "Id") %>">
	<input type="hidden" name="gravar" value="1">
	<label>Nome <input type="text" name="grupoName" value="<%= attr(group, "grupoName") %>"></label>
	<label>Descrição <input type="text" name="grupoDescricao" value="<%= attr(group, "grupoDescricao") %>"></label>
	<label>Grupo pai <select name="idGrupoPai">
		<option value="">(nenhum)</option>
<% for (int i = 0; i < groups.getLength(); i++) { Node line = groups.item(i); String id = attr(line, "Id"); %>
		<option value="<%= id %>"<%= id.equals(attr(group, "idGrupoPai")) ? " selected" : "" %>><%= attr(line, "grupoName") %></option>
<% } %>
	</select></label>
	<input type="submit" value="Gravar">
</form>
<p><a href="DIFTasks?<%= stage %>">Novo grupo</a></p>
<table>
	<tr><th>Id</th><th>Nome</th><th>Descrição</th><th>Grupo pai</th></tr>
<% for (int i = 0; i < groups.getLength(); i++) { Node line = groups.item(i); %>
	<tr><td><a href="DIFTasks?<%= stage %>&amp;group_id=<%= attr(line, "Id") %>"><%= attr(line, "Id") %></a></td>
		<td><%= attr(line, "grupoName") %></td><td><%= attr(line, "grupoDescricao") %></td><td><%= attr(line, "idGrupoPai") %></td></tr>
<% } %>
</table>
</body>
</html>

/*
 * Stand-in for the host framework's IDIFSession: the host's session, with its attributes and language.
 */
package pt.bratevex.dif.controller.interfaces;

public interface IDIFSession {

	Object getAttribute(String name);

	/** Sets an attribute; a null value removes it. */
	void setAttribute(String name, Object value);

	String getLanguage();

	void setLanguage(String language);
}

/*
 * Stand-in for the host framework's IStage: a stage of the host, with its messages per language.
 */
package pt.bratevex.dif.dem.interfaces;

import java.util.Map;

public interface IStage {

	Map<String, String> getMessagesForLanguage(String language);
}

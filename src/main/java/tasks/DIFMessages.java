package tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stages' messages files: messages/PR_AP_MD_SR_ST_LANGUAGE.properties on the classpath.
 */
public final class DIFMessages {

	private static final Map<String, Map<String, String>> files = new ConcurrentHashMap<String, Map<String, String>>();

	private DIFMessages() {
	}

	/**
	 * Returns the messages of the stage's file for the language, read again when reload is asked; empty when
	 * there is no file.
	 */
	public static Map<String, String> getStageMessagesFromFile(Short provider, Short application, Short media,
			String service, Short stage, boolean reload, String language) {
		String name = "/messages/" + provider + "_" + application + "_" + media + "_" + service + "_" + stage + "_"
				+ language + ".properties";
		Map<String, String> messages = files.get(name);
		if (messages == null || reload) {
			messages = new HashMap<String, String>();
			try (InputStream in = DIFMessages.class.getResourceAsStream(name)) {
				if (in != null) {
					Properties file = new Properties();
					file.load(new InputStreamReader(in, StandardCharsets.UTF_8));
					for (String key : file.stringPropertyNames()) {
						messages.put(key, file.getProperty(key));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			files.put(name, messages);
		}
		return messages;
	}
}

/*
 * Base of the per-request contexts, typed by the request class R and the task context type T. It
 * fixes the keys a context stores its objects under and loads the shared dif.properties settings
 * on first use. Subclasses supply the request, the trace, the user, the task context and the
 * password handling. isInDevelopementMode reads development.mode from those shared settings.
 */
package tasks;

import controller.exceptions.DIFException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base of the request contexts: the keys of the objects every context holds and the DIF settings.
 */
public abstract class BaseDIFContext<R extends BaseDIFRequest, T> {

	public static final String DIF_LOG = "DIF_LOG";

	public static final String DIF_REQUEST = "DIF_REQ";

	public static final String DIF_TRACE = "DIF_TRACE";

	public static final String DIF_USER = "DIF_USER";

	public static final String TASK_CONTEXT = "TASK_CTX";

	/**
	 * Shared by all contexts. It stays null until the first getDIFConfiguration call and is
	 * guarded by that method's class-level lock.
	 */
	private static Properties configuration;

	/**
	 * Returns the DIF settings, read once from dif.properties.
	 */
	public static synchronized Properties getDIFConfiguration() {
		// The class-level lock makes the first load happen once, even when requests arrive at the
		// same time.
		if (configuration == null) {
			Properties props = new Properties();
			try (InputStream in = BaseDIFContext.class.getResourceAsStream("/dif.properties")) {
				props.load(in);
			} catch (IOException e) {
				// A failed read leaves configuration null, so the next call tries the load again.
				throw new IllegalStateException("dif.properties can not be read", e);
			}
			// Assigned only after a full load, so no caller sees a half-filled Properties.
			configuration = props;
		}
		return configuration;
	}

	public abstract void addProperty(String name, String value);

	public abstract void changeUserPassword(String oldPassword, String newPassword) throws DIFException;

	public abstract T createTaskContext();

	public abstract void dispose();

	public abstract R getDIFRequest();

	public abstract DIFTrace getDIFTrace();

	public abstract DIFUserInterface getDIFUser();

	public abstract T getTaskContext();

	public abstract String getUserPassword();

	public boolean isInDevelopementMode() {
		// A missing value, or any value other than "true" (case ignored), gives false.
		return Boolean.parseBoolean(getDIFConfiguration().getProperty("development.mode"));
	}
}

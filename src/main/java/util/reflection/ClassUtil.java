package util.reflection;

/**
 * Helpers over classes.
 */
public final class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * Makes a new instance of the named class with its no-argument constructor.
	 */
	public static Object createNewInstance(String className) throws ReflectiveOperationException {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}

/*
 * Stand-in for the host framework's DIFIoCRegistry: hands out the one instance bound to each interface
 * (the stand-ins' own session manager, stage manager and performance logger).
 */
package pt.bratevex.dif.ioc;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.controller.security.managers.InMemorySessionManager;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.InMemoryDEMManager;
import pt.bratevex.dif.utils.logging.performance.IPerformanceLogger;
import pt.bratevex.dif.utils.logging.performance.DIFLoggerPerformanceLogger;

public class DIFIoCRegistry {

	private static final DIFIoCRegistry REGISTRY = new DIFIoCRegistry();

	private final Map<Class<?>, Object> bindings = new HashMap<Class<?>, Object>();

	private DIFIoCRegistry() {
		bindings.put(ISessionManager.class, new InMemorySessionManager());
		bindings.put(IDEMManager.class, new InMemoryDEMManager());
		bindings.put(IPerformanceLogger.class, new DIFLoggerPerformanceLogger());
	}

	public static DIFIoCRegistry getRegistry() {
		return REGISTRY;
	}

	/** The instance bound to the interface, or null when none is bound. */
	public Object getImplementation(Class<?> type) {
		return bindings.get(type);
	}
}

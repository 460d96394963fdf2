/*
 * Stand-in implementation of the host framework's stage manager: holds the stages registered with it
 * (none at start).
 */
package pt.bratevex.dif.dem.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.dem.interfaces.IStage;

public class InMemoryDEMManager implements IDEMManager {

	private final Map<String, IStage> stages = new ConcurrentHashMap<String, IStage>();

	public void register(String name, IStage stage) {
		stages.put(name, stage);
	}

	@Override
	public IStage getStage(String name) {
		return stages.get(name);
	}
}

package model.interfaces;

/**
 * An operation of a service configuration.
 */
public interface ServiceConfigurationOperationData {

	String getName();
}

package model.interfaces;

/**
 * A service configuration: a service of an application on a media.
 */
public interface ServiceConfigurationData {

	Integer getServiceConfigurationId();
}

package model.ejb.session;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;

import model.exceptions.DIFModelException;
import model.interfaces.ServiceConfigurationData;
import model.interfaces.ServiceConfigurationOperationData;

/**
 * The service configurations and the operations granted on them.
 */
public interface ServiceSessionLocal {

	/** The operations of the service (and config) granted to the user or one of the groups. */
	List<ServiceConfigurationOperationData> getOperations(Short provider, Short application, Short media,
			String service, Short stage, Short config, Long user, ArrayList<Short> groups) throws DIFModelException;

	/** Throws ObjectNotFoundException when there is none. */
	ServiceConfigurationData getServiceConfiguration(Short provider, Short application, Short media, String service)
			throws FinderException;
}

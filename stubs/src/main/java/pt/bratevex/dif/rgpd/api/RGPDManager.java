/*
 * Stand-in for the host framework's RGPDManager: checks the data protection consents. The required
 * consents are the comma list of system property dif.rgpd.requiredConsents (none by default); those a
 * user gave are the collection of consent names in the session attribute RGPD_CONSENTS.
 */
package pt.bratevex.dif.rgpd.api;

import java.util.Collection;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class RGPDManager {

	private static final RGPDManager INSTANCE = new RGPDManager();

	public static RGPDManager getInstance() {
		return INSTANCE;
	}

	/** True unless a required consent is missing from the session's consents. */
	public boolean hasUserValidConsents(IDIFSession session) {
		Object given = session.getAttribute("RGPD_CONSENTS");
		for (String consent : System.getProperty("dif.rgpd.requiredConsents", "").split(",")) {
			consent = consent.trim();
			if (!consent.isEmpty() && !(given instanceof Collection && ((Collection<?>) given).contains(consent))) {
				return false;
			}
		}
		return true;
	}
}

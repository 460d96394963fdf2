/*
 * Stand-in for the host framework's DIFGeneralConfigurationParameters: the default language is system
 * property dif.defaultLanguage ("pt" by default).
 */
package pt.bratevex.dif.startup;

public class DIFGeneralConfigurationParameters {

	private static final DIFGeneralConfigurationParameters INSTANCE = new DIFGeneralConfigurationParameters();

	public static DIFGeneralConfigurationParameters getInstance() {
		return INSTANCE;
	}

	public String getDefaultLanguage() {
		return System.getProperty("dif.defaultLanguage", "pt");
	}
}

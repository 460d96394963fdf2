/*
 * Stand-in for the host framework's LogRequestData: what the performance log tells of a request.
 */
package pt.bratevex.dif.utils.logging.performance;

public class LogRequestData {

	private final String text;

	public LogRequestData(String application, String service, String stage, String eventId,
			String remoteAddress, String request, Character requestType, String user) {
		text = "application=" + application + " service=" + service + " stage=" + stage + " event=" + eventId
				+ " from=" + remoteAddress + " type=" + requestType + " user=" + user + " request=" + request;
	}

	@Override
	public String toString() {
		return text;
	}
}

package tasks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A redirection asked for by a task: to an outside URL, or to another stage with its parameters.
 */
public class DIFRedirection {

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	private boolean postMethod = false;

	private final String url;

	/**
	 * A redirection to an outside URL; the parameters are sent when the method is POST.
	 */
	public DIFRedirection(String url, Map<String, String> parameters) {
		this.url = url;
		this.parameters.putAll(parameters);
	}

	/**
	 * A redirection to a stage, with the parameters the stage gets.
	 */
	public DIFRedirection(Short provider, Short application, Short media, String service, Short stage,
			Map<String, String> parameters) {
		this.url = null;
		this.parameters.put(DIFRequest.PROVIDER, String.valueOf(provider));
		this.parameters.put(DIFRequest.APPLICATION, String.valueOf(application));
		this.parameters.put(DIFRequest.MEDIA, String.valueOf(media));
		this.parameters.put(DIFRequest.SERVICE, service);
		this.parameters.put(DIFRequest.STAGE, String.valueOf(stage));
		this.parameters.putAll(parameters);
	}

	/**
	 * Returns the parameters as a query: k=v&k2=v2, URL encoded.
	 */
	public String getParameterQuery() {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOutterURL() {
		return url != null;
	}

	public boolean isPostMethod() {
		return postMethod;
	}

	public void setPostMethod(boolean postMethod) {
		this.postMethod = postMethod;
	}
}

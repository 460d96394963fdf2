/*
 * Holds one received query as five values fixed in the constructor: its code, sender, content,
 * channel name and date. The getters only hand them back.
 */
package tasks.message;

import java.util.Calendar;

/**
 * A query message received on a channel: its code, sender, content, channel name and date.
 */
public class QueryMessage {

	private final String channelName;
	private final String content;
	private final Calendar date;
	private final String queryCode;
	private final String sender;

	/**
	 * The arguments come in a different order from the fields: code, sender, content, channel
	 * name, then date.
	 */
	public QueryMessage(String queryCode, String sender, String content, String channelName,
			Calendar date) {
		this.queryCode = queryCode;
		this.sender = sender;
		this.content = content;
		this.channelName = channelName;
		this.date = date;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getContent() {
		return content;
	}

	public Calendar getDate() {
		return date;
	}

	public String getQueryCode() {
		return queryCode;
	}

	public String getSender() {
		return sender;
	}
}

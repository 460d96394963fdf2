package util.dateutils;

import java.sql.Timestamp;

/**
 * Date arithmetic on the dates given.
 */
public class DateConverter {

	/**
	 * Moves the date given by that many days of 24 hours (back when negative).
	 */
	public static void addDays(Timestamp date, int days) {
		date.setTime(date.getTime() + days * 86400000L);
	}
}

package tasks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the trace of a request, to a file in the trace folder or else to the console.
 * Levels: 0 fatal, 1 error, 2 warn, 3 info, 4 debug.
 */
public class DIFTrace {

	private final String traceDir;

	private final String traceFile;

	private final int traceLevel;

	/**
	 * @param traceFile
	 *            the trace file's name in the trace folder; null for dif.trace
	 * @param traceDir
	 *            the trace folder; null or empty for the console
	 */
	public DIFTrace(int traceLevel, String traceFile, String traceDir) {
		this.traceLevel = traceLevel;
		this.traceFile = traceFile == null ? "dif.trace" : traceFile;
		this.traceDir = traceDir;
	}

	public void doTrace(String message) {
		doTrace(message, traceLevel);
	}

	/**
	 * Writes the message when its level is at most the trace level.
	 */
	public void doTrace(String message, int level) {
		if (level > traceLevel) {
			return;
		}
		if (traceDir == null || traceDir.isEmpty()) {
			System.out.println(message);
			return;
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(traceDir, traceFile), true))) {
			out.println(message);
		} catch (IOException e) {
			System.out.println(message);
		}
	}

	public int getTraceLevel() {
		return traceLevel;
	}
}

/*
 * Stand-in for the host framework's LogLevel: the log levels.
 */
package pt.bratevex.log;

public enum LogLevel {
	DEBUG, ERROR, FATAL, INFO, TRACE, WARN
}

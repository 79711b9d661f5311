/*
 * Writes messages to standard output, and errors with their stack trace to standard error.
 */
package unnamed;

/**
 * Console log.
 */
public final class Log {

	public static void info(String message) {
		System.out.println(message);
	}

	public static void error(String message, Throwable e) {
		System.err.println(message);
		e.printStackTrace();
	}
}

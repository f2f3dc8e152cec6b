package logging;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's logging facade: every call is formatted once and handed to the sink that
 * {@link #setLogger(Sink)} set (the app sets its {@code FileLogger}); without a sink nothing is written.
 */
public final class Logger {

	/** Where the formatted lines go. */
	public interface Sink {
		void write(String level, String message, Throwable throwable);
	}

	private static volatile Sink sink;

	private Logger() {
	}

	public static void setLogger(Sink logger) {
		sink = logger;
	}

	public static void log(String format, Object... args) {
		write("D", null, format, args);
	}

	public static void debug(String format, Object... args) {
		write("D", null, format, args);
	}

	public static void info(String format, Object... args) {
		write("I", null, format, args);
	}

	public static void warn(String format, Object... args) {
		write("W", null, format, args);
	}

	public static void error(Throwable throwable, String format, Object... args) {
		write("E", throwable, format, args);
	}

	public static void e(String format, Object... args) {
		write("E", null, format, args);
	}

	public static void e(Throwable throwable, String format, Object... args) {
		write("E", throwable, format, args);
	}

	public static void logException(Throwable throwable, String format, Object... args) {
		write("E", throwable, format, args);
	}

	public static void exception(Throwable throwable) {
		write("E", throwable, String.valueOf(throwable), new Object[0]);
	}

	private static void write(String level, Throwable throwable, String format, Object[] args) {
		Sink target = sink;
		if (target == null) return;
		String message = format;
		if (format != null && args != null && args.length > 0) {
			try {
				message = String.format(Locale.ROOT, format, args);
			} catch (IllegalFormatException ignored) {
				// a message that is no format string is written as it is
			}
		}
		target.write(level, message, throwable);
	}
}

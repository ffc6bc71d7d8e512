/*
 * A singleton for the whole process, created eagerly, that forwards lines to a LogOutput once
 * setOutput is called. With an output, each line is the output's prefix plus the text, under the
 * fixed tag unless a warning brings its own. Without one, a one-letter level goes before the text:
 * info and warnings go to standard out, errors to standard error.
 */
package com.alvovia.log;

/**
 * One logger for the whole program. Until an output is set, lines go to the standard streams.
 */
public class Logger {
    private static final String TAG = "alvovia";
    private static final Logger instance = new Logger();

    private LogOutput output;

    public static Logger getInstance() {
        return instance;
    }

    public void setOutput(LogOutput output) {
        this.output = output;
    }

    private String prefix() {
        // Asked on every line, so a prefix that changes shows up at once.
        return output == null ? "" : output.getLogPrefix();
    }

    public void debug(String text) {
        if (output != null) {
            output.writeDebug(TAG, prefix() + text);
        } else {
            System.out.println("D " + text);
        }
    }

    public void info(String text) {
        if (output != null) {
            output.writeLog(TAG, prefix() + text);
        } else {
            System.out.println("I " + text);
        }
    }

    public void log(String text) {
        info(text);
    }

    /**
     * Routed as an error, so a log call with a throwable reaches writeException.
     */
    public void log(String text, Throwable throwable) {
        error(text, throwable);
    }

    public void warn(String text) {
        warn(TAG, text);
    }

    public void warn(String tag, String text) {
        if (output != null) {
            // LogOutput has no warning channel, so the level is marked by a W inside the text.
            output.writeLog(tag, prefix() + "W " + text);
        } else {
            System.out.println("W " + tag + ": " + text);
        }
    }

    public void error(String text) {
        if (output != null) {
            output.writeError(TAG, prefix() + text);
        } else {
            System.err.println("E " + text);
        }
    }

    public void error(String text, Throwable throwable) {
        if (output != null) {
            output.writeException(TAG, prefix() + text, throwable);
        } else {
            System.err.println("E " + text);
            // Only this stream fallback checks for a null throwable; with an output, the throwable
            // is passed on as given.
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }
}

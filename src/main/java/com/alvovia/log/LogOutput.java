/*
 * Each write call gets the Logger's tag and text that already starts with getLogPrefix; warnings
 * arrive through writeLog.
 */
package com.alvovia.log;

/**
 * Where the Logger writes; the game implements it over its platform's log.
 */
public interface LogOutput {
    String getLogPrefix();

    void writeLog(String tag, String text);

    void writeError(String tag, String text);

    void writeException(String tag, String text, Throwable throwable);

    void writeDebug(String tag, String text);
}

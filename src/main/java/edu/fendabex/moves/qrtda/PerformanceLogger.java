/*
 * Writes timing and throughput measurements as single INFO lines through a logger the caller
 * supplies. Every public method names a fixed event and passes it, with its message, to the
 * private log method. That method adds the PERF marker and the current wall-clock milliseconds, so
 * lines from different loggers can be ordered by time.
 */
package edu.fendabex.moves.qrtda;

import org.apache.logging.log4j.Logger;

/**
 * Performance measurements, one INFO line each through the caller's logger. log4j2.xml sends
 * these lines to the log file.
 */
public class PerformanceLogger
{
    public static void logElementInput(Logger logger, String msg)
    {
        log(logger, "element input", msg);
    }

    public static void logElementOutput(Logger logger, String msg)
    {
        log(logger, "element output", msg);
    }

    public static void logQRGenerationEnd(Logger logger, String msg)
    {
        log(logger, "QR generation end", msg);
    }

    public static void logThroughputTestStart(Logger logger, String msg)
    {
        log(logger, "throughput test start", msg);
    }

    public static void logThroughputTestStop(Logger logger, String msg)
    {
        log(logger, "throughput test stop", msg);
    }

    public static void logMeasureReset(Logger logger, String msg)
    {
        log(logger, "measure reset", msg);
    }

    public static void logDroppedPackets(Logger logger, int dropped)
    {
        log(logger, "dropped packets", Integer.toString(dropped));
    }

    public static void logThroughput(Logger logger, float bytesPerSecond)
    {
        // Float.toString keeps the float's own digits, so a rate of 1234.5 is logged as 1234.5.
        log(logger, "throughput bytes/s", Float.toString(bytesPerSecond));
    }

    public static void logPacketRate(Logger logger, float packetsPerSecond)
    {
        log(logger, "packet rate packets/s", Float.toString(packetsPerSecond));
    }

    private static void log(Logger logger, String event, String msg)
    {
        // A line reads "PERF <millis> dropped packets: 3". A null message drops the colon and
        // text, leaving just the event name.
        logger.info("PERF {} {}{}", System.currentTimeMillis(), event, msg == null ? "" : ": " + msg);
    }
}

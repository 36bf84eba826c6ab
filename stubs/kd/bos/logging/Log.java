// Stand-in for the host form platform (kd.bos): a logger.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void error(String message, Throwable throwable);
}

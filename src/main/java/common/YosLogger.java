/*
 * Lends one java.util.logging logger, named yos, to every implementing class.
 */
package common;

import java.util.logging.Logger;

public interface YosLogger {
    Logger logger = Logger.getLogger("yos");
}

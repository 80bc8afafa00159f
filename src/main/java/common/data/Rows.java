/*
 * List of rows in result-set order, as DBConnect fills it.
 */
package common.data;

import java.util.ArrayList;

public class Rows extends ArrayList<Row> {
}

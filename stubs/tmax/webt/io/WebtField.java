/*
 * STAND-IN for the WebT client's buffer field, which cannot be had here: the values of one
 * field, in the order they were added.
 */
package tmax.webt.io;

import java.util.ArrayList;

public class WebtField extends ArrayList<Object> {
}

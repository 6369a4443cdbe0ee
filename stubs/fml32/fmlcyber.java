/*
 * STAND-IN: the FML32 field table of the Tuxedo service SOB3013U, which cannot be had here.
 * The stand-in buffer in tmax.webt.io keeps its fields by name, so this table needs no entries.
 */
package fml32;

public class fmlcyber {
}

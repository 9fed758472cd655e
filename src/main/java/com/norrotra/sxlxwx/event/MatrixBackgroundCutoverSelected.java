/*
 * Declares an empty public class with no members of its own.
 */
package com.norrotra.sxlxwx.event;

public class MatrixBackgroundCutoverSelected {
}

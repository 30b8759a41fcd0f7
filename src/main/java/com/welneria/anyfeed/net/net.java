/*
 * Declares an empty public class with no fields or methods.
 */
package com.welneria.anyfeed.net;

public class net {
}

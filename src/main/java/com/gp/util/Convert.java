/*
 * An empty utility class with no members.
 */
package com.gp.util;

public class Convert {

}

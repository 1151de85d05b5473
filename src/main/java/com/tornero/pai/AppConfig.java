/*
 * Holds one compile-time switch, ENABLED, fixed to true.
 */
package com.tornero.pai;

public final class AppConfig {

	public static final boolean ENABLED = true;

}

/*
 * Holds a single public static string setting that any code may reassign.
 */
package com.ads;

public final class DefaultConfig {
   public static String defaultValue = "";
}

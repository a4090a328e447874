/*
 * Declares an empty class with no fields or methods.
 */
package com.zalteno.app;

public class AppNavigationConfig {
}

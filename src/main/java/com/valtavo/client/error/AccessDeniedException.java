/*
 * Checked exception type with no fields or constructors of its own.
 */
package com.valtavo.client.error;

public class AccessDeniedException extends Exception {
}

/*
 * Empty checked exception; callers can tell it apart only by type.
 */
package com.valtavo.client.error;

public class MaintenanceException extends Exception {

}

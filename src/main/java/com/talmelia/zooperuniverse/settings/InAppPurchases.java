/*
 * Declares a class with no fields or methods.
 */
package com.talmelia.zooperuniverse.settings;

public class InAppPurchases {

}

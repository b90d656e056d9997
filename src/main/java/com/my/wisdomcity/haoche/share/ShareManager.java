/*
 * Declares a public class with no fields, methods or constructors of its own.
 */
package com.my.wisdomcity.haoche.share;

public class ShareManager {
}

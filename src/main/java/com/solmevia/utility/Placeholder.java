/*
 * Empty public class that declares no fields, methods or constructors.
 */
package com.solmevia.utility;

public class Placeholder {

}

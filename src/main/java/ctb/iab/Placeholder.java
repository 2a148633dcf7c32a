/*
 * Declares an empty public class with no fields or methods.
 */
package ctb.iab;

public class Placeholder {}

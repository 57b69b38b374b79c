/*
 * Declares an empty class with no fields or methods.
 */
package jrb.mrs.irr.desarrollo;

public class GeofenceTransitionService {}

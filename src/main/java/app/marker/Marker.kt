/*
 * Declares an empty interface, so any class can implement it without providing any members.
 */
package app.marker

interface Marker

/*
 * Declares a Throwable subtype, not an Exception, that carries no message or cause.
 */
package app.callbacks

class ErrorException : Throwable()

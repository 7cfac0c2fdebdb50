/*
 * Declares an exception type that carries no message or cause of its own.
 */
package app.callbacks

class DialogException : Exception()

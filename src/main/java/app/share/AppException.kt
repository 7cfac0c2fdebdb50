/*
 * Defines a plain exception type that carries no message or cause.
 */
package app.share

class AppException : Exception()

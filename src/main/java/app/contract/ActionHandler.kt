/*
 * Declares an empty marker interface for action handlers.
 */
package app.contract

interface ActionHandler

package app.binary

/**
 * Class that represents the state of "cursor" for reading a binary file
 */
class ReadCursor(var offset: Int)

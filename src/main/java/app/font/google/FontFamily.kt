package app.font.google

/**
 * Grouping of some fonts by the font family it belongs to
 */
enum class FontFamily {
  /**
   * Entries carry no query; each only groups the GoogleFont entries that share its name.
   */
  ROBOTO,
  MONTSERRAT
}

package app.font.google

/**
 * Google fonts can be specified by the "fontQuery" property.
 *
 * For example, if I want Noto Sans:
 *   name=Noto+Sans
 *
 * For Noto Sans with a specified weight, just add the weight parameter:
 *   name=Noto+Sans&weight=300
 */
enum class GoogleFont(val fontQuery: String) {
  /**
   * The bare family name carries no weight parameter, so the provider's default weight is used.
   */
  MONTSERRAT_REGULAR("Montserrat"),
  MONTSERRAT_MEDIUM("name=Montserrat&weight=500"),
  MONTSERRAT_SEMI_BOLD("name=Montserrat&weight=600"),
  MONTSERRAT_BOLD("name=Montserrat&weight=700"),

  ROBOTO_REGULAR("Roboto"),
  ROBOTO_MEDIUM("name=Roboto&weight=500"),
  ROBOTO_SEMI_BOLD("name=Roboto&weight=600"),
  ROBOTO_BOLD("name=Roboto&weight=700")
}

/*
 * Holds two advice strings defaulting to empty; Jackson skips unknown JSON properties.
 */
package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Advice(var fr: String = "",
                  var en: String = "")

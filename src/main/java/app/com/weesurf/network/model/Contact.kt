/*
 * Contact details as four nullable strings defaulting to empty; Jackson ignores unknown JSON
 * properties when deserializing.
 */
package app.com.weesurf.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Contact(var last_name: String? = "",
                   var first_name: String? = "",
                   var phone: String? = "",
                   var email: String? = "")

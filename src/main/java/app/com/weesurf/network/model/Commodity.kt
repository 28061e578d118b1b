/*
 * Extends Poi with category, wear and surfboard lists plus a Contact; categories has no default,
 * so every constructor call must supply it.
 */
package app.com.weesurf.network.model

data class Commodity(var categories: List<String>?,
                     var wear: List<String>? = null,
                     var surfboards: List<String>? = null,
                     var contact: Contact? = null,
                     var primary_category: String? = null) : Poi()

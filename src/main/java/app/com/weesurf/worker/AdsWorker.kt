/*
 * Picks a random ad drawable for the device language: French, Japanese, or the English list for
 * any other language.
 */
package app.com.weesurf.worker

import app.com.weesurf.R
import app.com.weesurf.ut.ext.random

import java.util.Locale

class AdsWorker {

    private val ukAdListId = listOf(R.drawable.uk_airbnb_1, R.drawable.uk_airbnb_2, R.drawable.uk_airbnb_3, R.drawable.uk_airbnb_4)
    private val frAdListId = listOf(R.drawable.fr_airbnb_1, R.drawable.fr_airbnb_2, R.drawable.fr_airbnb_3)
    private val jpAdListId = listOf(R.drawable.jp_airbnb_1, R.drawable.jp_airbnb_2, R.drawable.jp_airbnb_3, R.drawable.jp_airbnb_4, R.drawable.jp_airbnb_5)

    fun getRandomRbnbAd(): Int {
        // The language code is uppercased before matching, and random(list) is used as an index
        // into that same list.
        return when (Locale.getDefault().language.toUpperCase()) {
            "FR" -> frAdListId[random(frAdListId)]
            "JA", "JP" -> jpAdListId[random(jpAdListId)]
            else -> ukAdListId[random(ukAdListId)]
        }
    }
}

/*
 * Gives fragments an update hook whose default does nothing.
 */
package app.com.weesurf.base

interface BaseFragmentInterface {

    fun update() { }
}

/*
 * Contract for views that fill themselves from one possibly null item.
 */
package app.com.weesurf.adapters

interface Binder<T> {
    fun bind(data: T?)
}

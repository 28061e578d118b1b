/*
 * A shared event bus: listen filters published objects by class, and subscribers get only events
 * published after they subscribe.
 */
package app.com.weesurf.ut

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {

    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}

/*
 * Empty open base that the Facebook and login responses extend.
 */
package app.com.weesurf.network.model.response

open class Response()

/*
 * Builds the Retrofit services for the backend, all sharing one OkHttp client whose interceptor
 * stamps every request with the credentials ConfigAPI saved. Each call to getInstance constructs a
 * new WsAPI, so the client and services are rebuilt every time; the init block runs initRetrofit
 * first and only then creates the services from its result. Because credentials are read from Hawk
 * on each request, tokens saved after a WsAPI was built are still sent.
 */
package app.com.weesurf.network.api

import app.com.weesurf.network.retrofit.IAuthService
import app.com.weesurf.network.retrofit.IFavoritesService
import app.com.weesurf.network.retrofit.IForecastService
import app.com.weesurf.network.retrofit.IPoiService
import app.com.weesurf.network.retrofit.IReportService
import app.com.weesurf.network.retrofit.IUserService
import app.com.weesurf.network.retrofit.IWorldTidesService

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import com.orhanobut.hawk.Hawk

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class WsAPI {

    companion object {
        /**
         * When set, e.g. "http://127.0.0.1:8080", every request goes to this address instead of
         * its coded host, path and query kept.
         */
        var BASE_URL: String? = null

        /**
         * Creates a fresh object each time instead of caching one as ConfigAPI does.
         */
        fun getInstance(): WsAPI {
            return WsAPI()
        }

        @get:JvmName("instance") val instance get() = getInstance()
    }


    private var retrofit: Retrofit? = null
    var configAPI: ConfigAPI? = ConfigAPI.getInstance()
    lateinit var favoritesService: IFavoritesService
    lateinit var authService: IAuthService
    lateinit var poiService: IPoiService
    lateinit var forecastService: IForecastService
    lateinit var worldTidesService: IWorldTidesService
    lateinit var userService: IUserService
    lateinit var reportService: IReportService

    /**
     * initRetrofit sets retrofit, so each lateinit service is assigned before the constructor
     * returns.
     */
    init {
        initRetrofit()
        retrofit?.let {
            favoritesService = it.create(IFavoritesService::class.java)
            authService = it.create(IAuthService::class.java)
            poiService = it.create(IPoiService::class.java)
            forecastService = it.create(IForecastService::class.java)
            worldTidesService = it.create(IWorldTidesService::class.java)
            userService = it.create(IUserService::class.java)
            reportService = it.create(IReportService::class.java)
        }

    }


    private fun initRetrofit() {

        val httpLoggingInterceptor = HttpLoggingInterceptor()

        // adds the stored credentials as headers to every request
        val httpsInterceptor = object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response? {

                val credentials = Hawk.get("credentials", ConfigAPI.Credentials())

                // With BASE_URL set, only the scheme, host and port change.
                val base = BASE_URL?.let { HttpUrl.get(it) }
                val url = chain.request().url().run { base?.let { newBuilder().scheme(it.scheme()).host(it.host()).port(it.port()).build() } ?: this }

                // header replaces any same-named header already on the request, and a missing
                // credential is sent as an empty value rather than left out.
                return chain.request()?.newBuilder()?.header("expiry", credentials?.expiry ?: "")
                    ?.url(url)
                    ?.header("api-key", credentials?.apiKey ?: "")
                    ?.header("access-token", credentials?.accessToken ?: "")
                    ?.header("client", credentials?.clientToken ?: "")
                    ?.header("device", credentials?.deviceId ?: "")
                    ?.header("uid", credentials?.uidEmail ?: "")
                    ?.method(chain.request()?.method()!!, chain.request()?.body())
                    ?.build()
                    ?.run {
                        chain.proceed(this)
                    }
            }
        }

        // The credential interceptor runs before the logger, so logged requests show the rewritten
        // URL; level BASIC logs request and response lines without headers.
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(httpsInterceptor)
        // add logging as last interceptor
        builder.addInterceptor(httpLoggingInterceptor)
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)


        // Both reads and connection attempts time out after one minute.
        val okHttpClient = builder
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
            .build()

        // Relative service paths resolve against BASE_SERVER_URL; the RxJava2 adapter subscribes
        // calls on the io scheduler, and Gson converts the bodies.
        retrofit = Retrofit.Builder()
            .baseUrl(ConfigAPI.BASE_SERVER_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

    }

}

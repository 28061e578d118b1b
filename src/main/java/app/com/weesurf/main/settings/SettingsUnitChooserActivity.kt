/*
 * Lets the user choose display units for distance, temperature, swell height and wind speed, and
 * saves each choice in Session.userSettings, then through Hawk. Each unit group has an update
 * method. It reads the stored unit string, marks one MyUnitSelector as chosen through its isEnable
 * flag and its enable()/disable() calls, and can play a zoom-in animation. It then persists the
 * settings. onCreate runs every update once without animation so the views match the saved units,
 * then attaches the click listeners. A click on an unchosen selector writes the new unit string
 * first and only then calls the matching update, so the update reads the new value.
 */
package app.com.weesurf.main.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.com.weesurf.R
import app.com.weesurf.base.BaseActivity
import app.com.weesurf.ut.MyUnitSelector
import app.com.weesurf.ut.Session
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.orhanobut.hawk.Hawk

class SettingsUnitChooserActivity : BaseActivity() {

    /**
     * Length in milliseconds of each YoYo zoom-in, used for both selectors animated in one update.
     */
    private val duration: Long = 200

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init and setupListener, because both look up the selectors
        // by id in it.
        setContentView(R.layout.activity_settings_unit_chooser)
        init()
        setupListener()
    }

    /**
     * Runs all four updates with animation off, so opening the screen only syncs the views to the
     * stored units. Each update still persists the settings, but the "needRefresh" Hawk key is not
     * written on this path.
     */
    private fun init() {
        updateDistance(false)
        updateTemp(false)
        updateSwell(false)
        updateWind(false)
    }

    /**
     * Shows windSpeedUnit across the four wind selectors. Unlike the other groups, it remembers
     * the previously chosen selector so the animation can play on both the old and the new choice.
     */
    private fun updateWind(isAnimationEnable: Boolean = true) {
        // Stored wind values "nds" and "kts" are rewritten to the string resource before any
        // comparison, so the unit saved for knots follows the app's current language. The knots
        // branch below compares against that same resource.
        if (Session.userSettings?.windSpeedUnit == "nds" || Session.userSettings?.windSpeedUnit == "kts") Session.userSettings?.windSpeedUnit = getString(R.string.wind_speed_unit)
        // Read before the flags are rewritten below. The first selector whose isEnable is true
        // wins, in the order kts, km/h, mph, m/s. If none is set, it falls back to knots. Example:
        // with km/h chosen and mph tapped, this holds selectorKmh while selectorNewEnable becomes
        // selectorMph.
        val selectorPreviousEnable: MyUnitSelector = when {
            findViewById<MyUnitSelector>(R.id.selectorKts).isEnable -> findViewById(R.id.selectorKts)
            findViewById<MyUnitSelector>(R.id.selectorKmh).isEnable -> findViewById(R.id.selectorKmh)
            findViewById<MyUnitSelector>(R.id.selectorMph).isEnable -> findViewById(R.id.selectorMph)
            findViewById<MyUnitSelector>(R.id.selectorMs).isEnable -> findViewById(R.id.selectorMs)
            else -> findViewById(R.id.selectorKts)
        }
        val selectorNewEnable: MyUnitSelector
        // Compares against the resource string, the same value the knots listener stores and the
        // rewrite above produces.
        if (Session.userSettings?.windSpeedUnit == getString(R.string.wind_speed_unit)) {
            // Every branch sets isEnable before the enable()/disable() calls. This keeps the flag
            // the listeners test in step with what is drawn, and exactly one of the four ends with
            // isEnable true.
            findViewById<MyUnitSelector>(R.id.selectorKts)?.isEnable = true
            findViewById<MyUnitSelector>(R.id.selectorKmh)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorMph)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorMs)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorKts)?.enable()
            findViewById<MyUnitSelector>(R.id.selectorKmh)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorMph)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorMs)?.disable()
            selectorNewEnable = findViewById(R.id.selectorKts)
        }
        else if (Session.userSettings?.windSpeedUnit == "mph") {
            findViewById<MyUnitSelector>(R.id.selectorKts)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorKmh)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorMph)?.isEnable = true
            findViewById<MyUnitSelector>(R.id.selectorMs)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorKts)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorKmh)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorMph)?.enable()
            findViewById<MyUnitSelector>(R.id.selectorMs)?.disable()

            selectorNewEnable = findViewById(R.id.selectorMph)
        }
        else if (Session.userSettings?.windSpeedUnit == "m/s") {
            findViewById<MyUnitSelector>(R.id.selectorKts)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorKmh)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorMph)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorMs)?.isEnable = true
            findViewById<MyUnitSelector>(R.id.selectorKts)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorKmh)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorMph)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorMs)?.enable()

            selectorNewEnable = findViewById(R.id.selectorMs)
        }
        else if (Session.userSettings?.windSpeedUnit == "km/h") {
            findViewById<MyUnitSelector>(R.id.selectorKts)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorKmh)?.isEnable = true
            findViewById<MyUnitSelector>(R.id.selectorMph)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorMs)?.isEnable = false
            findViewById<MyUnitSelector>(R.id.selectorKts)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorKmh)?.enable()
            findViewById<MyUnitSelector>(R.id.selectorMph)?.disable()
            findViewById<MyUnitSelector>(R.id.selectorMs)?.disable()

            selectorNewEnable = findViewById(R.id.selectorKmh)
        }
        else {
            // Any other stored value, or null settings, leaves all four flags and visuals as they
            // were. Only the animation target is set to the knots selector.
            selectorNewEnable = findViewById(R.id.selectorKts)
        }
        if (isAnimationEnable) {
            YoYo.with(Techniques.ZoomIn)
                .duration(duration)
                .playOn(selectorPreviousEnable)
            YoYo.with(Techniques.ZoomIn)
                .duration(duration)
                .playOn(selectorNewEnable)

        }
        // Passes the animation flag on, so only user-triggered wind changes also set the
        // "needRefresh" key.
        updateUserSettingsSharedPreferences(isAnimationEnable)
    }

    /**
     * Only "m" and "ft" change the two selectors. Any other value, or null settings, leaves both
     * untouched. With only two choices, the animation plays on both selectors whichever one
     * changed.
     */
    private fun updateSwell(isAnimationEnable: Boolean = true) {
        when(Session.userSettings?.swellHeightUnit) {
            "m" -> {
                findViewById<MyUnitSelector>(R.id.selectorMeter)?.isEnable = true
                findViewById<MyUnitSelector>(R.id.selectorFeet)?.isEnable = false
                findViewById<MyUnitSelector>(R.id.selectorMeter)?.enable()
                findViewById<MyUnitSelector>(R.id.selectorFeet)?.disable()
            }
            "ft" -> {
                findViewById<MyUnitSelector>(R.id.selectorFeet)?.isEnable = true
                findViewById<MyUnitSelector>(R.id.selectorMeter)?.isEnable = false
                findViewById<MyUnitSelector>(R.id.selectorFeet)?.enable()
                findViewById<MyUnitSelector>(R.id.selectorMeter)?.disable()
            }
        }
        if (isAnimationEnable) {
            YoYo.with(Techniques.ZoomIn)
                .duration(duration)
                .playOn(findViewById(R.id.selectorFeet))
            YoYo.with(Techniques.ZoomIn)
                .duration(duration)
                .playOn(findViewById(R.id.selectorMeter))
        }
        updateUserSettingsSharedPreferences(isAnimationEnable)
    }

    /**
     * Same pattern as updateSwell for "km" and "miles". Here findViewById results are used without
     * a null check, so the layout must contain both selectors.
     */
    private fun updateDistance(isAnimationEnable: Boolean = true) {
        when(Session.userSettings?.bigDistanceUnit) {
            "km" -> {
                findViewById<MyUnitSelector>(R.id.selectorKm).isEnable = true
                findViewById<MyUnitSelector>(R.id.selectorMiles).isEnable = false
                findViewById<MyUnitSelector>(R.id.selectorKm).enable()
                findViewById<MyUnitSelector>(R.id.selectorMiles).disable()
            }
            "miles" -> {
                findViewById<MyUnitSelector>(R.id.selectorMiles).isEnable = true
                findViewById<MyUnitSelector>(R.id.selectorKm).isEnable = false
                findViewById<MyUnitSelector>(R.id.selectorKm).disable()
                findViewById<MyUnitSelector>(R.id.selectorMiles).enable()
            }
        }
        if (isAnimationEnable) {
            YoYo.with(Techniques.ZoomIn)
                .duration(duration)
                .playOn(findViewById<MyUnitSelector>(R.id.selectorKm))
            YoYo.with(Techniques.ZoomIn)
                .duration(duration)
                .playOn(findViewById<MyUnitSelector>(R.id.selectorMiles))
        }
        updateUserSettingsSharedPreferences(isAnimationEnable)
    }

    private fun updateTemp(isAnimationEnable: Boolean = true) {
        // The degree-sign strings must match, character for character, the ones written by the
        // Celsius and Fahrenheit listeners below; anything else falls through with no change.
        when(Session.userSettings?.tempUnit) {
            "°C" -> {
                findViewById<MyUnitSelector>(R.id.selectorCelcius).isEnable = true
                findViewById<MyUnitSelector>(R.id.selectorFarh).isEnable = false
                findViewById<MyUnitSelector>(R.id.selectorCelcius).enable()
                findViewById<MyUnitSelector>(R.id.selectorFarh).disable()
            }
            "°F" -> {
                findViewById<MyUnitSelector>(R.id.selectorFarh).isEnable = true
                findViewById<MyUnitSelector>(R.id.selectorCelcius).isEnable = false
                findViewById<MyUnitSelector>(R.id.selectorFarh).enable()
                findViewById<MyUnitSelector>(R.id.selectorCelcius).disable()
            }
        }
        if (isAnimationEnable) {
            YoYo.with(Techniques.ZoomIn)
                .duration(duration)
                .playOn(findViewById<MyUnitSelector>(R.id.selectorCelcius))
            YoYo.with(Techniques.ZoomIn)
                .duration(duration)
                .playOn(findViewById<MyUnitSelector>(R.id.selectorFarh))
        }
        updateUserSettingsSharedPreferences(isAnimationEnable)
    }

    /**
     * Each unit listener is guarded by !isEnable. Tapping the unit already chosen does nothing at
     * all: no write, no animation and no save.
     */
    private fun setupListener() {
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The back arrow behaves like the system back button. Choices are already saved on
                // each click, so leaving needs no extra step.
                onBackPressed()
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorKm)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if (!findViewById<MyUnitSelector>(R.id.selectorKm).isEnable) {
                    // The write goes through ?. so with null userSettings it is skipped.
                    // updateDistance then matches no unit and leaves the selectors as they were.
                    Session.userSettings?.bigDistanceUnit = "km"
                    updateDistance()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorMiles)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if (!findViewById<MyUnitSelector>(R.id.selectorMiles).isEnable) {
                    Session.userSettings?.bigDistanceUnit = "miles"
                    updateDistance()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorCelcius)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!findViewById<MyUnitSelector>(R.id.selectorCelcius).isEnable) {
                    // The value includes the degree sign, matching the "°C" case in updateTemp.
                    Session.userSettings?.tempUnit = "°C"
                    updateTemp()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorFarh)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!findViewById<MyUnitSelector>(R.id.selectorFarh).isEnable) {
                    Session.userSettings?.tempUnit = "°F"
                    updateTemp()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorFeet)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!findViewById<MyUnitSelector>(R.id.selectorFeet).isEnable) {
                    // Swell uses "ft" and "m", separate from the distance strings "km" and
                    // "miles".
                    Session.userSettings?.swellHeightUnit = "ft"
                    updateSwell()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorMeter)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!findViewById<MyUnitSelector>(R.id.selectorMeter).isEnable) {
                    Session.userSettings?.swellHeightUnit = "m"
                    updateSwell()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorKts)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!findViewById<MyUnitSelector>(R.id.selectorKts).isEnable) {
                    // Stores the localized resource string rather than a fixed code, so that
                    // updateWind's knots branch matches it.
                    Session.userSettings?.windSpeedUnit = getString(R.string.wind_speed_unit)
                    updateWind()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorKmh)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!findViewById<MyUnitSelector>(R.id.selectorKmh).isEnable) {
                    // "km/h", "mph" and "m/s" are fixed strings and must match the literal
                    // comparisons in updateWind.
                    Session.userSettings?.windSpeedUnit = "km/h"
                    updateWind()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorMph)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!findViewById<MyUnitSelector>(R.id.selectorMph).isEnable) {
                    Session.userSettings?.windSpeedUnit = "mph"
                    updateWind()
                }
            }
        })
        findViewById<MyUnitSelector>(R.id.selectorMs)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!findViewById<MyUnitSelector>(R.id.selectorMs).isEnable) {
                    Session.userSettings?.windSpeedUnit = "m/s"
                    updateWind()
                }
            }
        })
    }

    /**
     * Session.needFavRefresh is set on every call, including the silent sync at startup. The
     * persistent "needRefresh" key is written only when isAnimationEnable is true, which happens
     * only on user clicks, so just opening this screen does not set it.
     */
    private fun updateUserSettingsSharedPreferences(isAnimationEnable: Boolean) {
        Session.needFavRefresh = true
        if (isAnimationEnable) {
            Hawk.put("needRefresh", true)
        }
        // Saves the whole userSettings object under one key after each group update, replacing the
        // previous entry. Opening the screen therefore writes it four times, once per group.
        Hawk.put("userSettings", Session.userSettings)
    }
}

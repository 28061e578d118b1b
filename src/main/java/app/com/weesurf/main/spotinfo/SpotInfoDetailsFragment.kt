/*
 * Shows the detail tab of a surf spot: level, tide, wave type, bottom, services, hazards, season
 * months, advice and a webcam row. onViewCreated takes the spot from the hosting SpotInfoActivity
 * and sizes the webcam row, whose click leads premium users to the webcam page and others to the
 * premium offers screen. init stores a spot passed as a Poi and, once the fragment is added,
 * initRvs builds four grid lists and runs the fill methods. Each fill method maps fixed strings in
 * the spot to an icon and a localized label, and strings it does not know produce nothing. All
 * fill steps read mSpot and find views through requireView, so they need the fragment's view to
 * exist.
 */
package app.com.weesurf.main.spotinfo

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.adapters.SeasonItemAdapter
import app.com.weesurf.adapters.SpotInfoDetailItemAdapter
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.main.GenericWebActivity
import app.com.weesurf.main.premium.PremiumFeaturesOffersActivity
import app.com.weesurf.network.model.Poi
import app.com.weesurf.network.model.Spot
import app.com.weesurf.ut.Session
import app.com.weesurf.ut.ext.isNotNullOrEmpty
import app.com.weesurf.worker.PoiWorker

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter

import java.util.Locale

/**
 * Both init and onViewCreated write mSpot, so whichever runs last decides which spot the later
 * fill methods read.
 */
class SpotInfoDetailsFragment: BaseFragment() {

    /**
     * Null until init or onViewCreated sets it; with null, the list fills add no items, addLevel
     * changes nothing and addAdvice hides the advice block.
     */
    private var mSpot: Spot? = null
    /**
     * Built on first access through lazy, not when the fragment is constructed.
     */
    private val mPoiWorker: PoiWorker by lazy { PoiWorker() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_spot_info_details, container, false)
    }

    companion object {
        /**
         * Takes no arguments; the spot reaches the fragment later, either through init or from the
         * host activity in onViewCreated.
         */
        fun newInstance(): SpotInfoDetailsFragment {
            return SpotInfoDetailsFragment()
        }
    }

    fun init(poi: Poi) {
        // The cast throws ClassCastException when poi is not a Spot, so callers must pass a Spot.
        mSpot = (poi as Spot)
        // Before the fragment is added the spot is only stored and no lists are built; initRvs
        // also calls requireView, which throws when no view exists yet.
        if (isAdded) {
            initRvs()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the host is not a SpotInfoActivity the safe cast gives null, so mSpot becomes null
        // and any spot set earlier by init is dropped.
        mSpot = (activity as? SpotInfoActivity)?.mSpot

        // CLIC WEBCAM
        requireView().findViewById<ConstraintLayout>(R.id.lyWebcam)?.setOnClickListener {
            // Premium users open the webcam page; all others are sent to the offers screen whether
            // or not the spot has a webcam.
            if (Session.isPremium) {
                // A premium user tapping a spot whose webcam is null gets no reaction.
                mSpot?.webcam?.let {
                    val intent = Intent(requireActivity(), GenericWebActivity::class.java)
                    // The webcam value travels to GenericWebActivity under the extra key "url".
                    intent.putExtra("url", it)
                    startActivity(intent)
                }
            } else {
                startActivity(
                    Intent(requireActivity(),
                        PremiumFeaturesOffersActivity::class.java)
                )
            }
        }

        // MODIFY WEBCAM HEIGHT
        requireView().findViewById<ConstraintLayout>(R.id.lyWebcam).let {
            val layoutParams = it.layoutParams
            // Density converts dp to pixels; when the fragment has no context the factor falls
            // back to 1, so the height is taken as 200 px.
            val scale = context?.resources?.displayMetrics?.density ?: 1f

            // The webcam row is shown only when isNotNullOrEmpty holds for the spot's webcam
            // value.
            if (mSpot?.webcam.isNotNullOrEmpty()) {
                // 200 dp in pixels, truncated by toInt: density 2.0 gives 400 px, density 2.625
                // gives 525 px.
                layoutParams.height = (200 * scale).toInt()
                requireView().findViewById<ConstraintLayout>(R.id.lyWebcam)?.visibility = View.VISIBLE
            } else {
                // Zero height together with GONE makes sure the row takes no space when there is
                // no webcam.
                layoutParams.height = 0
                requireView().findViewById<ConstraintLayout>(R.id.lyWebcam)?.visibility = View.GONE
            }

            // Assigning layoutParams back makes the view request a new layout with the changed
            // height; changing the object's field alone does not.
            requireView().findViewById<ConstraintLayout>(R.id.lyWebcam).layoutParams = layoutParams
        }
    }

    private fun initRvs() {
        // One adapter per list: three use detail items with an icon and label, the season list
        // uses month items.
        val infoAdapter = FastItemAdapter<SpotInfoDetailItemAdapter>()
        val servicesAdapter = FastItemAdapter<SpotInfoDetailItemAdapter>()
        val dangerAdapter = FastItemAdapter<SpotInfoDetailItemAdapter>()
        val seasonAdapter = FastItemAdapter<SeasonItemAdapter>()

        // All three detail grids use 3 columns.
        val gridLayoutManagerInfo = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        val gridLayoutManagerServices = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        val gridLayoutManagerDanger = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        // Twelve columns so the twelve month cells added by addSeasons sit in one row.
        val gridLayoutManagerSeason = GridLayoutManager(context, 12, RecyclerView.VERTICAL, false)


        // A missing view id makes findViewById return null and the safe call skips that list,
        // while its adapter is still filled below.
        requireView().findViewById<RecyclerView>(R.id.rvInfo)?.adapter = infoAdapter
        requireView().findViewById<RecyclerView>(R.id.rvService)?.adapter = servicesAdapter
        requireView().findViewById<RecyclerView>(R.id.rvDanger)?.adapter = dangerAdapter
        requireView().findViewById<RecyclerView>(R.id.rvSeason)?.adapter = seasonAdapter

        requireView().findViewById<RecyclerView>(R.id.rvInfo)?.layoutManager = gridLayoutManagerInfo
        requireView().findViewById<RecyclerView>(R.id.rvService)?.layoutManager = gridLayoutManagerServices
        requireView().findViewById<RecyclerView>(R.id.rvDanger)?.layoutManager = gridLayoutManagerDanger
        requireView().findViewById<RecyclerView>(R.id.rvSeason)?.layoutManager = gridLayoutManagerSeason


        // Each fill reads mSpot on its own, so their order does not change the result; addLevel
        // and addAdvice write straight to TextViews instead of adapters.
        addLevel()
        addInfoSpot(infoAdapter)
        addServices(servicesAdapter)
        addDangers(dangerAdapter)
        addSeasons(seasonAdapter)
        addAdvice()
    }

    private fun addInfoSpot(infoAdapter: FastItemAdapter<SpotInfoDetailItemAdapter>) {
        // Adds at most one tide item, one wave type item and one bottom item, so the info grid
        // holds between zero and three cells.
        mSpot?.let { spot ->
            spot.tide?.also {
                // Branches run from widest to narrowest and the first match wins: ["High", "Low",
                // "Mid"] gives the all-tides item, ["High", "Low"] gives low-high, ["Mid"] gives
                // mid only. Matching is exact and case-sensitive, so an empty list or one holding
                // only other strings such as "low" adds nothing.
                if (it.containsAll(listOf("Low", "Mid", "High"))) {
                    infoAdapter.add(
                        SpotInfoDetailItemAdapter(
                            R.drawable.icon_all_tide,
                            getString(R.string.spot_information_tide_all)
                        )
                    )
                } else if (it.containsAll(listOf("Low", "High"))) {
                    infoAdapter.add(
                        SpotInfoDetailItemAdapter(
                            R.drawable.icon_low_high_tide,
                            getString(R.string.spot_information_tide_lowhigh)
                        )
                    )
                } else if (it.containsAll(listOf("Low", "Mid"))) {
                    infoAdapter.add(
                        SpotInfoDetailItemAdapter(
                            R.drawable.icon_low_mid_tide,
                            getString(R.string.spot_information_tide_lowmid)
                        )
                    )
                }
                else if (it.containsAll(listOf("High", "Mid"))) {
                    infoAdapter.add(
                        SpotInfoDetailItemAdapter(
                            R.drawable.icon_mid_high_tide,
                            getString(R.string.spot_information_tide_midhigh)
                        )
                    )
                }
                else if (it.containsAll(listOf("Low"))) {
                    infoAdapter.add(
                        SpotInfoDetailItemAdapter(
                            R.drawable.icon_low_tide,
                            getString(R.string.spot_information_tide_low)
                        )
                    )
                }
                else if (it.containsAll(listOf("Mid"))) {
                    infoAdapter.add(
                        SpotInfoDetailItemAdapter(
                            R.drawable.icon_mid_tide,
                            getString(R.string.spot_information_tide_mid)
                        )
                    )
                }
                else if (it.containsAll(listOf("High"))) {
                    infoAdapter.add(
                        SpotInfoDetailItemAdapter(
                            R.drawable.icon_high_tide,
                            getString(R.string.spot_information_tide_high)
                        )
                    )
                }
            }
            // WAVE TYPE
            mSpot?.wave_type?.also {
                // Only the exact strings "Reef break" and "Beach break" add an item; any other
                // wave type adds none.
                when (it) {
                    "Reef break" -> {
                        // The item is added only while the fragment has a context; when detached
                        // this branch adds nothing.
                        context?.let {
                            infoAdapter.add(
                                SpotInfoDetailItemAdapter(
                                    R.drawable.icon_reefbreak,
                                    getString(R.string.spot_information_reefbreak)
                                )
                            )
                        }
                    }
                    "Beach break" -> {
                        context?.let {
                            infoAdapter.add(
                                SpotInfoDetailItemAdapter(
                                    R.drawable.icon_beachbreak,
                                    getString(R.string.spot_information_beachbreak)
                                )
                            )
                        }
                    }
                }
            }
            // BOTTOM
            mSpot?.bottom?.also {
                // Only "Reef", "Sand" and "Coral" map to a bottom item, compared exactly; other
                // values add none.
                when (it) {
                    "Reef" -> {
                        context?.let {
                            infoAdapter.add(
                                SpotInfoDetailItemAdapter(
                                    R.drawable.icon_reef,
                                    getString(R.string.spot_information_reef)
                                )
                            )
                        }
                    }
                    "Sand" -> {
                        context?.let {
                            infoAdapter.add(
                                SpotInfoDetailItemAdapter(
                                    R.drawable.icon_sand,
                                    getString(R.string.spot_information_sand)
                                )
                            )
                        }
                    }
                    "Coral" -> {
                        context?.let {
                            infoAdapter.add(
                                SpotInfoDetailItemAdapter(
                                    R.drawable.icon_coral,
                                    getString(R.string.spot_information_coral)
                                )
                            )
                        }
                    }
                }
            }
        }

        // Refreshes the grid once after every info item has been added.
        infoAdapter.notifyAdapterDataSetChanged()
    }


    private fun addServices(servicesAdapter: FastItemAdapter<SpotInfoDetailItemAdapter>) {
        mSpot?.let { spot ->
            spot.services?.let {
                // Adds one cell per recognised entry in list order, so a repeated entry gives a
                // repeated cell and unknown entries are skipped.
                it.forEach { service ->
                    when (service) {
                        "Rescue" -> {
                            context?.let {
                                servicesAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_rescue,
                                        getString(R.string.spot_information_services_rescue)
                                    )
                                )
                            }
                        }
                        "Shower" -> {
                            context?.let {
                                servicesAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_shower,
                                        getString(R.string.spot_information_services_shower)
                                    )
                                )
                            }
                        }
                        "Restaurant" -> {
                            context?.let {
                                servicesAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_restaurant,
                                        getString(R.string.spot_information_services_restaurant)
                                    )
                                )
                            }
                        }
                        "Toilets" -> {
                            context?.let {
                                servicesAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_toilets,
                                        getString(R.string.spot_information_services_toilets)
                                    )
                                )
                            }
                        }
                        "Parking" -> {
                            context?.let {
                                servicesAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_parking,
                                        getString(R.string.spot_information_services_parking)
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

        // Refreshes the services grid once after the loop over all entries.
        servicesAdapter.notifyAdapterDataSetChanged()
    }

    private fun addDangers(dangerAdapter: FastItemAdapter<SpotInfoDetailItemAdapter>) {
        mSpot?.let { spot ->
            spot.dangers?.let { dangers ->
                dangers.forEach { danger ->
                    when (danger) {
                        "Urchin" -> {
                            context?.let {
                                dangerAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_urchin,
                                        getString(R.string.spot_information_hazards_urchins)
                                    )
                                )
                            }
                        }
                        "Current" -> {
                            context?.let {
                                dangerAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_current,
                                        getString(R.string.spot_information_hazards_current)
                                    )
                                )
                            }
                        }
                        "Jellyfish" -> {
                            context?.let {
                                dangerAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_jelly_fish,
                                        getString(R.string.spot_information_hazards_jellyfish)
                                    )
                                )
                            }
                        }
                        "Reef" -> {
                            // "Reef" as a hazard reuses the reef icon from the bottom info but
                            // shows the rocks hazard label.
                            context?.let {
                                dangerAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_reef,
                                        getString(R.string.spot_information_hazards_rocks)
                                    )
                                )
                            }
                        }
                        "Shark" -> {
                            context?.let {
                                dangerAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_shark,
                                        getString(R.string.spot_information_hazards_sharks)
                                    )
                                )
                            }
                        }
                        "Contamination" -> {
                            context?.let {
                                dangerAdapter.add(
                                    SpotInfoDetailItemAdapter(
                                        R.drawable.icon_contamination,
                                        getString(R.string.spot_information_hazards_pollution)
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

        // Refreshes the hazards grid once after every hazard has been handled.
        dangerAdapter.notifyAdapterDataSetChanged()
    }

    private fun addSeasons(seasonAdapter: FastItemAdapter<SeasonItemAdapter>) {
        // Month keys and their labels are paired by index, so both lists must keep the same twelve
        // entries in the same order.
        val allSeason = mutableListOf("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec")
        val allSeasonText = listOf(
            R.string.spot_information_season_jan,
            R.string.spot_information_season_feb,
            R.string.spot_information_season_mar,
            R.string.spot_information_season_apr,
            R.string.spot_information_season_may,
            R.string.spot_information_season_jun,
            R.string.spot_information_season_jul,
            R.string.spot_information_season_aug,
            R.string.spot_information_season_sep,
            R.string.spot_information_season_oct,
            R.string.spot_information_season_nov,
            R.string.spot_information_season_dec
        )

        // A null or empty season adds no month cells at all, leaving the season grid empty rather
        // than showing twelve unmarked months.
        if (mSpot?.season != null && !mSpot?.season.isNullOrEmpty()) {
            allSeason.forEachIndexed { index, s ->
                if (mSpot?.season?.contains(s) == true) {
                    seasonAdapter.add(
                        SeasonItemAdapter(
                            true,
                            resources.getString(allSeasonText[index]),
                            context
                        )
                    )
                } else {
                    seasonAdapter.add(
                        SeasonItemAdapter(
                            false,
                            resources.getString(allSeasonText[index]),
                            context
                        )
                    )
                }
            }
        }
    }

    private fun addAdvice() {
        if (mSpot?.advice != null) {
            // The device language is lowercased before matching; "fr" shows the French advice,
            // while "en" and every other language, for example "de", show the English text.
            when (Locale.getDefault().language.toLowerCase()) {
                "en" -> {
                    requireView().findViewById<TextView>(R.id.tvAdvice)?.text = mSpot?.advice?.en
                }
                "fr" -> {
                    requireView().findViewById<TextView>(R.id.tvAdvice)?.text = mSpot?.advice?.fr
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tvAdvice)?.text = mSpot?.advice?.en
                }
            }
        } else {
            // Without advice the whole advice block is hidden instead of showing an empty text.
            requireView().findViewById<ConstraintLayout>(R.id.lyAdvice)?.visibility = View.GONE
        }
    }

    private fun addLevel() {
        // Sets the level label and its colour: green for "all" and "beginner", blue for
        // "intermediate", red for "expert". A null or unrecognised level leaves tvValueLevel as
        // the layout defines it.
        when (mSpot?.level) {
            "all" -> {
                requireView().findViewById<TextView>(R.id.tvValueLevel)?.text = getString(R.string.general_all)
                // The colour is applied only while a context exists; the label text above is set
                // either way.
                context?.let {
                    requireView().findViewById<TextView>(R.id.tvValueLevel)?.setTextColor(
                        ContextCompat.getColor(it, R.color.material_color_green_800))
                }
            }
            "beginner" -> {
                requireView().findViewById<TextView>(R.id.tvValueLevel)?.text = getString(R.string.general_beginner)
                context?.let {
                    requireView().findViewById<TextView>(R.id.tvValueLevel)?.setTextColor(
                        ContextCompat.getColor(it, R.color.material_color_green_800))
                }
            }
            "intermediate" -> {
                requireView().findViewById<TextView>(R.id.tvValueLevel)?.text = getString(R.string.general_intermediate)
                context?.let {
                    requireView().findViewById<TextView>(R.id.tvValueLevel)?.setTextColor(
                        ContextCompat.getColor(it, R.color.material_color_blue_800))
                }
            }
            "expert" -> {
                requireView().findViewById<TextView>(R.id.tvValueLevel)?.text = getString(R.string.general_expert)
                context?.let {
                    requireView().findViewById<TextView>(R.id.tvValueLevel)?.setTextColor(
                        ContextCompat.getColor(it, R.color.material_color_red_800))
                }
            }
            // Misspelled variant of "intermediate"
            "intemediate" -> {
                // Gives the same label and blue colour as the correctly spelled "intermediate"
                // branch.
                requireView().findViewById<TextView>(R.id.tvValueLevel)?.text = getString(R.string.general_intermediate)
                context?.let {
                    requireView().findViewById<TextView>(R.id.tvValueLevel)?.setTextColor(
                        ContextCompat.getColor(it, R.color.material_color_blue_800))
                }
            }
        }
    }

}

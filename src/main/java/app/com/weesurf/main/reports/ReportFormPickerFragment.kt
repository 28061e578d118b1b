/*
 * Shows one step of a report form, either a grid of icon choices, a compass of direction images or
 * a free-text comment box, chosen by a form type and a report type. newInstance stores both types
 * in the arguments, onViewCreated reads them back and hands off to the surf or the wind setup
 * method. That method sets the title and which views are shown, fills a FastItemAdapter and
 * attaches it to the RecyclerView with a GridLayoutManager. A pick is reported to the hosting
 * CreateReportActivity through showInfoPicked(type, position), followed 500 ms later by nextPage.
 * The comment text is sent on RxBus as an EditCommentEvent when submit is tapped.
 */
package app.com.weesurf.main.reports

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import app.com.weesurf.R
import app.com.weesurf.base.BaseFragment
import app.com.weesurf.ut.RxBus
import app.com.weesurf.ut.ext.elasticBounceIn
import app.com.weesurf.ut.ext.gone
import app.com.weesurf.ut.ext.invisible
import app.com.weesurf.ut.ext.visible

import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.OnClickListener

class ReportFormPickerFragment : BaseFragment() {

    /**
     * The form step shown here. It selects the branch in both setup methods and is passed back to
     * the activity with every pick from the list grid.
     */
    var mType: ReportFormType = ReportFormType.Rating

    /**
     * Set only through newInstance, and again from its arguments when the system recreates the
     * fragment. A fragment built any other way keeps Rating and WIND_REPORT, and so takes the wind
     * branch in onViewCreated.
     */
    private var mTypeReport: CreateReportActivity.ReportType = CreateReportActivity.ReportType.WIND_REPORT

    /* LIFE CYCLE  */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The result of super is discarded. The layout is inflated with attachToRoot false because
        // the fragment manager adds the returned view to the container itself.
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_report_form_picker,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Whenever arguments exist, they override both fields. Both keys must be present, since a
        // missing key gives null and the non-null casts would throw.
        arguments?.let {
            mType = it.getSerializable("type") as ReportFormType
            mTypeReport = it.getSerializable("reportType") as CreateReportActivity.ReportType
        }

        // init adapter
        if (mTypeReport == CreateReportActivity.ReportType.SURF_REPORT) {
            // Only SURF_REPORT takes the surf setup. Every other report type falls to the wind
            // setup.
            setAdapterForSurfReport()
        } else {
            setAdapterForWindReport()
        }


        // init comment edit text, if need
        requireView().findViewById<EditText>(R.id.etCommentReport)?.imeOptions = EditorInfo.IME_ACTION_DONE
        // setRawInputType changes only what the keyboard is told, so the keyboard sees a plain
        // text field that can offer the Done action set above. The view's other input settings
        // from the layout are left as they are.
        requireView().findViewById<EditText>(R.id.etCommentReport)?.setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<EditText>(R.id.etCommentReport)?.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Done hides the keyboard and returns true to consume the action. Any other action
                // returns false, so the EditText's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(view.windowToken, 0)
                    return true
                }
                return false
            }
        })


        // submit comment
        requireView().findViewById<Button>(R.id.btnReportSubmit)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends the whole current text, which may be empty, on the bus. Delivery depends
                // on whoever subscribes to EditCommentEvent, and this fragment does not change
                // page itself.
                RxBus.publish(CreateReportActivity.EditCommentEvent(requireView().findViewById<EditText>(R.id.etCommentReport).text?.toString()))
            }
        })

    }

    /* PUBLIC */

    companion object {

        /**
         * Both fields are assigned before the fragment is attached, so onViewCreated sees the
         * requested types; the arguments keep them for a fragment the system recreates.
         */
        fun newInstance(type: ReportFormType,
                        reportType: CreateReportActivity.ReportType) = ReportFormPickerFragment().apply {
            this.mType = type
            this.mTypeReport = reportType
            // These keys must match the ones read in onViewCreated, or a recreated fragment loses
            // its types.
            arguments = Bundle().apply {
                putSerializable("type", type)
                putSerializable("reportType", reportType)
            }
        }
    }

    /* INTERNAL */

    private fun setAdapterForWindReport() {

        // init adapter items
        var itemAdapter = FastItemAdapter<ReportFormPickerItemAdapter>()
        // lm stays null for the steps that show no list: wind direction, comment and any type
        // without a branch. A null lm skips attaching the adapter further down.
        var lm: GridLayoutManager? = null
        // SwellHeight and WindDirectionSurf have no branch here, so they reach else and leave the
        // layout as inflated.
        when (mType) {
            ReportFormType.Rating -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_rating)
                // The span count equals the number of items added below, so the four faces sit in
                // one row. The position the click listener reports is the index in the order they
                // are added, 0 to 3.
                lm = GridLayoutManager(this.context, 4, RecyclerView.VERTICAL, false)
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_happy, ""))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_face_wink, ""))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_indifferent, ""))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_dead, ""))
            }
            ReportFormType.Attendance -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_affluence)
                // Five spans for five ranges keeps one row. For example, tapping "20-30" reports
                // position 2.
                lm = GridLayoutManager(this.context, 5, RecyclerView.VERTICAL, false)
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_10, "<10"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_10_20, "10-20"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_20_30, "20-30"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_30_50, "30-50"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_50, ">50"))
            }
            ReportFormType.WindSpeed -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_windSpeed)
                lm = GridLayoutManager(this.context, 5, RecyclerView.VERTICAL, false)
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_10, "<10"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_10_15, "10-15"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_15_20, "15-20"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_20_30, "20-30"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_30, ">30"))
            }
            ReportFormType.WindDirectionWind -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_windDirection)
                // The list is hidden with gone and the included compass is shown instead. Its
                // images get their listeners from windDirectionListeners.
                requireView().findViewById<RecyclerView>(R.id.rvChoiceReportInfo).gone()
                requireView().findViewById<View>(R.id.include_wind_direction_picker)?.visible()
            }
            // The comment step hides the compass and shows the submit button with the bounce
            // extension at 200. Title and list are made invisible rather than gone, so they keep
            // their layout space while the EditText is shown.
            ReportFormType.Comment -> {
                requireView().findViewById<View>(R.id.include_wind_direction_picker)?.gone()
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.apply {
                    visible()
                    elasticBounceIn(200)
                }
                requireView().findViewById<TextView>(R.id.tvTitle)?.invisible()
                requireView().findViewById<RecyclerView>(R.id.rvChoiceReportInfo)?.invisible()
                requireView().findViewById<EditText>(R.id.etCommentReport)?.visible()
            }
            else -> {
                // do nothing
            }
        }

        // init recycler view
        if (lm != null) {
            // The view is found twice, but both lookups return the same RecyclerView, which gets
            // the layout manager first and then the adapter.
            requireView().findViewById<RecyclerView>(R.id.rvChoiceReportInfo)?.layoutManager = lm
            requireView().findViewById<RecyclerView>(R.id.rvChoiceReportInfo)?.adapter = itemAdapter
        }


        // init click listener & action
        var previeousItem: ReportFormPickerItemAdapter? = null
        // previeousItem is a local captured by this listener, so only items picked through this
        // listener are tracked. Tapping an item that is already selected skips the report, but the
        // delayed page change below is still posted.
        itemAdapter.withOnClickListener(object : OnClickListener<ReportFormPickerItemAdapter> {
                    override fun onClick(
                            v: View?,
                            adapter: IAdapter<ReportFormPickerItemAdapter>,
                            item: ReportFormPickerItemAdapter,
                            position: Int
                    ): Boolean {
                        // Set choice info
                        if (!item.mIsSelected) {
                            // The old item is cleared before the new one is set, so at most one
                            // item picked here is marked selected at a time.
                            previeousItem?.setAsNotSelected()
                            previeousItem = item
                            // The activity gets mType and the grid position. If the host is not a
                            // CreateReportActivity, the safe cast gives null and only the
                            // selection changes.
                            item.setAsSelected()
                            // set title + select
                            (activity as? CreateReportActivity)?.showInfoPicked(mType, position)
                        }
                        // go next page after a short delay
                        Handler().postDelayed({
                            (activity as? CreateReportActivity)?.nextPage()
                        }, 500)
                        // Returning true marks the click as handled. The delayed runnable reads
                        // activity only when it runs 500 ms later, so if the fragment has been
                        // detached by then, no page change happens.
                        return true
                    }
                })

        // Installed for every wind step, even when the compass is hidden. Each image is looked up
        // with ?., so a missing image simply gets no listener.
        windDirectionListeners()
    }

    /**
     * Follows the same pattern as the wind setup, but swell height and wind direction here are
     * list steps, so no compass listeners are installed. The comment branch does not touch the
     * compass view.
     */
    private fun setAdapterForSurfReport() {

        // init adapter items
        var itemAdapter = FastItemAdapter<ReportFormPickerItemAdapter>()
        var lm: GridLayoutManager? = null
        when (mType) {
            ReportFormType.Rating -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_rating)
                lm = GridLayoutManager(this.context, 4, RecyclerView.VERTICAL, false)
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_happy, ""))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_face_wink, ""))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_indifferent, ""))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_dead, ""))
            }
            ReportFormType.Attendance -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_affluence)
                lm = GridLayoutManager(this.context, 5, RecyclerView.VERTICAL, false)
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_10, "<10"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_10_20, "10-20"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_20_30, "20-30"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_30_50, "30-50"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_affluence_50, ">50"))
            }
            // Swell heights are shown as five ranges in five spans. For example, "1-1.5" reports
            // position 2.
            ReportFormType.SwellHeight -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_swellHeight)
                lm = GridLayoutManager(this.context, 5, RecyclerView.VERTICAL, false)
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wave_size_05, "<0.5"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wave_size_05_1, "0.5-1"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wave_size_1_15, "1-1.5"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wave_size_15_25, "1.5-2.5"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wave_size_25, ">2.5"))
            }
            ReportFormType.WindSpeed -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_windSpeed)
                lm = GridLayoutManager(this.context, 5, RecyclerView.VERTICAL, false)
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_10, "<10"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_10_15, "10-15"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_15_20, "15-20"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_20_30, "20-30"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_wind_30, ">30"))
            }
            // Direction for a surf report is three shore choices in three spans, reported as
            // positions 0 to 2 with mType WindDirectionSurf.
            ReportFormType.WindDirectionSurf -> {
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.gone()
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.reports_new_windDirection)
                lm = GridLayoutManager(this.context, 3, RecyclerView.VERTICAL, false)
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_on_shore, "On-Shore"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_side_shore, "Side-Shore"))
                itemAdapter.add(ReportFormPickerItemAdapter(R.drawable.ic_off_shore, "Off-Shore"))
            }
            // Unlike the wind comment step, this branch does not hide the compass include, so the
            // compass keeps the visibility it has in the layout.
            ReportFormType.Comment -> {
                requireView().findViewById<TextView>(R.id.tvTitle)?.invisible()
                requireView().findViewById<RecyclerView>(R.id.rvChoiceReportInfo)?.invisible()
                requireView().findViewById<EditText>(R.id.etCommentReport)?.visible()
                requireView().findViewById<Button>(R.id.btnReportSubmit)?.apply {
                    visible()
                    elasticBounceIn(200)
                }
            }
            else -> {
                // do nothing
            }
        }

        // init recycler view
        if (lm != null) {
            requireView().findViewById<RecyclerView>(R.id.rvChoiceReportInfo)?.layoutManager = lm
            requireView().findViewById<RecyclerView>(R.id.rvChoiceReportInfo)?.adapter = itemAdapter
        }


        // init click listener & action
        var previeousItem: ReportFormPickerItemAdapter? = null
        // Works like the wind listener: one tracked selection, a report only on a new pick, and a
        // page change posted after every tap.
        itemAdapter.withOnClickListener(object : OnClickListener<ReportFormPickerItemAdapter> {
            override fun onClick(
                    v: View?,
                    adapter: IAdapter<ReportFormPickerItemAdapter>,
                    item: ReportFormPickerItemAdapter,
                    position: Int
            ): Boolean {
                // Set choice info
                if (!item.mIsSelected) {
                    previeousItem?.setAsNotSelected()
                    previeousItem = item
                    item.setAsSelected()
                    // set title + select
                    (activity as? CreateReportActivity)?.showInfoPicked(mType, position)
                }
                // go next page after a short delay
                nextPageDelayed()
                return true
            }
        })
    }

    /**
     * Each of the eight compass images reports a fixed index from 0 to 7, in the order the
     * listeners are set here. No selection state is kept, so every tap reports and posts a page
     * change.
     */
    private fun windDirectionListeners() {
        // The type is fixed instead of using mType, so a compass tap is always reported as
        // WindDirectionWind, whichever wind step installed the listeners.
        val _mType = ReportFormType.WindDirectionWind
        requireView().findViewById<ImageView>(R.id.ivN)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CreateReportActivity)?.showInfoPicked(_mType, 0)
                // go next page after a short delay
                nextPageDelayed()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivNO)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CreateReportActivity)?.showInfoPicked(_mType, 1)
                // go next page after a short delay
                nextPageDelayed()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivNE)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CreateReportActivity)?.showInfoPicked(_mType, 2)
                // go next page after a short delay
                nextPageDelayed()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivS)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CreateReportActivity)?.showInfoPicked(_mType, 3)
                // go next page after a short delay
                nextPageDelayed()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivSE)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CreateReportActivity)?.showInfoPicked(_mType, 4)
                // go next page after a short delay
                nextPageDelayed()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivSO)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CreateReportActivity)?.showInfoPicked(_mType, 5)
                // go next page after a short delay
                nextPageDelayed()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivE)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CreateReportActivity)?.showInfoPicked(_mType, 6)
                // go next page after a short delay
                nextPageDelayed()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivO)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CreateReportActivity)?.showInfoPicked(_mType, 7)
                // go next page after a short delay
                nextPageDelayed()
            }
        })
    }

    /**
     * Handler() binds to the calling thread's looper. The callers here are click listeners, so it
     * runs on the main thread. The activity is looked up when the runnable runs, not when it is
     * posted.
     */
    private fun nextPageDelayed() {
        Handler().postDelayed({
            (activity as? CreateReportActivity)?.nextPage()
        }, 500)
    }
}

/*
 * Shows a bottom sheet with a calendar where the user picks a day and posts the recipe to their
 * calendar. setupDialog inflates the layout, preselects today and wires the submit button, which
 * sends the user ID from Prefs, recipeId and selectedDate as plain-text multipart parts to the
 * addRecipetoCalendar endpoint. onDateSelected keeps selectedDate in step with the widget, so
 * submit sends the latest pick. While the request runs, a progress view replaces the form; success
 * shows a confirmation with the date in Arabic long form, and an error restores the form with a
 * toast.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.Result
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.utils.Methods
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.ContentBody
import org.apache.http.entity.mime.content.StringBody

/**
 * Implements OnDateSelectedListener itself, so the calendar reports each pick straight into
 * selectedDate; recipeId falls back to an empty string when none is passed.
 */
class AddToCalendarBottomSheet(private val recipeId: String = ""):BottomSheetDialogFragment() ,OnDateSelectedListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Methods.closeIfRecreated(this, savedInstanceState)
    }

    /**
     * Holds the yyyy-MM-dd string sent as "date": the preselected today, then the date picked in
     * the widget.
     */
    var selectedDate = ""
    /**
     * The content view is built here by hand, and every step below looks views up in this inflated
     * layout, so the layout needs all seven IDs.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        val view = View.inflate(activity, R.layout.bottom_sheet_add_calendar, null)
        dialog.setContentView(view)

        val tvSubmit = view.findViewById<TextView>(R.id.tv_submit)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvAddedDate = view.findViewById<TextView>(R.id.tv_added_date)
        val viewProgress = view.findViewById<View>(R.id.view_progress)
        val containerMain = view.findViewById<View>(R.id.container_main)
        val containerAddedSuccessfully = view.findViewById<View>(R.id.container_added_successfully)
        val calendarView = view.findViewById<MaterialCalendarView>(R.id.calendarView)

        tvSubmit.setOnClickListener {
            // INVISIBLE rather than GONE keeps the form's space, so the sheet height does not
            // change while the progress view shows.
            containerMain.visibility = View.INVISIBLE
            viewProgress.visibility=View.VISIBLE
            // The date part takes whatever selectedDate holds at the moment of the click, in
            // yyyy-MM-dd form.
            val params = HashMap<String, ContentBody>()
            params["userID"] = StringBody(Prefs.getInstance(context).userID, ContentType.TEXT_PLAIN)
            params["recipeID"] = StringBody(recipeId, ContentType.TEXT_PLAIN)
            params["date"] = StringBody(selectedDate, ContentType.TEXT_PLAIN)

            // The URL is base_url_post with the endpoint name appended; the response is parsed as
            // Result, and one of the overrides below handles the outcome.
            object : RestClient<Result>(context,context!!.getString(R.string.base_url_post)+"addRecipetoCalendar",Result::class.java,params){
                // Restores the form so the user can try again once connected.
                override fun internetError() {
                    viewProgress.visibility=View.GONE
                    containerMain.visibility = View.VISIBLE
                    Toast.makeText(context,
                        context!!.getString(R.string.internet_connection),
                        Toast.LENGTH_SHORT).show()
                }

                // The form stays invisible here, so after success only the confirmation container
                // is visible.
                override fun onSuccess(response: Any) {
                    viewProgress.visibility=View.GONE
                    containerAddedSuccessfully.visibility=View.VISIBLE
                    // The confirmation formats the widget's current selection, not selectedDate,
                    // so it uses the Arabic long form instead of the sent format.
                    tvAddedDate.text=getString(R.string.recipe_added_to_calendar_date,getFormattedDatesString(calendarView))
                }

                override fun onAuthentication(message: String) {

                }

                // Restores the form as internetError does, but shows the server's message instead
                // of a fixed string.
                override fun onError(message: String?) {
                    viewProgress.visibility = View.GONE
                    containerMain.visibility = View.VISIBLE
                    Toast.makeText(context,
                        message,
                        Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Today is preselected before the listener is attached, so this selection does not pass
        // through onDateSelected and is read here.
        calendarView.setDateSelected(Calendar.getInstance(),true)
        selectedDate = getSelectedDatesString(calendarView)
        calendarView.setOnDateChangedListener(this)
        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Reads the widget's selection rather than the date argument, and does so whether the event is
     * a selection or a deselection.
     */
    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        selectedDate = getSelectedDatesString(widget)
    }

    private fun getSelectedDatesString(widget: MaterialCalendarView): String {
        // With no selection, the literal "No Selection" is returned instead of a date.
        val date = widget.selectedDate ?: return "No Selection"
        // The English locale keeps the month and digits in ASCII whatever the device language is.
        return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date.date)
    }

    /**
     * Return a friendly string for the selected date
     */
    fun getFormattedDatesString(widget: MaterialCalendarView): String {
        val date = widget.selectedDate ?: return "No Selection"
        // The Arabic locale gives day, full Arabic month name and four-digit year; with no
        // selection it returns the same "No Selection" text.
        return SimpleDateFormat("dd MMMM yyyy", Locale("ar")).format(date.date)
    }
}

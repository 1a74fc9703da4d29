/*
 * Shows the user's scheduled recipes on a month calendar and lists the recipes of the selected
 * day. onCreate selects today and calls fetchCalendars, which loads the schedule from the server,
 * replaces the whole CalendarModel table in Realm with the response, marks those days on the
 * calendar and queries Realm for the selected date to fill the list. onDateSelected answers a day
 * in the already-loaded month from Realm alone and fetches again only when the month or year
 * changes. Removing one recipe, one day or everything posts a remove request and then calls
 * fetchCalendars; a RESULT_OK from another screen also triggers fetchCalendars. The "yyyy-MM-dd"
 * string from getSelectedDatesString is both the request's date parameter and the value matched
 * against calendarDate in Realm.
 */
package com.garmelin.sayedaty.sections.scheduledRecipes

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.CalendarListAdapter
import com.garmelin.sayedaty.decorators.OneDayDecorator
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.CalendarModel
import com.garmelin.sayedaty.models.CalendarResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ScheduleActivity : BaseActivity(), OnDateSelectedListener, CalendarListAdapter.OnItemListener {

	lateinit var materialCalendarView: MaterialCalendarView
	private lateinit var calendarRecipeList: RecyclerView
	/**
	 * Holds either the server's list or a Realm query result, depending on which step last
	 * assigned it; it is reassigned on every fetch and selection.
	 */
	private var calendars: List<CalendarModel>? = null
	/**
	 * -1 means no month is known to be cached, so the next selection in onDateSelected fetches
	 * again; every fetch error resets it to -1.
	 */
	private var selectedMonth = -1
	private var selectedYear = -1
	lateinit var tv_suggested_recipes: TextView
	lateinit var iv_more: ImageView
	lateinit var view_progress: View
	lateinit var container_empty_recipes: View
	/**
	 * Key handed to showPopUp when deciding whether to show this screen's pop-up.
	 */
	private val screenID = "ASID_calendar"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.schedule_activity)
		configureToolbar("")
		realm = Realm.getDefaultInstance()
		adPopUp = findViewById(R.id.ad_pop_up)
		val cancelBtn = findViewById<ImageView>(R.id.cancel)
		tv_suggested_recipes = findViewById(R.id.tv_suggested_recipes)
		iv_more = findViewById(R.id.iv_more)
		container_empty_recipes = findViewById(R.id.container_empty_recipes)
		cancelBtn.setOnClickListener {
			adPopUp.visibility = View.GONE
		}
		view_progress = findViewById(R.id.view_progress)
		// The schedule flag is cleared only when it is set and showPopUp(screenID) returns true,
		// so it stays set for a later visit otherwise.
		if (Prefs.getInstance(applicationContext).schedule && showPopUp(screenID)) {
			Prefs.getInstance(applicationContext).schedule = false
		}
		materialCalendarView = findViewById(R.id.calendarView)
		// Weeks start on Sunday and a whole month is shown, which matches the month-sized caching
		// that onDateSelected relies on.
		materialCalendarView.state().edit()
			.setFirstDayOfWeek(Calendar.SUNDAY)
			.setCalendarDisplayMode(CalendarMode.MONTHS)
			.commit()
		calendarRecipeList = findViewById(R.id.calendar_recipe_list)
		val llm = LinearLayoutManager(applicationContext)
		calendarRecipeList.layoutManager = llm
		materialCalendarView.setOnDateChangedListener(this)
		tv_suggested_recipes.setOnClickListener {
			// Passes the date twice: the machine "yyyy-MM-dd" form and an Arabic display form.
			// onActivityResult checks only RESULT_OK, not request code 10.
			val intent = Intent(application, SuggestRecipesActivity::class.java)
			intent.putExtra("extra_date", getSelectedDatesString(materialCalendarView))
			intent.putExtra("extra_formatted_date", getFormattedDatesString(materialCalendarView))
			startActivityForResult(intent, 10)
		}

		// Today is selected before the first fetch so getSelectedDatesString returns a real date
		// instead of "No Selection".
		materialCalendarView.setDateSelected(Calendar.getInstance(), true)
		val selectedDate = getSelectedDatesString(materialCalendarView)
		fetchCalendars(selectedDate)

		// The !! holds because a day was just selected above; these values let a later tap in the
		// same month skip the network.
		selectedMonth = materialCalendarView.selectedDate!!.month
		selectedYear = materialCalendarView.selectedDate!!.year

		iv_more.setOnClickListener {
			// The bottom sheet routes its two choices to the clear methods below; the sheet is
			// shown with an empty tag.
			ScheduledBottomSheet(object : ScheduledBottomSheet.ScheduledSheetListener {
				override fun onClearAllClicked() {
					clearAllRecipes()
				}

				override fun onClearDayClicked() {
					clearSelectedDayRecipes()
				}

			}).show(this@ScheduleActivity.supportFragmentManager, "")
		}
	}

	/**
	 * Posts a remove request with the user ID and the selected date, then refetches on success.
	 */
	internal fun clearSelectedDayRecipes() {
		val selectedDate = getSelectedDatesString(materialCalendarView)
		val restClient =
			object :
				RestClient<CalendarResult>(applicationContext, getString(R.string.base_url_post),
					"removeRecipeFromCalendar?userID=" + Prefs.getInstance(applicationContext).userID + "&date=" + selectedDate,
					CalendarResult::class.java) {
				override fun internetError() {
					handleError(getString(R.string.internet_connection))
				}

				override fun onSuccess(response: Any) {
					hideProgress()
					// The date is read again at success time, so a day picked while the request
					// was pending is the one refetched.
					val selectedDate = getSelectedDatesString(materialCalendarView)
					fetchCalendars(selectedDate)
				}

				override fun onError(message: String) {
					handleError(message)
				}

				override fun onAuthentication(message: String) {

				}
			}
	}

	/**
	 * Same remove request but without a date parameter; the date captured before the request is
	 * the one refetched, even if the selection changed meanwhile.
	 */
	internal fun clearAllRecipes() {
		val selectedDate = getSelectedDatesString(materialCalendarView)
		val restClient =
			object :
				RestClient<CalendarResult>(applicationContext, getString(R.string.base_url_post),
					"removeRecipeFromCalendar?userID=" + Prefs.getInstance(applicationContext).userID,
					CalendarResult::class.java) {
				override fun internetError() {
					handleError(getString(R.string.internet_connection))
				}

				override fun onSuccess(response: Any) {
					hideProgress()
					fetchCalendars(selectedDate)
				}

				override fun onError(message: String) {
					handleError(message)
				}

				override fun onAuthentication(message: String) {

				}
			}
	}

	/**
	 * Three cases: no cached month (-1) fetches, same month and year reads Realm only, a different
	 * month fetches that month's entries with the new date.
	 */
	override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
		val selectedDate = getSelectedDatesString(widget)

		if (selectedMonth == -1) {
			selectedMonth = date.month
			selectedYear = date.year
			showProgress()
			fetchCalendars(selectedDate)
		} else {
			if (selectedMonth == date.month && selectedYear == date.year) {
				// The cache holds the last fetched response, so a same-month day is answered by an
				// exact calendarDate string match without a request.
				calendars = realm.where(CalendarModel::class.java).equalTo("calendarDate", selectedDate).findAll()
				if (calendars != null && calendars!!.size > 0) {
					calendarRecipeList.adapter = CalendarListAdapter(applicationContext, calendars, this)
					container_empty_recipes.visibility = View.GONE
				} else {
					// An empty adapter is set rather than leaving the old one, so the previous
					// day's recipes disappear.
					calendarRecipeList.adapter = CalendarListAdapter(applicationContext, ArrayList(), this)
					container_empty_recipes.visibility = View.VISIBLE
				}
			} else {
				selectedMonth = date.month
				selectedYear = date.year
				showProgress()
				val restClient =
					object :
						RestClient<CalendarResult>(applicationContext, getString(R.string.base_url),
							"getRecipeCalendar?userID=" + Prefs.getInstance(applicationContext).userID + "&date=" + selectedDate,
							CalendarResult::class.java) {
						override fun internetError() {
							// Reset so the next selection fetches again instead of trusting a
							// cache that was never refreshed for this month.
							selectedMonth = -1
							handleError(getString(R.string.internet_connection))
						}

						override fun onSuccess(response: Any) {
							hideProgress()
							val calendarResult = response as CalendarResult
							calendars = calendarResult.data
							if (calendars != null && calendars!!.size > 0) {
								calendarRecipeList.adapter = CalendarListAdapter(applicationContext, calendars, this@ScheduleActivity)

								// Delete and copy run in one transaction, so Realm holds only this
								// response; entries from earlier months are gone afterwards.
								realm.beginTransaction()
								realm.delete(CalendarModel::class.java)
								realm.copyToRealm(calendars)
								realm.commitTransaction()
								// mark the days of this month that have scheduled recipes
								materialCalendarView.removeDecorators()
								// Each calendarDate is parsed with the pattern "yyyy-MM-dd"; a
								// value in another shape makes parse throw. Unlike fetchCalendars,
								// an empty or null response in this branch leaves the old marks
								// and cache in place.
								materialCalendarView.addDecorators(OneDayDecorator(ContextCompat.getColor(baseContext, R.color.colorPrimary),
									calendars!!.map { CalendarDay.from(SimpleDateFormat("yyyy-MM-dd").parse(it.calendarDate)) }))
								// Narrows the whole response to the selected day; the response may
								// cover many days of the month.
								calendars = realm.where(CalendarModel::class.java).equalTo("calendarDate", selectedDate).findAll()
								if (calendars != null && calendars!!.size > 0) {
									calendarRecipeList.adapter = CalendarListAdapter(applicationContext, calendars, this@ScheduleActivity)
									container_empty_recipes.visibility = View.GONE
								} else {
									calendarRecipeList.adapter = CalendarListAdapter(applicationContext, ArrayList(), this@ScheduleActivity)
									container_empty_recipes.visibility = View.VISIBLE
								}
							} else {
								calendarRecipeList.adapter = CalendarListAdapter(applicationContext, ArrayList(), this@ScheduleActivity)
								container_empty_recipes.visibility = View.VISIBLE
							}
						}

						override fun onError(message: String) {
							selectedMonth = -1
							handleError(message)
						}

						override fun onAuthentication(message: String) {
						}
					}
			}
		}
	}

	/**
	 * Shows progress, requests the schedule for the user and date, and on success rebuilds cache,
	 * marks and list; on failure it resets selectedMonth so the next tap refetches.
	 */
	internal fun fetchCalendars(selectedDate: String) {
		showProgress()
		val restClient =
			object :
				RestClient<CalendarResult>(applicationContext, getString(R.string.base_url),
					"getRecipeCalendar?userID=" + Prefs.getInstance(applicationContext).userID + "&date=" + selectedDate,
					CalendarResult::class.java) {
				override fun internetError() {
					selectedMonth = -1
					handleError(getString(R.string.internet_connection))
				}

				override fun onSuccess(response: Any) {
					hideProgress()
					val calendarResult = response as CalendarResult
					calendars = calendarResult.data
					// The marks of the last fetch go; a non-empty response replaces the cache and
					// marks its dates. An empty list clears the cache. A null list leaves the cache
					// untouched.
					materialCalendarView.removeDecorators()
					if (calendars != null && calendars!!.size > 0) {
						realm.beginTransaction()
						realm.delete(CalendarModel::class.java)
						realm.copyToRealm(calendars)
						realm.commitTransaction()
						// Each cached entry yields one CalendarDay, so a day with several recipes
						// is added more than once to the decorator's list.
						val dates = ArrayList<CalendarDay>()
						var date: CalendarDay
						calendars?.forEach {
							date = CalendarDay.from(SimpleDateFormat("yyyy-MM-dd").parse(it.calendarDate))
							dates.add(date)
						}
						// mark the days that have scheduled recipes
						val highlight = OneDayDecorator(
							ContextCompat.getColor(
								this@ScheduleActivity.baseContext,
								R.color.colorPrimary
							), dates
						)
						materialCalendarView.addDecorators(highlight)
						// Requeries Realm rather than filtering the list in memory, so the adapter
						// gets managed results for the exact selected date.
						calendars = realm.where(CalendarModel::class.java).equalTo("calendarDate", selectedDate).findAll()
						if (calendars.isNullOrEmpty()) {
							calendarRecipeList.adapter = CalendarListAdapter(applicationContext, ArrayList(), this@ScheduleActivity)
							container_empty_recipes.visibility = View.VISIBLE
						} else {
							calendarRecipeList.adapter = CalendarListAdapter(applicationContext, calendars, this@ScheduleActivity)
							container_empty_recipes.visibility = View.GONE
						}
					} else {
						calendarRecipeList.adapter = CalendarListAdapter(applicationContext, ArrayList(), this@ScheduleActivity)
						if (calendars != null) {
							realm.beginTransaction()
							realm.delete(CalendarModel::class.java)
							realm.commitTransaction()
							calendars = ArrayList()
						}
						container_empty_recipes.visibility = View.VISIBLE
					}
				}

				override fun onError(message: String) {
					selectedMonth = -1
					handleError(message)
				}

				override fun onAuthentication(message: String) {

				}
			}
	}

	/**
	 * Progress is a plain overlay view; each network path shows it before or during a request and
	 * hideProgress runs on success.
	 */
	override fun showProgress() {
		view_progress.visibility = View.VISIBLE
	}

	override fun hideProgress() {
		view_progress.visibility = View.GONE
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Any request code returning RESULT_OK refetches; the empty view is hidden first and
		// fetchCalendars sets it again from the result.
		if (resultCode == Activity.RESULT_OK) {
			val selectedDate = getSelectedDatesString(materialCalendarView)
			container_empty_recipes.visibility = View.GONE
			fetchCalendars(selectedDate)
		}
	}

	override fun onItemClicked(calendarModel: CalendarModel?) {
		val intent = Intent(applicationContext, RecipeDetailsActivity::class.java)
		// A null model puts a null recipeID extra into the intent.
		intent.putExtra("recipeID", calendarModel?.recipeID)
		startActivity(intent)
	}

	/**
	 * Asks for confirmation; "yes" removes by user ID and recipeID without a date, then refetches
	 * the selected day.
	 */
	override fun onDeleteClicked(calendarModel: CalendarModel?) {
		val builder = AlertDialog.Builder(this)
		builder.setTitle(getString(R.string.delete_recipe_are_you_sure))
		// Add the buttons
		builder.setPositiveButton(R.string.yes) { dialog, id ->
			val selectedDate = getSelectedDatesString(materialCalendarView)
			showProgress()
			val restClient =
				object :
					RestClient<CalendarResult>(applicationContext, getString(R.string.base_url_post),
						"removeRecipeFromCalendar?userID=" + Prefs.getInstance(applicationContext).userID
								+ "&recipeID=" + calendarModel?.recipeID, CalendarResult::class.java) {
					override fun internetError() {
						handleError(getString(R.string.internet_connection))
					}

					override fun onSuccess(response: Any) {
						hideProgress()
						fetchCalendars(selectedDate)
					}

					override fun onError(message: String) {
						handleError(message)
					}

					override fun onAuthentication(message: String) {

					}
				}
		}
		builder.setNegativeButton(R.string.no) { dialog, id ->
			// User cancelled the dialog
		}
		// Create the AlertDialog

		val dialog = builder.create()
		// The dialog's layout is forced right-to-left once it is visible; any exception is printed
		// and the dialog stays shown.
		dialog.setOnShowListener {
			try {
				val decorView = dialog.window?.decorView
				decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		dialog.show()
	}

	private fun getSelectedDatesString(widget: MaterialCalendarView): String {
		// Locale.ENGLISH keeps Western digits, so the string matches calendarDate values stored in
		// Realm. With no selection the literal "No Selection" is returned and would be sent as the
		// date.
		val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
		val calendarDay = widget.selectedDate ?: return "No Selection"
		return dateFormat.format(calendarDay.date)
	}

	private fun getFormattedDatesString(widget: MaterialCalendarView): String {
		// Arabic month names are for display only and are never used as a query or cache key.
		val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale("ar"))
		val calendarDay = widget.selectedDate ?: return "No Selection"
		return dateFormat.format(calendarDay.date)
	}

}

/*
 * Shows a recipe's steps one at a time, from a list of steps and ingredient groups that arrive as
 * JSON intent extras and are decoded with Gson in onCreate. The shared index picks the shown step:
 * the next button and a rightward swipe move it forward, and a leftward swipe moves it back. After
 * each change, bindStepData redraws the image, number, text and progress. The ingredient button
 * opens IngredientsBottomSheet with the decoded groups.
 */
package com.garmelin.sayedaty.sections.recipeDetails.stepByStep

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.Step
import com.garmelin.sayedaty.sections.recipeDetails.IngredientListingItem
import com.garmelin.sayedaty.utils.ImageLoader
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.math.abs

class StepByStepActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_STEPS = "extra_steps"
        const val EXTRA_INGREDIENTS = "extra_ingredients"
    }

    /**
     * Horizontal distance in pixels that a touch must cover between down and up to count as a
     * swipe.
     */
    val MIN_DISTANCE = 150

    /**
     * x1 is stored on touch down and x2 on touch up; onTouchEvent compares them.
     */
    private var x1 = 0f
    private var x2 = 0f

    lateinit var iv_close: ImageView
    lateinit var iv_image: ImageView

    lateinit var tv_text: TextView
    lateinit var tv_title: TextView
    lateinit var tv_index: TextView
    lateinit var tv_ingredient: TextView
    lateinit var tv_next: TextView

    lateinit var view_progress: ProgressBar

    lateinit var steps: List<Step>
    lateinit var ingredientGroups: ArrayList<IngredientListingItem>

    lateinit var imageLoader: ImageLoader

    /**
     * Position of the shown step; the handlers keep it between 0 and steps.size - 1.
     */
    var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_by_step)

        tv_next = findViewById(R.id.tv_next)
        tv_ingredient = findViewById(R.id.tv_ingredient)
        tv_index = findViewById(R.id.tv_index)
        tv_text = findViewById(R.id.tv_text)
        tv_title = findViewById(R.id.tv_title)
        iv_close = findViewById(R.id.iv_close)
        iv_image = findViewById(R.id.iv_image)
        view_progress = findViewById(R.id.view_progress)

        val stepJson = intent.getStringExtra(EXTRA_STEPS)
        val ingredientsJson = intent.getStringExtra(EXTRA_INGREDIENTS)

        val stepsType = object : TypeToken<List<Step>>() {}.type
        steps = Gson().fromJson(stepJson, stepsType)

        val ingredientsType = object : TypeToken<java.util.ArrayList<IngredientListingItem>>() {}.type
        ingredientGroups = Gson().fromJson(ingredientsJson, ingredientsType)

        imageLoader = ImageLoader(this)

        bindStepData()

        // With 3 steps, tapping at index 1 moves to index 2, which is the last, so the button is
        // hidden.
        tv_next.setOnClickListener {
            if(index < steps.size-1){
                index++
                if (index == steps.size - 1){
                    tv_next.visibility = View.GONE
                }
            }
            // Runs even when index did not change.
            bindStepData()
        }

        tv_ingredient.setOnClickListener {
            val ingredientsBottomSheet = IngredientsBottomSheet(ingredientGroups)
            ingredientsBottomSheet.show(supportFragmentManager, "")
        }

        iv_close.setOnClickListener {
            finish()
        }

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP.
        when (event!!.action) {
            0 -> {
                x1 = event.x
            }

            1 -> {
                x2 = event.x
                val deltaX: Float = x2 - x1
                // Example: down at x 100 and up at x 300 gives deltaX 200, which is above 150, so
                // a swipe moves to the next step because x2 > x1.
                if (abs(deltaX) > MIN_DISTANCE) {
                    if (x2 > x1) {
                        if (index < steps.size - 1) {
                            index++
                            if (index == steps.size - 1){
                                tv_next.visibility = View.GONE
                            }
                            bindStepData()
                        }
                    } else {
                        // Going back leaves the last step, so the next button is shown again.
                        if (index != 0) {
                            tv_next.visibility = View.VISIBLE

                            index--
                            bindStepData()
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private fun bindStepData() {
        // Guards against an empty step list, where steps[0] would throw.
        if(index < steps.size){
            val step = steps[index]
            imageLoader.loadImage(step.image, iv_image)

            tv_index.text = (index + 1).toString()
            tv_text.text = step.title
            // Shows "position/total", for example "2/5" at index 1.
            tv_title.text = String.format("%d/%d", index + 1, steps.size)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Progress is a percentage: index 0 of 4 steps gives 1 / 4 * 100 = 25. On API 24
                // and up, the change is animated.
                view_progress.setProgress(((index+1f) / steps.size * 100).toInt(), true)
            } else {
                view_progress.setProgress(((index+1f) / steps.size * 100).toInt())
            }
        }
    }
}

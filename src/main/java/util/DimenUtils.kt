/*
 * Converts dp to float pixels by the system density: 10 dp at density 2.0 gives 20.0.
 */
package util

import android.content.res.Resources

object DimenUtils {
    fun dpToPx(dp: Int) = dp * Resources.getSystem().displayMetrics.density
}

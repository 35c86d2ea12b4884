/*
 * Converts dp to pixels and measures a view's offset from the activity content root.
 */
package in.melradex.djbuva.view.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {

	public static int dpToPx(final float dp, final Resources resources) {
		// The result is truncated, so 1.5 dp at density 1.0 gives 1 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
	
	/**
	 * Adds up the tops of each view from this one up to the content view; a view at 10 inside
	 * content at 30 gives 40. The view must sit inside that content view.
	 */
	public static int getRelativeTop(View myView) {
	    if (myView.getId() == android.R.id.content)
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	/**
	 * Same walk, summing left edges instead.
	 */
	public static int getRelativeLeft(View myView) {
	   if (myView.getId() == android.R.id.content)
	      return myView.getLeft();
	   else
	      return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}
}

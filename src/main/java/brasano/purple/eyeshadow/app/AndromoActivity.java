package brasano.purple.eyeshadow.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every gallery screen: inflates the screen's layout and handles the action bar's Up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is in place before the subclass's onCreate goes on, so findViewById works
		// right after super.onCreate.
		setContentView();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	/**
	 * Subclasses call setContentView with their layout here. onCreate runs it before it reads the
	 * action bar.
	 */
	protected abstract void setContentView();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isParentReachable();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isToolbarEnabled();

	public abstract String[] getParentClassNamesArray();

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// A detail screen goes back to the screen that opened it; the others go to their parent.
			if (isDetailActivity()) {
				finish();
			} else {
				Intent intent = new Intent();
				// Only the first parent class name is used, so the array needs at least one entry,
				// or indexing it throws.
				intent.setClassName(this, getParentClassNamesArray()[0]);
				// With CLEAR_TOP, an existing instance of the parent is brought back and the
				// screens above it are finished, instead of a new copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tells whether a screen's parent can be reached: one of the classes it names exists.
	 */
	public static class ParentResolver {
		/**
		 * The style argument isn't read. This returns true at the first class name that loads, and
		 * false for an empty array.
		 */
		public boolean isReachable(Activity activity, String style) {
			// The activity must be an AndromoActivity, or the cast throws ClassCastException.
			for (String className : ((AndromoActivity) activity).getParentClassNamesArray()) {
				try {
					Class.forName(className);
					return true;
				} catch (ClassNotFoundException e) {
				}
			}
			return false;
		}
	}
}

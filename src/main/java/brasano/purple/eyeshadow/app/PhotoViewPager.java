package brasano.purple.eyeshadow.app;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager of photos; the viewers clear currentPageView when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
	/**
	 * Package-private so the viewers can set and clear it directly.
	 */
	View currentPageView;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

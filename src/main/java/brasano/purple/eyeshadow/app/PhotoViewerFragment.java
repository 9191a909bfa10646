package brasano.purple.eyeshadow.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a viewer: the photo filling the page, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ASSET_PATH = "assetPath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	private ImageCache imageCache;
	private View captionsView;

	/**
	 * imageCache is a plain field, not an argument, so a fragment the system recreates has it null
	 * and loads with no placeholder.
	 */
	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
		Bundle args = new Bundle();
		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);

		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer, container, false);

		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		String assetPath = args.getString(ASSET_PATH);
		// The grid's thumbnail, when already decoded, shows while the full photo loads.
		Glide.with(this)
				.load(Uri.parse("file:///android_asset/" + assetPath))
				.placeholder(imageCache == null ? null : imageCache.getBitmap(assetPath))
				.into(photo);
		// Registered with the activity, which builds the photo's context menu on a long press.
		getActivity().registerForContextMenu(photo);

		((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
		captionsView = view.findViewById(R.id.captions);
		// The arguments hold the latest visibility, so a page whose view is rebuilt starts in the
		// last state.
		captionsView.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that a later setCaptionVisible call never touches a view that is gone.
		captionsView = null;
	}

	/**
	 * Shows or hides the title and caption, fading them when animate is set.
	 */
	public void setCaptionVisible(boolean visible, boolean animate) {
		// Kept in the arguments, which are saved with the fragment, so a recreated page keeps it.
		getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
		// No view means the page has no view at the moment; the saved argument applies once it
		// gets one.
		if (captionsView == null) {
			return;
		}
		// Fades only when the visibility really changes, so repeating the same value doesn't
		// flash.
		if (animate && (captionsView.getVisibility() == View.VISIBLE) != visible) {
			Animation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			// The platform's short animation time, in milliseconds.
			fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			captionsView.startAnimation(fade);
		}
		captionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}

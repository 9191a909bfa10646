/*
 * Lists the galleries by title and opens the gallery screen for the row tapped. The rows are built
 * from TITLES, and a tap's position picks a class from GALLERIES, so entry i of each array must
 * describe the same gallery.
 */
package brasano.purple.eyeshadow.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the galleries and opens the one tapped.
 */
public class Dashboard extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * Must have at least as many entries as TITLES, or tapping a later row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Class<?>[] GALLERIES = { Gallery80781.class, Gallery80782.class,
			Gallery80783.class, Gallery80784.class, Gallery80785.class, Gallery80786.class };
	private static final int[] TITLES = { R.string.Gallery80781_activity_title,
			R.string.Gallery80782_activity_title, R.string.Gallery80783_activity_title,
			R.string.Gallery80784_activity_title, R.string.Gallery80785_activity_title,
			R.string.Gallery80786_activity_title };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = (ListView) findViewById(R.id.galleries);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts rows from zero in TITLES order, so row 2 opens Gallery80783.
		ActivityLauncher.launch(this, new Intent(this, GALLERIES[position]));
	}
}

/*
 * Shows the people matched with the current user at one event as a list, with each row's text
 * picked from the match type and gender and its photo fetched in the background. onCreate starts a
 * task that asks ODService for matches, using the "id" extra of the host activity's intent. On
 * success the list is stored in _people and an adapter is installed that binds the rows. Each row
 * hands its photo URL to loadProfilePhoto, which keeps downloaded bytes in _cache keyed by full
 * URL. Tapping a row opens ProfileActivity for that person, and the home action swaps this
 * fragment for MyEventMenuFragment.
 */
package com.dorridex.ui.myevents;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.ProfileActivity;
import com.dorridex.R;
import com.dorridex.model.Match;
import com.dorridex.services.ODService;
import com.dorridex.util.Config;
import com.dorridex.util.IOUtils;
import com.dorridex.util.UIAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MyEventMatchesFragment extends ListFragment {

	private final String TAG = "MyEventMatchesFragment";
	/**
	 * Stays null until the load task succeeds; it then points at the same list the adapter shows,
	 * so a clicked row position indexes the right person.
	 */
	private ArrayList<Match> _people = null;
	/**
	 * Written and read from background tasks, so it is a concurrent map; nothing here removes
	 * entries, so it holds every image fetched while this fragment lives.
	 */
	private ConcurrentHashMap<String, byte[]> _cache = new ConcurrentHashMap<String, byte[]>();
	private final String URL_APPEND = "?quality=40&format=jpg&mode=crop&height=200&width=200";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// load details
		new UIAsyncTask<Void, Void, ArrayList<Match>>(getFragmentManager(),
				getActivity(), true) {

			@Override
			public ArrayList<Match> doBackgroundWork(Void... params)
					throws Exception {
				ODService svc = new ODService();
				// If the intent has no "id" extra, 0 is sent as the event id.
				return svc.getMatches(getActivity().getIntent().getIntExtra(
						"id", 0));
			}

			@Override
			public void onSuccess(final ArrayList<Match> result) {
				_people = result;
				setListAdapter(new ArrayAdapter<Match>(getActivity(),
						R.layout.my_event_met_item, result) {

					// Reports emptiness straight from the result list, so an empty result makes
					// the list show the empty text set in onActivityCreated.
					public boolean isEmpty() {
						return result.isEmpty();
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View v = convertView;
						// Rows are recycled, so a view is inflated only when none is passed in;
						// every field below is set again on each call for that reason.
						if (v == null) {
							LayoutInflater vi = (LayoutInflater) getContext()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							v = vi.inflate(R.layout.my_event_met_item, null);

						}
						Match m = result.get(position);
						if (m != null) {
							TextView firstName = (TextView) v
									.findViewById(R.id.firstName);
							firstName.setText(m.firstName);

							TextView matchType = (TextView) v
									.findViewById(R.id.matchType);
							// Compared without regard to case; any gender other than "M" reads as
							// her, so a woman with type "na" gets "... hasn't selected her matches
							// yet. Check back soon!".
							if (m.matchType.equalsIgnoreCase("NA")) {
								matchType.setText(m.firstName
										+ " hasn't selected "
										+ (m.gender.equalsIgnoreCase("M") ? "his"
												: "her")
										+ " matches yet. Check back soon!");
								// Reset to the normal face because a recycled row may still be
								// bold from a real match.
								matchType.setTypeface(Typeface.DEFAULT);
							} else if (m.matchType.equalsIgnoreCase("N")) {
								matchType
										.setText("You didn't match with "
												+ (m.gender
														.equalsIgnoreCase("M") ? "him"
														: "her"));
								matchType.setTypeface(Typeface.DEFAULT);
							} else {
								matchType.setText("It's a "
										+ m.getMatchTypeName() + " match!");
								// Only a real match is shown in bold.
								matchType.setTypeface(Typeface.DEFAULT_BOLD);
							}

							TextView dorridexNo = (TextView) v
									.findViewById(R.id.dorridexNumber);
							dorridexNo.setText((m.gender.equalsIgnoreCase("M") ? "His"
									: "Her")
									+ " Dorridex number is "
									+ m.assignedNumber.toString());

							ImageView photo = (ImageView) v
									.findViewById(R.id.photo);
							// Cleared first so a recycled row does not show the previous person's
							// photo while the new one loads.
							photo.setImageBitmap(null);
							String imageUrl = null;
							if (m.profilePhotoUrl != null) {
								imageUrl = m.profilePhotoUrl + URL_APPEND;
							}

							// fall back to the default profile image
							if (m.profilePhotoUrl == null) {
								// A relative path like the real photo URLs, so loadProfilePhoto
								// can put Config.BASE_URL in front of either; it gets no
								// URL_APPEND.
								imageUrl = ("/images/profile.png");
							}
							// The tag records which URL this row wants now; the photo task
							// compares against it before drawing.
							photo.setTag(imageUrl);
							loadProfilePhoto(photo, imageUrl);

						}

						return v;
					}

				});

			}
		}.execute();

		super.onCreate(savedInstanceState);
	}

	/**
	 * Fetches and decodes the image for url in a task and draws it only if the view still asks for
	 * that url. A null url does nothing.
	 */
	private void loadProfilePhoto(final ImageView placeholder,
			final String url) {
		if (url != null) {
			// load image
			new UIAsyncTask<String, Void, Bitmap>(getFragmentManager(),
					getActivity(), false) {

				@Override
				public Bitmap doBackgroundWork(String... params) throws Exception {
					// The full URL is the cache key, so the default image path becomes one entry
					// shared by everyone without a photo.
					String imageUrl = Config.BASE_URL + params[0];

					byte[] buffer;

					if (_cache.containsKey(imageUrl)) {
						Log.d(TAG, "Retrieving from cache: " + imageUrl);
						buffer = _cache.get(imageUrl);
					} else {
						Log.d(TAG, "Download image: " + imageUrl);
						InputStream is = (InputStream) new URL(imageUrl)
								.getContent();
						buffer = IOUtils.toByteArray(is);
						// Raw bytes are cached, not the Bitmap, so each cache hit is decoded
						// again.
						_cache.put(imageUrl, buffer);
					}

					Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length);

					return bitmap;

				}

				@Override
				public void onSuccess(Bitmap result) {
					// The row may show another person by now
					if (url.equals(placeholder.getTag())) {
						placeholder.setImageBitmap(result);
					}
				}
			}.execute(url);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		ListView lst = getListView();

		// setEmptyText creates the empty view, so getEmptyView on the next line is not null.
		setEmptyText("Sorry, you have no matches at the moment.");
		lst.getEmptyView().setPadding(20, 0, 20, 0);

		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(getActivity(), ProfileActivity.class);
				// Position maps straight into _people because the adapter was built on the same
				// list.
				i.putExtra("userid", _people.get(position).guid);
				startActivity(i);
			}
		});

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Removes this fragment, adds the event menu over the content area and pushes the
			// change on the back stack under "mymatches", so Back brings this list back.
			getFragmentManager().beginTransaction()
					.addToBackStack("mymatches").remove(this)
					.add(android.R.id.content, new MyEventMenuFragment())
					.commit();
			break;

		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}
}

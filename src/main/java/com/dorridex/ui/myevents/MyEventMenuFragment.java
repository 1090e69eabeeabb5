/*
 * Menu for one of the user's events: six buttons all route to onClick, which tells them apart by
 * view id. onStart loads the event named by the "id" extra of the host activity's intent, fills
 * the headline and date, stores it with setMyEvent and shows the prizes and carousel buttons when
 * the event enables them. Each click loads the event again, and for Meet People also the current
 * user's profile, then picks a screen or an alert from the fresh flags. Screens open either
 * through showFragment or through a transaction that removes this fragment, adds the next one over
 * android.R.id.content and pushes "menu" on the back stack. The home action goes back to
 * EventListActivity.
 */
package com.dorridex.ui.myevents;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorridex.EditProfileActivity;
import com.dorridex.EventListActivity;
import com.dorridex.R;
import com.dorridex.model.MyEvent;
import com.dorridex.model.Profile;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

/**
 * The menu fragment for one of the user's events
 * 
 */
public class MyEventMenuFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_event, null);

		// Every button shares this fragment as listener; onClick branches on the view id.
		v.findViewById(R.id.action_view_ticket)
				.setOnClickListener(this);
		v.findViewById(R.id.action_meet_people)
				.setOnClickListener(this);
		v.findViewById(R.id.action_people_ive_met)
				.setOnClickListener(this);
		v.findViewById(R.id.action_my_matches)
				.setOnClickListener(this);
		v.findViewById(R.id.action_my_prizes)
				.setOnClickListener(this);
		v.findViewById(R.id.action_view_carousel)
				.setOnClickListener(this);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so onOptionsItemSelected receives the home action.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			Intent intent = new Intent(getActivity(), EventListActivity.class);
			// With CLEAR_TOP, if an EventListActivity is already in the task, the activities above
			// it are finished and it is brought back rather than stacked again.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	@Override
	public void onStart() {
		// Views are looked up before the task starts and kept final so the task callbacks can use
		// them; getView is ready here because onStart follows onCreateView.
		final TextView headline = (TextView) getView().findViewById(
				R.id.headline);
		final TextView date = (TextView) getView().findViewById(R.id.date);
		final Button myPrizesButton = (Button) getView().findViewById(
				R.id.action_my_prizes);
		final Button viewCarouselButton = (Button) getView().findViewById(
				R.id.action_view_carousel);

		new UIAsyncTask<Integer, Void, MyEvent>(getFragmentManager(),
				getActivity(), true) {

			@Override
			public MyEvent doBackgroundWork(Integer... params) throws Exception {
				ODService svc = new ODService();
				return svc.getMyEvent(params[0]);
			}

			@Override
			public void onSuccess(MyEvent result) {
				headline.setText(result.name);
				date.setText(result.getDateString());
				// Stores the event so later code, including onClick's branches, can read it with
				// getMyEvent.
				setMyEvent(result);

				if (result.isPrizeAwardingEnabled) {
					// This code only makes these buttons visible; it never hides them again.
					myPrizesButton.setVisibility(View.VISIBLE);
				}

				if (result.isCarouselEnabled) {
					viewCarouselButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onException(Exception ex) {
				super.onException(ex);
				// Only the headline shows the error; the date is left as it was.
				headline.setText("An error occurred loading this content, please ensure your Internet connection is OK");
			}
		}.execute(getActivity().getIntent().getIntExtra("id", 0));
		super.onStart();
	}

	@Override
	public void onClick(final View v) {
		// Kept final so both the background work and onSuccess can branch on which button was
		// pressed.
		final int id = v.getId();
		new UIAsyncTask<Integer, Void, MyEvent>(getFragmentManager(),
				getActivity(), true, "Hold on...", "Loading details...", 300) {

			// Filled only for the Meet People button, so it is read only in that branch of
			// onSuccess.
			Profile _currentUserProfile = null;

			@Override
			public MyEvent doBackgroundWork(Integer... params) throws Exception {
				ODService svc = new ODService();
				if (id == R.id.action_meet_people)
					_currentUserProfile = svc.getCurrentUserProfile();
				MyEvent event = svc.getMyEvent(params[0]);
				return event;
			}

			@Override
			public void onSuccess(MyEvent result) {
				// Replaces the stored event with this fresh copy, so every getMyEvent check below
				// sees current flags.
				setMyEvent(result);

				if (id == R.id.action_view_ticket) {
					showFragment(new MyEventTicketFragment(), true, "menu");
				} else if (id == R.id.action_meet_people) {
					// Meet People needs a non-empty first name and profile photo URL; if either is
					// missing the user is sent to edit the profile instead.
					if (_currentUserProfile.firstName == null
							|| _currentUserProfile.firstName.length() < 1
							|| _currentUserProfile.profilePhotoUrl == null
							|| _currentUserProfile.profilePhotoUrl.length() < 1) {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
						alertbox.setMessage("You must add a photo in order to meet people. Why not add some extra info to tell people more about you. The only mandatory fields being first name, home location and work location.");
						alertbox.setPositiveButton("Edit profile",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent i = new Intent(getActivity(),
												EditProfileActivity.class);
										startActivity(i);
									}
								});
						// A null listener means Cancel just closes the dialog.
						alertbox.setNegativeButton("Cancel", null);
						alertbox.show();

					} else if (getMyEvent().didAttend
							&& getMyEvent().openForMatching) {
						// go to Meet People page
						showFragment(new MeetPeopleFragment(), true, "menu");
					} else {
						//inform user they need to be at the event
						AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
						alertbox.setMessage("Sorry, you can't meet people just yet. You'll be able to use the Meet People function when you arrive at our event. Glad to see you're keen to get started!");
						alertbox.setNegativeButton("OK", null);
						alertbox.show();
					}
				} else if (id == R.id.action_view_carousel) {
					// The photo wall needs the same two flags as Meet People: the user attended
					// and the event is open for matching.
					if (getMyEvent().didAttend
							&& getMyEvent().openForMatching) {
						// go to carousel page
						showFragment(new MyEventCarouselFragment(), true, "menu");
					} else {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
						alertbox.setMessage("Sorry, you can't view the Photo wall just yet. This feature isn't available until you've arrived at our event. Glad to see you're keen to get started!");
						alertbox.setNegativeButton("OK", null);
						alertbox.show();
					}
				} else if (id == R.id.action_people_ive_met) {
					// The event is passed in through setMyEvent before the fragment is added,
					// because its row clicks read that event.
					getFragmentManager()
							.beginTransaction()
							.addToBackStack("menu")
							.remove(MyEventMenuFragment.this)
							.add(android.R.id.content,
									new MyEventMetFragment()
											.setMyEvent(getMyEvent())).commit();
				} else if (id == R.id.action_my_matches) {
					// Matches open only when the user attended and match viewing is on; otherwise
					// an alert explains when they will be out.
					if (getMyEvent().didAttend
							&& getMyEvent().isMatchViewingEnabled) {
						getFragmentManager()
								.beginTransaction()
								.addToBackStack("menu")
								.remove(MyEventMenuFragment.this)
								.add(android.R.id.content,
										new MyEventMatchesFragment()).commit();
					} else {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
						alertbox.setMessage("Sorry, matches for this event will be published the day after the event has taken place. We'll let you know as soon as you can find out who you matched with.");
						alertbox.setNegativeButton("OK", null);
						alertbox.show();
					}
				} else if (id == R.id.action_my_prizes) {
					// Prizes open with no flag check here; the button is only shown when onStart
					// found prize awarding enabled.
					getFragmentManager()
							.beginTransaction()
							.addToBackStack("menu")
							.remove(MyEventMenuFragment.this)
							.add(android.R.id.content,
									new MyEventMyPrizesFragment()).commit();
				}
			}
		}.execute(getActivity().getIntent().getIntExtra("id", 0));
	}
}

/*
 * One card of a profile carousel: it shows a random profile from the event with its photo and
 * takes a yes, no or friend answer. The first card loads its own profile, while each later card is
 * built already filled by the card before it. An answer saves the match and fetches the next
 * random profile and photo in one background task. It then replaces this card in
 * carousel_container with a preloaded one that slides in from the right. A null headline means no
 * profile is left, and the card then shows an end message with a back button that pops the back
 * stack.
 */
package com.dorridex.ui.myevents;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.Profile;
import com.dorridex.services.ODService;
import com.dorridex.util.Config;
import com.dorridex.util.IOUtils;
import com.dorridex.util.UIAsyncTask;

import java.io.InputStream;
import java.net.URL;

public class MyEventHotOrNotChildFragment extends Fragment implements View.OnClickListener
{
	private final String TAG = "MyEventHotOrNotChildFragment";

	private int _eventId;
	public void setEventId(int id)
	{
		_eventId = id;
	}
	
	private int _userEventId;
	public void setUserEventId(int id)
	{
		_userEventId = id;
	}

	private String _headline = null;
	public void setHeadline(String value)
	{
		_headline = value;
	}
	
	private Bitmap _image = null;
	public void setPhoto(Bitmap photo)
	{
		_image = photo;
	}
	
	private String _userId = null;
	public void setUserId(String userId)
	{
		_userId = userId;
	}
	
	private boolean _isFirstItem = false;
	public void setIsFirstItem(boolean value)
	{
		_isFirstItem = value;
	}

	private View _view;
	private Button _friendMatchButton = null;
	private Button _yesMatchButton = null;
	private Button _noMatchButton = null;
	private LinearLayout _toolbar = null;
	private TextView _headlineTextView = null;
	private ImageView _photoImageView = null;
	private Button _backButton = null;
	/**
	 * True when the previous card already fetched this card's data, so no network load is needed.
	 */
	private boolean _isPreloaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_view = inflater.inflate(R.layout.fragment_carousel, null);
		
        _view.findViewById(R.id.action_yes_match).setOnClickListener(this);
        _view.findViewById(R.id.action_no_match).setOnClickListener(this);
        _friendMatchButton = (Button)_view.findViewById(R.id.action_friend_match);
        _yesMatchButton = (Button)_view.findViewById(R.id.action_yes_match);
        _noMatchButton = (Button)_view.findViewById(R.id.action_no_match);

        _friendMatchButton.setOnClickListener(this);
        _backButton = (Button)_view.findViewById(R.id.action_back);
        _backButton.setOnClickListener(this);
        
        _toolbar = (LinearLayout)_view.findViewById(R.id.toolbar);
        _headlineTextView = (TextView)_view.findViewById(R.id.headline);
        _photoImageView = (ImageView)_view.findViewById(R.id.photo);
        
        // Preloaded cards only display what they were given, while others fetch a profile first.
        if (!_isPreloaded)
        {
        	load();
        }
        else
        {
        	displayData();
        }
        
		return _view;
	}
	
	/**
	 * Returns def when val is null or empty, for example ("", "<No name>") gives "<No name>".
	 */
	private String coalesce(String val, String def)
	{
		return (val == null || val.length() == 0) ? def : val;
	}
	
	public void load()
	{
		new UIAsyncTask<Void, Void, Profile>(getFragmentManager(), getActivity(), false)
		{
			@Override
			public Profile doBackgroundWork(Void... params) throws Exception
			{
				ODService svc = new ODService();
				return svc.getRandomProfile(_eventId);
			}
			
			@Override
			public void onSuccess(Profile profile)
			{
				if (profile != null)
				{
					// Keeps the shown user's id so that onClick saves the answer against this
					// profile.
					_userId = profile.guid;
					
					// The hint appears only on the first card and only when a profile exists.
					if (_isFirstItem)
					{
						new AlertDialog.Builder(getActivity())
				        .setIcon(R.drawable.logo)
				        .setMessage("Browse through profiles by pressing yes, no or friend. Any matches you get will be published the day after the event. Press the back button to exit.")
				        .setPositiveButton("OK", null)
				        .show();
					}
					
					// For example, firstName "Ann" and age 30 give "Ann, 30", while a null name
					// and a null age give "<No name>".
					_headline = coalesce(profile.firstName, "<No name>") + (profile.age != null ? ", " + profile.age.toString() : "");
					loadPhoto(profile.profilePhotoUrl);
				}
				else
				{
					// The headline is still null here, so displayData shows the no-profiles
					// message.
					displayData();
				}
			}
		}.execute();
	}
	
	public void displayData()
	{
		// A null headline means there is no profile: the first card says none are available, and
		// later cards say all have been viewed.
		if (_headline == null)
		{
			if (_isFirstItem)
			{
				_headlineTextView.setText("Sorry, there are no profiles available to view");
			}
			else
			{
				_headlineTextView.setText("You have now viewed all the profiles");
			}
			_backButton.setVisibility(View.VISIBLE);
		}
		else
		{
			_headlineTextView.setText(_headline);
			_photoImageView.setImageBitmap(_image);
	        _photoImageView.setVisibility(View.VISIBLE);
	        _toolbar.setVisibility(View.VISIBLE);
	        _friendMatchButton.setVisibility(View.VISIBLE);
		}

        _headlineTextView.setVisibility(View.VISIBLE);
	}

	private void loadPhoto(final String photoUrl)
	{
    	new UIAsyncTask<Void, Void, Bitmap>(getFragmentManager(), getActivity(), false)
    	{
			@Override
			public Bitmap doBackgroundWork(Void... params) throws Exception
			{
				// The photo path is appended to Config.BASE_URL with query parameters asking for a
				// 500 by 700 crop as JPEG at quality 70.
				String url = Config.BASE_URL + photoUrl + "?quality=70&format=jpg&mode=crop&height=700&width=500&scale=both";
				Log.d(TAG, "Downloading image from: " + url);
				byte[] buf = IOUtils.toByteArray((InputStream)new URL(url).getContent());
				return BitmapFactory.decodeByteArray(buf, 0, buf.length);
			}
    		
    		@Override
    		public void onSuccess(Bitmap result)
    		{
    			_image = result;
    			displayData();
    		}

    		@Override
    		public void onException(Exception ex)
    		{
    			super.onException(ex);
    			// A failed download still shows the headline, with a null image.
    			displayData();
    		}
    	}.execute();
	}

	@Override
	public void onClick(View v)
	{
		// All four buttons stay disabled while the task runs, so one card cannot send two answers.
		_backButton.setEnabled(false);
		_yesMatchButton.setEnabled(false);
		_noMatchButton.setEnabled(false);
		_friendMatchButton.setEnabled(false);
		
		// The manager is captured now so onSuccess uses the same one later.
		final FragmentManager fm = getFragmentManager();
		String matchType = null;
		
		if (v.getId() == R.id.action_yes_match)
		{
			matchType = "Y";
		}
		else if (v.getId() == R.id.action_friend_match)
		{
			matchType = "F";
		}
		else if (v.getId() == R.id.action_no_match)
		{
			matchType = "N";
		}
		
		if (matchType != null)
		{
			new UIAsyncTask<String, Void, Void>(fm, getActivity(), false)
			{	
				// These fields carry the next profile from the background thread to onSuccess.
				// They stay null when no profile is left, so the next card gets a null headline
				// and shows the end message.
				private Bitmap _nextImage = null;
				private String _nextHeadline = null;
				private String _nextUserId = null;
				
				@Override
				public Void doBackgroundWork(String... params) throws Exception
				{
					ODService svc = new ODService();
					// params[0] is the match type passed to execute below.
					svc.saveMatch(_userEventId, _userId, params[0], false);
					
					Profile p = svc.getRandomProfile(_eventId);
					
					if (p != null)
					{
						// The headline is built the same way as in load.
						_nextHeadline = coalesce(p.firstName, "<No name>") + (p.age != null ? ", " + p.age : "");
						_nextUserId = p.guid;
						String url = Config.BASE_URL + p.profilePhotoUrl + "?quality=70&format=jpg&mode=crop&height=700&width=500&scale=both";
						Log.d(TAG, "Downloading image from: " + url);
						byte[] buf = IOUtils.toByteArray((InputStream)new URL(url).getContent());
						_nextImage = BitmapFactory.decodeByteArray(buf, 0, buf.length);
					}
					
					return null;
				}
				
				@Override
				public void onSuccess(Void result)
				{
					MyEventHotOrNotChildFragment f = new MyEventHotOrNotChildFragment();
					f.setEventId(_eventId);
					f.setUserEventId(_userEventId);
					// Marking the new card preloaded makes it skip load and go straight to
					// displayData.
					f.setIsPreloaded(true);
					f.setHeadline(_nextHeadline);
					f.setPhoto(_nextImage);
					f.setUserId(_nextUserId);

			        // The replacement is not added to the back stack, so the cards do not pile up
			        // as back-stack entries.
			        fm.beginTransaction().setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left).replace(R.id.carousel_container, f).commit();
				}

				@Override
				public void onException(Exception ex)
				{
					super.onException(ex);
					// The buttons are enabled again after a failure so the same answer can be
					// retried.
					_backButton.setEnabled(true);
					_yesMatchButton.setEnabled(true);
					_noMatchButton.setEnabled(true);
					_friendMatchButton.setEnabled(true);
				}
			}.execute(matchType);
		}
		else
		{
			// Only the back button reaches this branch, since it has no match type.
			fm.popBackStack();
		}
	}
	
	public void setIsPreloaded(boolean isPreloaded)
	{
		_isPreloaded = isPreloaded;
	}
}

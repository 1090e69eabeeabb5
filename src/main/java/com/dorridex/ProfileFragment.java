/*
 * Shows one user's profile and offers a button to message them. onCreate takes the user id from
 * the activity's "userid" extra. onStart replaces it with any id given through setOverrideUserId,
 * fetches the Profile through a UIAsyncTask, fills the text fields and then starts loadPhoto for
 * the picture. onClick opens ViewThreadActivity with the same user id, so an override has to be
 * set before onStart to affect both the fetch and the message button.
 */
package com.dorridex;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.model.Profile;
import com.dorridex.services.ODService;
import com.dorridex.util.Config;
import com.dorridex.util.IOUtils;
import com.dorridex.util.UIAsyncTask;

import java.io.InputStream;
import java.net.URL;

public class ProfileFragment
  extends Fragment
  implements View.OnClickListener
{
  private final String TAG = "ProfileFragment";
  public String _overrideUserId = null;
  private String _userId = null;
  
  /**
   * Returns this so the call can be chained onto construction.
   */
  public ProfileFragment setOverrideUserId(String id)
  {
    this._overrideUserId = id;
    return this;
  }
  
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.action_send_new_message:
      Intent intent = new Intent(getActivity(), ViewThreadActivity.class);
      // Passes the shown user's id as "userid", not a thread "id" as the inbox does.
      intent.putExtra("userid", this._userId);
      startActivity(intent);
      break;
    default:
      break;
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    this._userId = getActivity().getIntent().getStringExtra("userid");
    super.onCreate(savedInstanceState);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d(TAG, "onCreateView");
    View view = inflater.inflate(R.layout.fragment_profile, null);
    view.findViewById(R.id.action_send_new_message).setOnClickListener(this);
    return view;
  }
  
  public void onStart()
  {
    super.onStart();
    // Applied on every start, so an override always wins over the intent extra.
    if (this._overrideUserId != null) {
      this._userId = this._overrideUserId;
    }
    new UIAsyncTask<Void, Void, Profile>(getFragmentManager(), getActivity(), true)
    {
      public Profile doBackgroundWork(Void... params)
        throws Exception
      {
        return new ODService().getProfile(ProfileFragment.this._userId);
      }
      
      public void onSuccess(Profile profile)
      {
        // Each text field falls back to "<empty>" through coalesce when its value is null or
        // empty.
        View v = ProfileFragment.this.getView();
        ((TextView)v.findViewById(R.id.firstName)).setText(ProfileFragment.this.coalesce(profile.firstName, "<empty>"));
        ((TextView)v.findViewById(R.id.biography)).setText(ProfileFragment.this.coalesce(profile.biography, "<empty>"));
        ((TextView)v.findViewById(R.id.jobTitle)).setText(ProfileFragment.this.coalesce(profile.jobTitle, "<empty>"));
        ((TextView)v.findViewById(R.id.workLocation)).setText(ProfileFragment.this.coalesce(profile.workLocation, "<empty>"));
        ((TextView)v.findViewById(R.id.liveLocation)).setText(ProfileFragment.this.coalesce(profile.liveLocation, "<empty>"));
        // The match section is hidden for null or for "No" in any letter case; "Yes" gives the YES
        // text and any other value gives the FRIEND text.
        if ((profile.matchType == null) || (profile.matchType.equalsIgnoreCase("No")))
        {
          v.findViewById(R.id.matchTypeDescriptionContainer).setVisibility(View.GONE);
        }
        else
        {
          Log.d(TAG, "MATCH TYPE: " + profile.matchType);
          ((TextView)v.findViewById(R.id.matchTypeDescription)).setText(profile.matchType.equalsIgnoreCase("Yes") ? "You two have a YES match!" : "You two have a FRIEND match!");
        }
        // A null age shows "<secret>" instead of a number.
        if (profile.age != null) {
          ((TextView)v.findViewById(R.id.age)).setText(profile.age.toString());
        } else {
          ((TextView)v.findViewById(R.id.age)).setText("<secret>");
        }
        // The message button is shown only when hasSendMessageAuthorisation is true.
        v.findViewById(R.id.action_send_new_message).setVisibility(profile.hasSendMessageAuthorisation ? View.VISIBLE : View.GONE);
        if (profile.profilePhotoUrl != null) {
          ProfileFragment.this.loadPhoto(profile.profilePhotoUrl);
        }
      }
    }.execute();
  }
  
  /**
   * photoUrl is appended directly to Config.BASE_URL, so it has to be a server path. Unlike the
   * event images, the bitmap is not cached, so each start downloads it again.
   */
  private void loadPhoto(final String photoUrl)
  {
    new UIAsyncTask<Void, Void, Bitmap>(getFragmentManager(), getActivity(), false)
    {
      public Bitmap doBackgroundWork(Void... params)
        throws Exception
      {
        String url = Config.BASE_URL + photoUrl + "?mode=crop&height=600&width=800&scale=both";
        Log.d(TAG, "Downloading image from: " + url);
        byte[] buf = IOUtils.toByteArray((InputStream)new URL(url).getContent());
        return BitmapFactory.decodeByteArray(buf, 0, buf.length);
      }
      
      public void onSuccess(Bitmap result)
      {
        ((ImageView)ProfileFragment.this.getView().findViewById(R.id.photo)).setImageBitmap(result);
      }
    }.execute();
  }
  
  // Returns the fallback when the value is null or empty
  private String coalesce(String val, String def)
  {
    // coalesce(null, "<empty>") and coalesce("", "<empty>") both give "<empty>", while a name such
    // as "Ann" is returned unchanged.
    return val == null || val.length() == 0 ? def : val;
  }
}

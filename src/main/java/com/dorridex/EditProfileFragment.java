/*
 * Edits the text fields and date of birth of a Profile that the hosting activity hands in before
 * the view is created, and offers log out. onCreateView copies the profile's values into the
 * widgets. The date picker writes straight into the profile, and Save copies the widgets back into
 * that same profile object and sends it with ODService. Log out dissociates the device on the
 * server, clears the local login and restarts the app.
 */
package com.dorridex;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorridex.model.ApplicationModel;
import com.dorridex.model.Profile;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;
import com.dorridex.util.Utils;

import java.util.Date;

public class EditProfileFragment extends Fragment implements View.OnClickListener {


    private final String TAG = "EditProfileFragment";
    private Profile _profile=null;
	private Button _dob = null;
	
	/**
	 * Widget references, filled in onCreateView only when a profile is present; onClick and Save
	 * read them and rely on that.
	 */
	EditText _firstName = null,
            _workLocation = null,
            _liveLocation = null,
            _jobTitle = null,
            _bio = null;

    public void setProfile(Profile p) {
        this._profile = p;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance, and with it _profile, across activity recreation on configuration
        // changes.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_edit_profile, null);
		// Restored by the system without its profile: the activity loads it again and replaces this one
		if (_profile == null)
			return v;

		v.findViewById(R.id.action_save).setOnClickListener(this);
		v.findViewById(R.id.action_set_dob).setOnClickListener(this);
		v.findViewById(R.id.action_log_out).setOnClickListener(this);
		
		_firstName = (EditText) v.findViewById(R.id.firstName);
		_workLocation = (EditText) v.findViewById(R.id.workLocation);
		_liveLocation = (EditText)v.findViewById(R.id.liveLocation);
		_jobTitle = (EditText)v.findViewById(R.id.jobTitle);
		_bio = (EditText) v.findViewById(R.id.biography);
		_dob =(Button)v.findViewById(R.id.action_set_dob);;

		_firstName.setText(_profile.firstName);
		_workLocation.setText(_profile.workLocation);
		_liveLocation.setText(_profile.liveLocation);
		_jobTitle.setText(_profile.jobTitle);
		_bio.setText(_profile.biography);
		// A profile with no date of birth shows Set on the button instead.
		_dob.setText((_profile.getDOBDateString()==null?"Set":_profile.getDOBDateString()));
		_dob.setVisibility(View.VISIBLE);


		
		
		return v;
	}

	@Override
	public void onClick(View v) {
		
		// Any button first hides the soft keyboard from whichever view has focus, if one does.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View focussedView = getActivity().getCurrentFocus();
		if (focussedView != null) {
			imm.hideSoftInputFromWindow(focussedView.getWindowToken(), 0);
		}
		
		if (v.getId() ==R.id.action_save){
			
			Save();
			
			
		}
		else if (v.getId() == R.id.action_set_dob) {
			
			//bring up date picker
			final DatePickerFragment dobPicker = new DatePickerFragment();
			// The picker opens on the stored birth date, or on today when none is set.
			dobPicker.TheDate = (_profile.dateOfBirth==null?new Date():_profile.dateOfBirth);
			dobPicker.OnDateSelected = new Runnable() {
				@Override
				public void run() {
					// The chosen date lives only in the profile object until Save sends the whole
					// profile.
					EditProfileFragment.this._profile.dateOfBirth = dobPicker.TheDate;
					EditProfileFragment.this._dob.setText(EditProfileFragment.this._profile.getDOBDateString());
				}};
	    	dobPicker.show(getFragmentManager(), "datePicker");
		}else if (v.getId() ==R.id.action_log_out){
			final ProgressDialog prg = ProgressDialog.show(getActivity(), "Logging out", "Please wait...");
			// The activity is captured now for use when the task finishes.
			final Activity that = getActivity();
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void...param) {
					// Failures here are only printed, so the local logout in onPostExecute still
					// runs even if the server call throws.
					try {
						Thread.sleep(1000);
						new ODService().dissociateDeviceFromUser();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void obj){
					ApplicationModel appModel = ApplicationModel.getInstance(that.getApplicationContext());
					// Saving follows the logout so the cleared state is what gets persisted; the
					// dialog is closed before the app restarts.
					appModel.doLogout();
					appModel.save();
					prg.dismiss();
					Utils.RestartApp(that);
				}
				
			}.execute();
		}
	}

	private void Save() {
		new UIAsyncTask<Void, Void, Void>(getFragmentManager(), getActivity(), false, "Saving", "Please wait", 200)
		{

			@Override
			public Void doBackgroundWork(Void... params) throws Exception {
				// Copies all five text fields into the shared profile before sending it, so the
				// request also carries the date set by the picker and every field left unchanged.
				EditProfileFragment.this._profile.firstName = EditProfileFragment.this._firstName.getText().toString();
				EditProfileFragment.this._profile.jobTitle = EditProfileFragment.this._jobTitle.getText().toString();
				EditProfileFragment.this._profile.biography = EditProfileFragment.this._bio.getText().toString();
				EditProfileFragment.this._profile.workLocation = EditProfileFragment.this._workLocation.getText().toString();
				EditProfileFragment.this._profile.liveLocation = EditProfileFragment.this._liveLocation.getText().toString();
				new ODService().saveCurrentUserProfile(EditProfileFragment.this._profile);
				return null;
			}

			@Override
			public void onSuccess(Void p) {
				Toast.makeText(EditProfileFragment.this.getActivity(), "Saved.", Toast.LENGTH_SHORT).show();
			}
			
		}.execute();
	}
	
}

/*
 * A sign-in dialog collects a username and password, hides the form behind a progress view and
 * checks the credentials through ODService on a background LoginTask. The task's outcome is
 * dispatched on the UI thread to one of three paths: an exception opens an error dialog, a false
 * result restores the form and shows a toast, and success dismisses the dialog and then runs the
 * caller's runnable or restarts the app. Callers configure it before showing it, through
 * setOnLoginRunnable and setRetrieveCurrentUserDataAtLogin. Detaching while the task runs cancels
 * it.
 */
package com.dorridex;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorridex.model.User;
import com.dorridex.services.ODService;
import com.dorridex.services.UnexpectedServiceException;
import com.dorridex.util.Utils;

public class SignInDialogFragment extends DialogFragment 
{
	EditText _userNameTextBox;
	EditText _passwordTextBox;
	Button _signinButton;
	Button _cancelButton;
	LinearLayout _progressBar;

    /**
     * Set to this fragment in onCreate so the anonymous cancel listener can dismiss the dialog.
     */
    private SignInDialogFragment _dialog;
	/**
	 * Non-null only while a login task is outstanding; onPostExecute clears it and onDetach uses
	 * it to cancel.
	 */
	private LoginTask _task = null;
	/**
	 * When true, a successful login also fetches the user record into _currentUser.
	 */
	private boolean retrieveCurrentUserDataAtLogin = false;
	/**
	 * Run after a successful sign-in; when it is null the app is restarted instead.
	 */
	Runnable _onLoginRunnable;
	/**
	 * Filled by LoginTask only when retrieval is enabled and the login succeeded; otherwise it
	 * keeps its previous value.
	 */
	private User _currentUser = null;

	public User getCurrentUser() {
		return _currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this._currentUser = currentUser;
	}

	public boolean willRetrieveCurrentUserDataAtLogin() {
		return retrieveCurrentUserDataAtLogin;
	}

	public void setRetrieveCurrentUserDataAtLogin(boolean retrieveCurrentUserDataAtLogin) {
		this.retrieveCurrentUserDataAtLogin = retrieveCurrentUserDataAtLogin;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and uses a minimum-width light Holo dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        _dialog = this;
    }

	public void setOnLoginRunnable(Runnable onLoginRunnable)
	{
		this._onLoginRunnable = onLoginRunnable;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
		View v =  inflater.inflate(R.layout.dialog_signin, null, false);
        _userNameTextBox = ((EditText)v.findViewById(R.id.username));
        _passwordTextBox = ((EditText)v.findViewById(R.id.password));
        _signinButton = (Button)v.findViewById(R.id.btnSignin);
        _cancelButton = (Button)v.findViewById(R.id.btnCancel);
        _progressBar = (LinearLayout)v.findViewById(R.id.progressBar);
        Button btnCancel = (Button)v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) 
            {
                _dialog.dismiss();
            }
        });
        Button btnSignin = (Button)v.findViewById(R.id.btnSignin);
        btnSignin.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) 
            {
                login();
            }
        });

        v.findViewById(R.id.action_forgot_password).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.signin-portal.example/forgot-password"));
				startActivity(browserIntent);
			}
        	
        });
        
        // An outside tap cannot close the dialog, so it cannot interrupt a sign-in in progress.
        this.getDialog().setCanceledOnTouchOutside(false);
        
        return v;
    }    
 
	/**
	 * Disables and hides both fields and both buttons, leaving only the progress view, so a second
	 * tap cannot start a parallel task; ResetControls reverses each of these steps.
	 */
	private void login() 
	{
		_signinButton.setEnabled(false);
		_cancelButton.setEnabled(false);
		_userNameTextBox.setEnabled(false);
		_passwordTextBox.setEnabled(false);
		_progressBar.setVisibility(View.VISIBLE);
		_signinButton.setVisibility(View.GONE);
		_cancelButton.setVisibility(View.GONE);
		_userNameTextBox.setVisibility(View.GONE);
		_passwordTextBox.setVisibility(View.GONE);
		
		_task = new LoginTask();
		// Credentials go in the order username, password, matching params[0] and params[1] in
		// doInBackground.
		_task.execute(_userNameTextBox.getText().toString(), _passwordTextBox.getText().toString());
	}

	private void onLoginFailed() 
	{
		ResetControls();
		
		Toast.makeText(getActivity(), "The username / password was incorrect", Toast.LENGTH_LONG).show();				
	}

	/**
	 * Shared by the failure and error paths to restore exactly what login changed.
	 */
	private void ResetControls() {
		_signinButton.setEnabled(true);
		_cancelButton.setEnabled(true);
		_userNameTextBox.setEnabled(true);
		_passwordTextBox.setEnabled(true);
		_progressBar.setVisibility(View.GONE);
		_signinButton.setVisibility(View.VISIBLE);
		_cancelButton.setVisibility(View.VISIBLE);
		_userNameTextBox.setVisibility(View.VISIBLE);
		_passwordTextBox.setVisibility(View.VISIBLE);		
	}

	private void onLoginSuccess() 
	{
		// Dismissal tolerates state loss because the result can arrive after the activity has
		// saved its state.
		dismissAllowingStateLoss();
		
		if(_onLoginRunnable == null)
		{
			Utils.RestartApp(getActivity());
		}
		else
		{
			//Call the runnable specified via setOnLoginRunnable
			_onLoginRunnable.run();
		}
	}

	/**
	 * doInBackground runs off the UI thread and stores any exception instead of throwing;
	 * onPostExecute runs on the UI thread and checks the exception before the boolean.
	 */
	private class LoginTask extends AsyncTask<String, Void, Boolean>
	{
		private Exception _exception = null;
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			try 
			{
				ODService svc = new ODService();
				// Fixed half-second pause before the service call.
				Thread.sleep(500);
				boolean result = svc.login(params[0], params[1]);
				
				//Get current user data
				if(result && willRetrieveCurrentUserDataAtLogin())
				{
					setCurrentUser(svc.getCurrentUser());
				}

				return result;
			} catch (Exception e) 
			{
				// The method then returns false, but because onPostExecute tests _exception first,
				// a thrown error is reported as an error, not as wrong credentials.
				_exception = e;
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			Log.d("LOGIN", "result: " + result); 
			// Cleared before dispatch so onDetach no longer treats this finished task as running.
			_task = null;
			if(!isCancelled())
			{
				if(_exception != null)
				{
					onLoginError(_exception);
				}
				else if(!result)
				{
					onLoginFailed();
				}
				else
				{
					onLoginSuccess();
				}
			}
		}
	}

	public void onLoginError(Exception ex) 
	{
		ResetControls();
		
		ErrorDialogFragment fragment = new ErrorDialogFragment();
		Bundle args = new Bundle();

		// Exact class comparison, so a subclass of UnexpectedServiceException takes the generic
		// branch, with ex.toString() as the code.
		if(ex.getClass() == UnexpectedServiceException.class)
		{
			UnexpectedServiceException use = (UnexpectedServiceException)ex;
			args.putString("description", "There was a server error.");
			args.putString("code", use.error_code);
			fragment.setArguments(args);
		}
		else
		{
			args.putString("description", "There was a problem completing the operation");
			args.putString("code", ex.toString());
			fragment.setArguments(args);
		}
		
		// The sign-in may end while the screen is in the background, after its state was saved
		getFragmentManager().beginTransaction().add(fragment, "error").commitAllowingStateLoss();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.d("LOGIN", "onDetach");
		// Cancels only a running task; cancel(true) may interrupt the worker thread, for example
		// during the sleep.
		if(_task != null)
		{
			if(_task.getStatus() == AsyncTask.Status.RUNNING)
			{
				_task.cancel(true);
			}
		}
	}
}

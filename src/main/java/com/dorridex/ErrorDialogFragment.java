/*
 * Modal error dialog that shows a code and description taken from its arguments. It has a Cancel
 * or OK button and an optional Retry that hands a tag back to an IRetryable. It can be closed only
 * through its buttons, since it is non-cancelable and ignores touches outside. setRetryable may be
 * called before or after the view exists.
 */
package com.dorridex;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.interfaces.IRetryable;

public class ErrorDialogFragment extends DialogFragment {
	
	EditText _errorCodeTextBox;
	TextView _errorDescription;
	Button _retryButton;
	Button _cancelButton;
	private ErrorDialogFragment _dialog;
	IRetryable _retryable = null;
	String _retryableTag;
	String _code;
	String _desc;
	LinearLayout _progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
	    // Kept so the anonymous click listeners can dismiss this fragment; it is the same object
	    // as this.
	    _dialog = this;
	    setCancelable(false);
	}
	public Runnable OnClose = null;
	
	/**
	 * Before onCreateView the button is still null, so only the fields are stored, and
	 * onCreateView later sets the visibility from them.
	 */
	public void setRetryable(IRetryable retryable, String tag) {
		_retryable = retryable;
		_retryableTag = tag;
		if(_retryButton!=null){
			if (retryable != null)
				_retryButton.setVisibility(View.VISIBLE);
			else
				_retryButton.setVisibility(View.GONE);
		}
	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_error, null, false);
        
        _retryButton = (Button)v.findViewById(R.id.btnRetry);
        _cancelButton =(Button)v.findViewById(R.id.btnCancel);
        _errorCodeTextBox = (EditText)v.findViewById(R.id.errorCode);
        _errorDescription =(TextView)v.findViewById(R.id.errorDescription);
        

        
        
        
		if (_retryable != null) {
			_retryButton.setVisibility(View.VISIBLE);
		} else {
			_retryButton.setVisibility(View.GONE);
			// With no retry available, the single remaining button reads OK.
			_cancelButton.setText("OK");
		}
		
		((Button)v.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_dialog.dismiss();
				if (OnClose != null)
					OnClose.run();
			}
		});
		((Button)v.findViewById(R.id.btnRetry)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_retryable != null) {
					_dialog.dismiss();
					// Dismisses first, then passes the stored tag so the IRetryable can tell which
					// operation to repeat.
					_retryable.retry(_retryableTag);
				} else {
					Toast.makeText(_dialog.getActivity(), "Error doing retry", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		// Arguments are read without a null check, so a bundle must be set before the dialog is
		// shown. The description is always displayed, while a null or empty code hides its box.
		Bundle args = getArguments();
		CharSequence errorCode = args.getCharSequence("code");
		if(errorCode!=null && errorCode.length()>0)
			_errorCodeTextBox.setText(errorCode);
		else
			_errorCodeTextBox.setVisibility(View.GONE);
			
		_errorDescription.setText(args.getCharSequence("description"));
		
		this.getDialog().setCanceledOnTouchOutside(false);
    
        return v;
    }

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("LOGIN", "onDetach");
	}

}

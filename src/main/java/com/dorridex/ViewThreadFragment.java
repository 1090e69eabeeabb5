/*
 * Shows one message thread in a list and lets the user reply to it, or compose the first message
 * of a new thread when the launching intent carries no thread id. While a thread id is known, a
 * Timer fetches the thread from ODService every 5 seconds on a background thread and posts
 * renderMessages to the UI thread. The first render builds the adapter and later renders append
 * only messages whose ids are not yet shown. Sending runs in an AsyncTask that cancels the poller,
 * waits on _mutex for any in-flight poll to finish, sends, then restarts polling. The options menu
 * deletes the thread or opens the other party's profile.
 */
package com.dorridex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.model.InboxItemRecipient;
import com.dorridex.model.Message;
import com.dorridex.model.MessageThread;
import com.dorridex.model.NewMessage;
import com.dorridex.services.ODService;
import com.dorridex.util.ManualResetEvent;
import com.dorridex.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields below are shared between the UI thread and the Timer's background thread, which writes
 * _messageThread and _errorCount.
 */
public class ViewThreadFragment extends ListFragment implements View.OnClickListener {

    final String TAG = "ViewThreadFragment";

    /**
     * A new Timer and task are created on every startPolling call; stopPolling and the send task
     * cancel the current Timer.
     */
    private Timer _poller = null;
    private TimerTask _pollerTask = null;

    /**
     * Null means a new thread is being composed; it comes from the intent's "id" extra or from the
     * id returned by a successful send.
     */
    private String _threadId = null;
    /**
     * Replaced by each successful poll and read by renderMessages on the UI thread.
     */
    private MessageThread _messageThread = null;

    /**
     * Starts unset, is reset at the start of each poll and set in its finally block, so the send
     * task's waitOne pairs with a poll's completion.
     */
    private ManualResetEvent _mutex = new ManualResetEvent(false);

    /**
     * Stays null until the first render with data; its being non-null switches renderMessages from
     * first-time setup to incremental refresh.
     */
    private ItemAdapter _itemAdapter = null;

    /**
     * Set after a successful send so the next refresh that adds messages scrolls to the bottom
     * even if the user had scrolled away; cleared after that scroll.
     */
    private boolean _forceScrollToBottom = false;

    /**
     * Starts from the intent's "userid" extra, is replaced by the first recipient's guid on first
     * render, and is sent as the recipient of a new thread and to ProfileActivity.
     */
    private String _recipientUserId = null;

    private MenuItem _deleteMenuItem = null;
    private TextView _subjectHeadingTextView = null;
    private TextView _headingTextView = null;
    private EditText _subjectTextBox = null;
    private EditText _messageTextBox = null;
    private ProgressBar _sendingProgressBar = null;
    private ProgressBar _loadingProgressBar = null;
    private ImageView _sentIndicatorImageView = null;
    private ListView _listView = null;
    private Button _sendButton = null;

    /**
     * Counts consecutive failed polls; any success sets it back to 0.
     */
    private int _errorCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_view_thread, null);

        _sendButton = (Button)view.findViewById(R.id.btnSendMessage);

        _subjectHeadingTextView = (TextView)view.findViewById(R.id.subjectHeading);
        _headingTextView = (TextView)view.findViewById(R.id.heading);
        _subjectTextBox = (EditText)view.findViewById(R.id.subject);
        _messageTextBox = (EditText)view.findViewById(R.id.message);
        _sendingProgressBar = (ProgressBar)view.findViewById(R.id.sendingProgressIndicator);
        _loadingProgressBar = (ProgressBar)view.findViewById(android.R.id.progress);
        _sentIndicatorImageView = (ImageView)view.findViewById(R.id.sentIndicator);

        _listView = (ListView)view.findViewById(android.R.id.list);

        _sendButton.setOnClickListener(this);

        // onCreate has already read _threadId, so this picks the layout: a new thread shows the
        // subject box and hides the list and headings, while an existing thread shows the loading
        // spinner until the first poll renders.
        if(_threadId == null) {
            _loadingProgressBar.setVisibility(View.GONE);
            _subjectTextBox.setVisibility(View.VISIBLE);
            _subjectHeadingTextView.setVisibility(View.GONE);
            _headingTextView.setVisibility(View.GONE);
            _listView.setVisibility(View.GONE);
        }
        else {
            _loadingProgressBar.setVisibility(View.VISIBLE);
            _subjectTextBox.setVisibility(View.GONE);
            _subjectHeadingTextView.setVisibility(View.VISIBLE);
            _headingTextView.setVisibility(View.VISIBLE);
            _listView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setHasOptionsMenu(true);

        // The ids come from the hosting activity's intent, not from fragment arguments.
        Intent i = getActivity().getIntent();
        _threadId = i.getStringExtra("id");
        _recipientUserId = i.getStringExtra("userid");

        Log.d(TAG, "Got thread id from bundle: " + _threadId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Log.d(TAG, "onCreateOptionsMenu");

        inflater.inflate(R.menu.menu_view_thread, menu);

        _deleteMenuItem = menu.findItem(R.id.action_delete_thread);
        // Delete is hidden for an unsent new thread; the send task shows it again after the first
        // successful send.
        _deleteMenuItem.setVisible(_threadId != null);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        ListView listView = getListView();
        listView.setDivider(getResources().getDrawable(R.color.divider));
        listView.setDividerHeight(10);
        listView.setClickable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // A new thread has nothing to poll, so polling first starts when a send succeeds; onStop
        // cancels it and onStart restarts it.
        if(_threadId != null) {
            startPolling();
        }
    }

    private void startPolling() {

        // poll the server for messages, new thread detail etc
        _pollerTask = new TimerTask() {
            @Override
            public void run() {
               _mutex.reset();

                try {
                    // A fresh service object per poll; a thrown exception leaves the previous
                    // _messageThread in place.
                    _messageThread = (new ODService()).getThread(_threadId);
                    Log.d(TAG, "Successfully retrieved the latest thread data");

                    // renderMessages touches views and must run on the UI thread.
                    _listView.post(new Runnable() {
                        @Override
                        public void run() {

                            renderMessages();
                        }
                    });

                    // reset the error counter as we've been successful
                    _errorCount = 0;
                }
                catch (final Exception ex) {

                    _errorCount++;

                    Log.d(TAG, "Poller exception: " + ex.toString());

                    // only throw an alert box if we keep having problems.
                    if (_errorCount > 10) {

                        // stop the polling
                        stopPolling();

                        _listView.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showErrorDetail(ex, null, null, getFragmentManager(), getActivity(), null);
                            }
                        });
                    }
                }
                finally {

                    // Set on success and failure alike, so a waiting sender is not left blocked by
                    // an exception.
                    _mutex.set();
                }
            }
        };

        _poller = new Timer();
        // Delay 0 fetches immediately, then every 5000 ms at a fixed rate.
        _poller.scheduleAtFixedRate(_pollerTask, 0, 5000);
    }

    private void renderMessages() {

        // Hidden on every render, including one where no thread data is held.
        _loadingProgressBar.setVisibility(View.GONE);
        // populate the list if we have the data
        if (_messageThread != null) {

            // first time
            if (_itemAdapter == null) {

                // The recipient at index 0 is treated as the other party for the heading and for
                // _recipientUserId.
                InboxItemRecipient person = _messageThread.recipients.get(0);

                _headingTextView.setText("Between you and " + person.firstName);
                _subjectHeadingTextView.setText("Subject: " + _messageThread.subject);
                _listView.setVisibility(View.VISIBLE);

                _recipientUserId = person.guid;

                // The adapter is backed by this first fetched messages list; later polls replace
                // _messageThread but not the adapter's list.
                _itemAdapter = new ItemAdapter(getActivity(), R.layout.thread_list_item, _messageThread.messages);

                setListAdapter(_itemAdapter);

                // scroll to the bottom after layout.
                _listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _listView.smoothScrollToPositionFromTop(_itemAdapter.getCount() - 1, -200, 500);
                    }
                }, 400);
            }
            // subsequent refreshes
            else {
                // do we have new messages?
                if (_messageThread.messages.size() > _itemAdapter._items.size()) {

                    // Was the last message in view when we start this?
                    boolean scrollPositionWasAlreadyAtBottom = (getListView().getLastVisiblePosition() == _itemAdapter._items.size() - 1);

                    // add the new ones to list adapter
                    for (int i = 0; i < _messageThread.messages.size(); i++) {

                        boolean found = false;

                        for (int j = 0; j < _itemAdapter._items.size(); j++) {

                            if (_messageThread.messages.get(i).id.equals(_itemAdapter._items.get(j).id))
                                found = true;
                        }

                        if (!found)
                            _itemAdapter.add(_messageThread.messages.get(i));
                    }

                    // if they're position last item, scroll to the bottom
                    if (scrollPositionWasAlreadyAtBottom || _forceScrollToBottom) {

                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                getListView().smoothScrollToPositionFromTop(_itemAdapter.getCount() - 1, 0, 500);
                            }
                        });

                        _forceScrollToBottom = false;
                    }
                    // if they're not still look at the message, then toast
                    else {

                        Toast.makeText(getActivity(), "New message alert: Swipe down to see.", Toast.LENGTH_SHORT).show();
                    }
                } else
                    _messageThread = null;
            }
        }
    }

    /**
     * Public and called from the poller itself, from onStop and indirectly after send; _poller is
     * not cleared, so repeated calls just cancel the same Timer again.
     */
    public void stopPolling() {
        if (_poller != null)
            _poller.cancel();
    }

    public void sendMessage(View view) {

        NewMessage msg = new NewMessage();

        msg.newMessageBody = _messageTextBox.getText().toString();

        // Only an empty string is rejected; whitespace-only text passes this length check.
        if (msg.newMessageBody.length() == 0) {
            Toast.makeText(getActivity(), "Please type a message first", Toast.LENGTH_SHORT).show();
            return;
        }
        else {

            // A reply needs only the thread id, while a new thread needs a recipient and a
            // subject, also rejected only when empty.
            if(_threadId != null) {
                msg.id = _threadId;
            } else {

                msg.recipientId = _recipientUserId;
                msg.subject = _subjectTextBox.getText().toString();

                if (msg.subject.length() == 0) {
                    Toast.makeText(getActivity(), "Please type a subject first", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Sending and typing stay disabled until onPostExecute runs, which blocks a second send of
        // the same text.
        _sendingProgressBar.setVisibility(View.VISIBLE);

        _sendButton.setEnabled(false);
        _messageTextBox.setEnabled(false);

        AsyncTask<NewMessage, Void, String> asyncTask = new AsyncTask<NewMessage, Void, String>() {

            // Captured on the background thread and reported in onPostExecute on the UI thread.
            private Exception _ex;

            @Override
            protected String doInBackground(NewMessage... params) {

                Log.d(TAG, "Starting waiting for the poller to finish");
                // because I want all this occurring after the poller has finished processing them!
                if (_poller != null) {

                    _poller.cancel();

                    try {
                        _mutex.waitOne();
                        Log.d(TAG, "---> SUCCESSFULLY WAITED FOR PENDING SERVICE CALL!");
                    } catch (Exception ex) {
                        Log.d(TAG, "ERROR about the _mutex.waitOne() blah blah. " + ex.toString());
                    }
                }

                Log.d(TAG, "ABOUT TO send the message");

                String id = null;
                try {
                    Thread.sleep(1000);
                    // Returns the thread id; on failure id stays null and _ex holds the cause.
                    id = (new ODService()).sendMessage(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    _ex = e;
                }

                return id;
            }


            @Override
            protected void onPostExecute(String id) {


                // A returned id turns a new-thread screen into an existing one, so polling,
                // deletion and rendering now target it.
                if (id != null)
                    _threadId = id;

                _sendingProgressBar.setVisibility(View.GONE);

                _sendButton.setEnabled(true);
                _messageTextBox.setEnabled(true);

                // On failure polling resumes only if a thread exists, since a never-sent new
                // thread has none.
                if (_ex != null) {

                    // re-enable the poller, once there is a thread to poll
                    if (_threadId != null)
                        startPolling();

                    Utils.showErrorDetail(_ex, null, null, getFragmentManager(), getActivity(), null);

                } else {

                    // we need to scroll when the next poller executes and this is the flag for that
                    _forceScrollToBottom = true;

                    // re-enable the poller
                    Log.d(TAG, "Re-enabling the poller...");
                    // Creates a new Timer, replacing the one cancelled in doInBackground; its
                    // first poll runs at once and will show the sent message.
                    startPolling();
                    Log.d(TAG, "Making the UI state changes...");

                    // reset the UI
                    _messageTextBox.setText("");
                    _headingTextView.setVisibility(View.VISIBLE);

                    _subjectHeadingTextView.setVisibility(View.VISIBLE);
                    // Assumes onCreateOptionsMenu has already run and filled _deleteMenuItem.
                    _deleteMenuItem.setVisible(true);
                    _subjectTextBox.setVisibility(View.GONE);
                    _sentIndicatorImageView.setVisibility(View.VISIBLE);

                    // just to show the tick for a second or so
                    _sentIndicatorImageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _sentIndicatorImageView.setVisibility(View.GONE);
                        }
                    }, 1000);
                }

            }

        };

        asyncTask.execute(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        if (item.getItemId() == R.id.action_delete_thread) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setMessage("Are you sure you wish to delete this entire message thread? It cannot be undone");

            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Shown before the task starts and dismissed in onPostExecute whether or not
                    // the call failed.
                    final ProgressDialog prg = ProgressDialog.show(getActivity(), "Deleting...", "Please wait...");

                    AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {

                        private Exception _ex;

                        @Override
                        protected Void doInBackground(Void... params) {

                            try {

                                Thread.sleep(500);

                                (new ODService()).unobserveThread(_threadId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                _ex = e;
                            }


                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {

                            prg.dismiss();

                            if (_ex != null) {
                                Utils.showErrorDetail(_ex, null, null, getFragmentManager(), getActivity(), null);
                                return;
                            }

                            // Only reached on success, leaving the thread view for
                            // EventListActivity.
                            Intent i = new Intent(getActivity(), EventListActivity.class);
                            startActivity(i);
                        }
                    };
                    deleteTask.execute();
                }
            });

            alert.setNegativeButton("No", null);

            alert.setTitle("Delete thread?");

            alert.show();
        }
        else if(item.getItemId() == R.id.action_view_profile) {

            Intent i = new Intent(getActivity(), ProfileActivity.class);

            i.putExtra("userid", _recipientUserId);

            startActivity(i);
        }
        else {

            // Items this fragment does not handle fall back to the default handling.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        // The send button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.btnSendMessage:
                sendMessage(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

        // Keeps the Timer from polling and posting to views while the fragment is not visible.
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    /**
     * Binds each Message to a thread_list_item row showing body, sender and sent date.
     */
    private class ItemAdapter extends ArrayAdapter<Message> {
        private ArrayList<Message> _items;

        public ItemAdapter(Context context, int textViewResourceId, ArrayList<Message> items) {
            super(context, textViewResourceId, items);
            // Keeps the same list ArrayAdapter holds, so add() grows _items and renderMessages can
            // compare against it.
            this._items = items;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so messages cannot be selected or clicked.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused; only new ones are inflated.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.thread_list_item, null);
            }

            Message item = _items.get(position);
            // Null items and absent views are skipped, leaving a recycled row's old text in place.
            if (item != null) {
                TextView subject = (TextView) view.findViewById(R.id.body);
                if (subject != null) {
                    subject.setText(item.body);
                }

                TextView senderName = (TextView) view.findViewById(R.id.senderName);
                if (senderName != null) {
                    senderName.setText(item.sentBy);
                }

                TextView date = (TextView) view.findViewById(R.id.date);
                if (date != null) {
                    date.setText(item.getSentDateString());
                }
            }

            return view;
        }
    }
}

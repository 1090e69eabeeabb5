/*
 * Shows the user's message threads as a list under a fixed header, and opens ViewThreadActivity
 * with a thread's id when a row is tapped. Every onStart runs an AsyncTask that fetches the inbox
 * from ODService. Its onPostExecute installs a new ItemAdapter holding the items, or an empty one
 * after an error. The _paused flag, set by onPause and cleared by onResume, decides whether that
 * error is reported through Utils.showErrorDetail.
 */
package com.dorridex;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.model.InboxItem;
import com.dorridex.services.ODService;
import com.dorridex.util.Utils;

import java.util.ArrayList;

public class InboxFragment
  extends ListFragment
{
  private final String TAG = "InboxFragment";
  /**
   * The latest inbox fetch; a new one is started on every onStart.
   */
  private AsyncTask<Void, Void, ArrayList<InboxItem>> _task;
  /**
   * The list the current adapter shows, used to map taps to threads; a failed fetch leaves it
   * unchanged.
   */
  private ArrayList<InboxItem> _items;
  /**
   * Inflated in onCreateView and added to the list in onActivityCreated, so it exists before it is
   * added.
   */
  private View _headerView = null;
  /**
   * Starts true, so an error that arrives before the first onResume shows no dialog.
   */
  private boolean _paused = true;
  
  public InboxFragment()
  {
    Log.d(TAG, "CTOR");
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d(TAG, "onCreateView");
    setListAdapter(null);
    View view = super.onCreateView(inflater, container, savedInstanceState);
    this._headerView = inflater.inflate(R.layout.inbox_list_header, null);
    return view;
  }
  
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    Log.d(TAG, "onActivityCreated");
    ListView listView = getListView();
    listView.setDivider(getResources().getDrawable(R.color.divider));
    listView.setDividerHeight(10);
    // Added as not selectable, so the header cannot be tapped, but it still takes position 0.
    listView.addHeaderView(this._headerView, null, false);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Subtracts one from position to skip the header: tapping the first thread gives position
        // 1 and reads _items index 0.
        Intent intent = new Intent(InboxFragment.this.getActivity(), ViewThreadActivity.class);
        // Position 0 is the header view
        intent.putExtra("id", InboxFragment.this._items.get(position - 1).id);
        InboxFragment.this.startActivity(intent);
      }
    });
  }
  
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    Log.d(TAG, "onAttach");
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate");
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    Log.d(TAG, "onDestroy");
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    Log.d(TAG, "onDestroyView");
  }
  
  public void onDetach()
  {
    super.onDetach();
    Log.d(TAG, "onDetach");
  }
  
  public void onPause()
  {
    super.onPause();
    this._paused = true;
    Log.d(TAG, "onPause");
  }
  
  public void onResume()
  {
    super.onResume();
    // Only between onResume and onPause does the fragment count as visible for error reporting.
    this._paused = false;
    Log.d(TAG, "onResume");
  }
  
  public void onStart()
  {
    super.onStart();
    Log.d(TAG, "onStart");
    // The application context is captured here on the UI thread for the adapters built later in
    // onPostExecute.
    final Context ctx = getActivity().getApplicationContext();
    this._task = new AsyncTask<Void, Void, ArrayList<InboxItem>>()
    {
      private Exception _ex;
      
      protected ArrayList<InboxItem> doInBackground(Void... params)
      {
        try
        {
          return new ODService().getInbox();
        }
        catch (Exception ex)
        {
          // Stores the failure and returns null, so onPostExecute can handle it on the UI thread.
          this._ex = ex;
          ex.printStackTrace();
        }
        return null;
      }
      
      protected void onPostExecute(ArrayList<InboxItem> items)
      {
        if (this._ex != null)
        {
          // The dialog appears only while resumed, but the empty adapter is installed either way,
          // so the list always gets an adapter.
          if (!InboxFragment.this._paused) {
            Utils.showErrorDetail(this._ex, null, null, InboxFragment.this.getFragmentManager(), InboxFragment.this.getActivity(), null);
          }
          InboxFragment.this.setListAdapter(new ItemAdapter(ctx, R.layout.inbox_list_item, new ArrayList<InboxItem>()));
          return;
        }
        InboxFragment.this._items = items;
        InboxFragment.this.setListAdapter(new ItemAdapter(ctx, R.layout.inbox_list_item, items));
      }
    };
    this._task.execute();
  }
  
  public void onStop()
  {
    super.onStop();
    Log.d(TAG, "onStop");
  }
  
  private class ItemAdapter
    extends ArrayAdapter<InboxItem>
  {
    private ArrayList<InboxItem> _items;
    
    public ItemAdapter(Context context, int resource, ArrayList<InboxItem> items)
    {
      super(context, resource, items);
      this._items = items;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view = convertView;
      // Rows are recycled, so each typeface is set in both branches; otherwise a read thread drawn
      // in a reused unread row would stay bold.
      if (convertView == null) {
        view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inbox_list_item, null);
      }
      InboxItem item = this._items.get(position);
      if (item != null)
      {
        TextView subject = (TextView)view.findViewById(R.id.subject);
        if (subject != null)
        {
          subject.setText(item.subject);
          if (item.unread) {
            subject.setTypeface(Typeface.DEFAULT_BOLD);
          } else {
            subject.setTypeface(Typeface.DEFAULT);
          }
        }
        TextView recipientName = (TextView)view.findViewById(R.id.recipientName);
        if (recipientName != null)
        {
          // Shows only the first recipient's first name.
          recipientName.setText(item.recipients.get(0).firstName);
          if (item.unread) {
            recipientName.setTypeface(Typeface.DEFAULT_BOLD);
          } else {
            recipientName.setTypeface(Typeface.DEFAULT);
          }
        }
        TextView sentDate = (TextView)view.findViewById(R.id.date);
        if (sentDate != null)
        {
          sentDate.setText(item.getSentDateString());
          if (item.unread) {
            sentDate.setTypeface(Typeface.DEFAULT_BOLD);
          } else {
            sentDate.setTypeface(Typeface.DEFAULT);
          }
        }
      }
      return view;
    }
  }
}

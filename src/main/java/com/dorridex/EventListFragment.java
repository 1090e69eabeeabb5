/*
 * Shows a list of upcoming events fetched from ODService, one row per EventSummary with date,
 * venue, price and a background picture. onStart runs LoadList once per retained instance.
 * LoadList builds a fresh empty buffer and adapter and starts GetEventSummariesTask, whose
 * onPostExecute attaches the adapter and copies the fetched events into it, or hands the exception
 * to onError. Each row's getView tags its ImageView and calls loadListingBackgroundImage, which
 * downloads the picture off the UI thread and keeps it in the shared _cache. retry repeats the
 * whole load after a failure and restores the progress view.
 */
package com.dorridex;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.interfaces.IRetryable;
import com.dorridex.model.EventSummary;
import com.dorridex.model.SearchResult;
import com.dorridex.services.ODService;
import com.dorridex.ui.events.EventDetailActivity;
import com.dorridex.util.Config;
import com.dorridex.util.IOUtils;
import com.dorridex.util.UIAsyncTask;
import com.dorridex.util.Utils;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class EventListFragment
  extends ListFragment
  implements IRetryable
{
  private final String TAG = "EventListFragment";
  private ItemAdapter _adapter;
  /**
   * Holds the list given to the current adapter until a load succeeds, then points at the fetched
   * events list instead.
   */
  private ArrayList<EventSummary> _buffer;
  // Downloaded listing images, keyed by image URL
  private ConcurrentHashMap<String, Bitmap> _cache = new ConcurrentHashMap<String, Bitmap>();
  /**
   * Set only after a successful fetch; together with the retained instance it stops onStart from
   * fetching again each time the fragment restarts.
   */
  private boolean _haveLoadedEvents;
  /**
   * The load in progress, cleared in onPostExecute whether it finished or was cancelled.
   */
  private EventListFragment.GetEventSummariesTask _task;
  
  /**
   * Each call replaces the buffer, adapter and task. The new adapter is not attached to the list
   * until onPostExecute succeeds, so a failed load leaves whatever adapter the list already had.
   */
  private void LoadList()
  {
    this._buffer = new ArrayList<EventSummary>();
    this._adapter = new ItemAdapter(getActivity().getApplicationContext(), R.layout.pictorial_event_list_item, this._buffer);
    this._task = new GetEventSummariesTask();
    this._task.execute();
  }
  
  /**
   * Does nothing for a null blob name, which leaves the row's image cleared by getView. The
   * background step checks the cache first, so rows scrolled back into view reuse the bitmap
   * instead of downloading it again.
   */
  private void loadListingBackgroundImage(final ImageView placeholder, final String blobName)
  {
    if (blobName != null) {
      new UIAsyncTask<String, Void, Bitmap>(getFragmentManager(), getActivity(), false)
      {
        public Bitmap doBackgroundWork(String... params)
          throws Exception
        {
          // The whole URL, fixed query string included, is the cache key, so changing the sizing
          // parameters misses every entry cached under the old URL.
          String imageUrl = Config.BASE_URL + "/blobs/venue-images/" + params[0] + "?quality=80&format=jpg&mode=crop&height=510&width=640&scale=both";
          if (EventListFragment.this._cache.containsKey(imageUrl))
          {
            Log.d(TAG, "Retrieving from cache: " + imageUrl);
            return EventListFragment.this._cache.get(imageUrl);
          }
          Log.d(TAG, "Download image: " + imageUrl);
          // A failed download throws out of doBackgroundWork before anything is cached, so the
          // next request for that URL tries again.
          byte[] buf = IOUtils.toByteArray((InputStream)new URL(imageUrl).getContent());
          Bitmap bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length);
          EventListFragment.this._cache.put(imageUrl, bmp);
          return bmp;
        }
        
        public void onSuccess(Bitmap result)
        {
          // The row may show another event by now
          if (blobName.equals(placeholder.getTag())) {
            placeholder.setImageBitmap(result);
          }
        }
      }.execute(blobName);
    }
  }
  
  /**
   * Puts the failure into the list area: it hides the progress layout, shows android.R.id.empty
   * with a fixed message, then passes this fragment as the IRetryable, with the tag "eventslist",
   * to Utils.showErrorDetail. The null checks let it run after the view is gone.
   */
  private void onError(Exception ex)
  {
    View view = getView();
    if (view != null)
    {
      LinearLayout layout = (LinearLayout)view.findViewById(android.R.id.progress);
      if (layout != null) {
        layout.setVisibility(View.GONE);
      }
      TextView inlineMessage = (TextView)view.findViewById(android.R.id.empty);
      if (inlineMessage != null)
      {
        inlineMessage.setVisibility(View.VISIBLE);
        inlineMessage.setText("Sorry, there was a problem and we're unable to show a list of events at the moment.");
      }
    }
    Utils.showErrorDetail(ex, this, "eventslist", getFragmentManager(), getActivity(), null);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d(TAG, "onCreateView");
    // Inflates without a parent; the layout must hold the ListView that ListFragment looks up,
    // plus the progress and empty views that onError and retry toggle.
    return inflater.inflate(R.layout.fragment_event_list, null);
  }
  
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    Log.d(TAG, "onActivityCreated");
    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Intent intent = new Intent(EventListFragment.this.getActivity(), EventDetailActivity.class);
        // position indexes _items, the list handed to the ArrayAdapter constructor and filled by
        // add(), so it lines up with the rows shown.
        intent.putExtra("id", EventListFragment.this._adapter._items.get(position).id);
        EventListFragment.this.startActivity(intent);
      }
    });
    getListView().setDividerHeight(0);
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
    // Keeps this instance, with its image cache and loaded flag, across activity recreation.
    setRetainInstance(true);
    setHasOptionsMenu(true);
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
    Log.d(TAG, "onPause");
  }
  
  public void onResume()
  {
    super.onResume();
    Log.d(TAG, "onResume");
  }
  
  public void onStart()
  {
    super.onStart();
    Log.d(TAG, "onStart");
    // Only the first start, or a start after a failed load, fetches; after a success, later starts
    // reuse what was loaded.
    if (!this._haveLoadedEvents) {
      LoadList();
    }
  }
  
  public void onStop()
  {
    super.onStop();
    Log.d(TAG, "onStop");
  }
  
  /**
   * The tag is ignored. Any retry shows the progress view again, hides the error message and
   * starts a completely new load.
   */
  public void retry(String tag)
  {
    getView().findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
    getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
    LoadList();
  }
  
  private class GetEventSummariesTask
    extends AsyncTask<Void, Void, SearchResult>
  {
    private Exception _exception = null;
    
    protected SearchResult doInBackground(Void... params)
    {
      try
      {
        // Waits half a second before every request, retries included.
        Thread.sleep(500L);
        SearchResult eventSummaries = new ODService().getEventSummaries();
        Log.d(TAG, "GOT THE DATA");
        return eventSummaries;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // The exception is kept for onPostExecute, which runs on the UI thread and decides what to
        // show; null is returned in its place.
        this._exception = e;
      }
      return null;
    }
    
    protected void onPostExecute(SearchResult result)
    {
      if (!isCancelled())
      {
        if (this._exception == null)
        {
          // The adapter is attached only on success, and the events are appended to it afterwards.
          EventListFragment.this.setListAdapter(EventListFragment.this._adapter);
          // result is never null here, because doInBackground returns null only after setting
          // _exception.
          EventListFragment.this._buffer = result.events;
          // A null or empty events list skips the copy and leaves the list without rows, yet it
          // still counts as loaded below.
          if ((EventListFragment.this._buffer != null) && (EventListFragment.this._buffer.size() > 0))
          {
            EventListFragment.this._adapter.notifyDataSetChanged();
            // The adapter still wraps the list made in LoadList, so pointing _buffer at
            // result.events shows nothing until each event is added; three fetched events become
            // three add calls and three rows.
            for (int i = 0; i < EventListFragment.this._buffer.size(); i++)
            {
              EventListFragment.this._adapter.add(EventListFragment.this._buffer.get(i));
            }
          }
          EventListFragment.this._adapter.notifyDataSetChanged();
          EventListFragment.this._haveLoadedEvents = true;
          Log.d(TAG, "Event data retrieved!");
        }
        else
        {
          EventListFragment.this.onError(this._exception);
        }
      }
      else
      {
        Log.d(TAG, "onPostExecute:cancelled");
      }
      // Cleared in every outcome, cancellation included.
      EventListFragment.this._task = null;
    }
  }
  
  private class ItemAdapter
    extends ArrayAdapter<EventSummary>
  {
    private ArrayList<EventSummary> _items;
    
    public ItemAdapter(Context context, int resource, ArrayList<EventSummary> items)
    {
      super(context, resource, items);
      this._items = items;
    }
    
    /**
     * Reuses convertView when the list supplies one, so every field must be set again for each row
     * to overwrite the previous event's values.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view = convertView;
      if (view == null) {
        view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pictorial_event_list_item, null);
      }
      EventSummary summary = this._items.get(position);
      if (summary != null)
      {
        TextView headline = (TextView)view.findViewById(R.id.headline);
        if (headline != null) {
          // specifics, when present, replaces headline as the row title.
          headline.setText(summary.specifics != null ? summary.specifics : summary.headline);
        }
        TextView where = (TextView)view.findViewById(R.id.where);
        // venueName is trimmed and locationSummary is appended after a comma when present, so
        // "Town Hall " and "Leeds" give "Town Hall, Leeds".
        if (where != null) {
          where.setText(summary.venueName.trim() + (summary.locationSummary != null ? ", " + summary.locationSummary : ""));
        }
        TextView info = (TextView)view.findViewById(R.id.info);
        // "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 shows "12.5" and
        // 10.0 shows "10".
        String price = new DecimalFormat("#.##").format(summary.ticketPrice);
        if (info != null)
        {
          // With ageRange "18-30" and a price of 12.5 the line reads "Age range: 18-30   Tickets:
          // £12.5"; without an age range it reads only "Tickets: £12.5".
          if (summary.ageRange == null) {
            info.setText("Tickets: £" + price);
          } else {
            info.setText("Age range: " + summary.ageRange.trim() + "   Tickets: £" + price);
          }
        }
        TextView dayName = (TextView)view.findViewById(R.id.dayName);
        if (dayName != null) {
          dayName.setText(summary.getShortDay());
        }
        TextView day = (TextView)view.findViewById(R.id.day);
        if (day != null) {
          day.setText(summary.getDay());
        }
        TextView monthName = (TextView)view.findViewById(R.id.monthName);
        if (monthName != null) {
          monthName.setText(summary.getMonthName());
        }
        ImageView photo = (ImageView)view.findViewById(R.id.image);
        // Clearing the bitmap stops a recycled row from showing the previous event's picture while
        // the new one loads; the tag set next is what onSuccess compares against.
        photo.setImageBitmap(null);
        photo.setTag(summary.listingBackgroundImageUri);
        EventListFragment.this.loadListingBackgroundImage(photo, summary.listingBackgroundImageUri);
      }
      return view;
    }
  }
}

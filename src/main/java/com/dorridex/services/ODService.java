/*
 * Client for a JSON web service rooted at Config.SVC_URL. Each public method builds an endpoint
 * URL and, where needed, a Gson-serialised payload, then calls processRequest. It then calls
 * handleResponse, which turns any status other than 200 into an exception, and deserialises
 * ServerResponse.json into a model type. processRequest creates a fresh HTTP client per call and
 * adds username and token cookies taken from the ApplicationModel singleton. It POSTs when a
 * payload is given and GETs otherwise, reading JSON or PNG bodies into a ServerResponse. login
 * writes the token captured from the response cookies back into ApplicationModel, so later
 * requests are sent with it.
 */
package com.dorridex.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorridex.model.ApplicationModel;
import com.dorridex.model.Booking;
import com.dorridex.model.BookingResponse;
import com.dorridex.model.ConfirmBookingPayload;
import com.dorridex.model.Deal;
import com.dorridex.model.EventDetail;
import com.dorridex.model.InboxItem;
import com.dorridex.model.Match;
import com.dorridex.model.MessageThread;
import com.dorridex.model.MyEvent;
import com.dorridex.model.NewMessage;
import com.dorridex.model.Prize;
import com.dorridex.model.Profile;
import com.dorridex.model.SearchResult;
import com.dorridex.model.User;
import com.dorridex.util.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ODService 
{
    private static final String TAG = "ODService";
    /**
     * The pattern has no time-zone field, so formatting and parsing use the formatter's default
     * zone.
     */
    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ss";    
    
    /**
     * Shares getMatchesOrMet with getMatches and differs only in endpoint name.
     */
    public ArrayList<Match> getListOfPeopleIveMet(int eventId) 
            throws Exception
    {
        return getMatchesOrMet(eventId, "PeopleIveMet");
    }

    public ArrayList<Match> getMatches(int eventId) 
            throws Exception
    {
        return getMatchesOrMet(eventId, "Matches");
    }

    public ArrayList<Prize> getMyPrizes(int eventId) 
            throws Exception
    {
        // The one-argument processRequest passes a null payload, so this is a GET, for example
        // SVC_URL + "MyPrizes/3" for event 3.
        ServerResponse resp = processRequest(Config.SVC_URL + "MyPrizes" + "/" + eventId);
        
        handleResponse(resp);
        
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds Prize
        // objects instead of a list of maps.
        Type prizeList =
                new TypeToken<ArrayList<Prize>>() {}.getType();        

        // When the status is 200 but the content type was not JSON, resp.json is null and Gson
        // returns null here.
        ArrayList<Prize> items = new Gson().fromJson(resp.json, prizeList);
        
        return items; 
    }
    
    public String getPushNotification(int pushNotificationId) 
            throws Exception
    {
        ServerResponse resp = processRequest(Config.SVC_URL + "PushNotification" + "/" + pushNotificationId);
        
        handleResponse(resp);        

        // The body is a JSON string literal, so Gson strips its quotes and unescapes it.
        return new Gson().fromJson(resp.json, String.class);         
    }    

    private ArrayList<Match> getMatchesOrMet(int eventId, String apiCallName) 
            throws Exception
    {
        // For example, eventId 7 with "Matches" requests SVC_URL + "Matches/7".
        ServerResponse resp = processRequest(Config.SVC_URL + apiCallName + "/" + eventId);
        
        handleResponse(resp);
        
        Type matchList =
                new TypeToken<ArrayList<Match>>() {}.getType();        

        ArrayList<Match> items = new Gson().fromJson(resp.json, matchList);
        
        return items;        
    }
        
    public SearchResult getEventSummaries() throws Exception
    {
        // A new formatter per call, because SimpleDateFormat instances are not thread-safe.
        DateFormat dateFormat = new SimpleDateFormat(ISO8601);

        // The current time, to the second, in the device's default zone.
        String d = dateFormat.format(new Date());

        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();

        // The date goes into the query unencoded; the pattern yields only digits, hyphens, a 'T'
        // and colons. Only the first page, pageIndex=0, is requested.
        ServerResponse resp = processRequest(Config.SVC_URL + "Search?afterDate=" + d + "&pageIndex=0");

        handleResponse(resp);  

        SearchResult result = gson.fromJson(resp.json, SearchResult.class);             

        return result;
    }
    
    public String getUserId(int assignedNumber, int eventId) throws Exception
    {        
        Gson gson = new Gson();    

        // For example, assignedNumber 12 and eventId 5 request SVC_URL + "GetUserId/12?eventId=5".
        ServerResponse resp = processRequest(Config.SVC_URL + "GetUserId" +  "/" + assignedNumber + "?eventId=" + eventId);

        handleResponse(resp);  
        
        String result = gson.fromJson(resp.json, String.class);

        return result;
    }

    public Profile getProfile(String userId) throws Exception
    {        
        Gson gson = new Gson();    

        // userId is appended to the path as given, without URL encoding.
        ServerResponse resp = processRequest(Config.SVC_URL + "Profile" +  "/" + userId);

        handleResponse(resp);  

        return gson.fromJson(resp.json, Profile.class);
    }   
    
    public Prize attemptPrizeWin(int eventId) throws Exception
    {        
        Gson gson = new Gson();    

        ServerResponse resp = processRequest(Config.SVC_URL + "AttemptPrizeWin" +  "/" + eventId);

        handleResponse(resp);  

        return gson.fromJson(resp.json, Prize.class);
    }        
    
    public Profile getCurrentUserProfile() throws Exception
    {        
        // Built with the ISO8601 pattern so any Date fields in the profile parse with it.
        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();    

        ServerResponse resp = processRequest(Config.SVC_URL + "CurrentUserProfile");

        handleResponse(resp);  

        return gson.fromJson(resp.json, Profile.class);
    }
    
    public Profile getRandomProfile(int eventId) throws Exception
    {        
        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();    

        ServerResponse resp = processRequest(Config.SVC_URL + "RandomProfile/" + eventId);

        handleResponse(resp);  

        return gson.fromJson(resp.json, Profile.class);
    }        
    
    public void saveCurrentUserProfile(Profile currentUserProfile) throws Exception
    {
        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();

        // The same date pattern is used for writing, so dates round-trip with
        // getCurrentUserProfile.
        String json = gson.toJson(currentUserProfile);

        // A non-null payload makes this a POST. The response body is not read after the status
        // check.
        ServerResponse resp = processRequest(Config.SVC_URL + "CurrentUserProfile", json);

        handleResponse(resp);
    }

    public boolean saveMatch(int userEventId, String hostUserId, String matchType, boolean metPerson) throws Exception
    {
        // The payload's field names become the JSON keys; hostUserId is sent as userId.
        SaveMatchPayload payload = new SaveMatchPayload();
        payload.matchType = matchType;
        payload.userEventId = userEventId;
        payload.userId = hostUserId;
        payload.hasMetPerson = metPerson;

        Gson gson = new Gson();

        ServerResponse resp = processRequest(Config.SVC_URL + "SaveMatch", gson.toJson(payload));

        handleResponse(resp);  

        // The server answers with a bare JSON true or false.
        return gson.fromJson(resp.json, boolean.class);
    }

    /**
     * Called from NotificationService's background task with a fresh GCM registration id.
     */
    public void registerDevice(String registrationIdToken) throws Exception
    {        
        DeviceRegistrationPayload payload = new DeviceRegistrationPayload();
        payload.token = registrationIdToken;

        Gson gson = new Gson();

        String json = gson.toJson(payload);

        ServerResponse response = processRequest(Config.SVC_URL + "RegisterDevice", json);

        handleResponse(response);
    }    

    public void associateDeviceToUser() throws Exception
    {        
        ApplicationModel appModel = ApplicationModel.getInstance(null);

        // With no stored registration id, no request is made and the method returns quietly.
        if(appModel.getGcmRegistrationId() != null)
        {
            DeviceRegistrationPayload payload = new DeviceRegistrationPayload();
            payload.token = appModel.getGcmRegistrationId();

            Gson gson = new Gson();

            ServerResponse response = processRequest(Config.SVC_URL + "AssociateDeviceToUser", gson.toJson(payload));

            handleResponse(response);            
        }
    }

    public void unobserveThread(String threadId) throws Exception
    {
        Gson gson = new Gson();   
        
        // threadId is serialised as a JSON string, so abc is sent as the quoted text "abc".
        ServerResponse response = processRequest(Config.SVC_URL + "UnobserveThread", gson.toJson(threadId));

        handleResponse(response);            
    }
    
    public void dissociateDeviceFromUser() throws Exception
    {        
        ApplicationModel appModel = ApplicationModel.getInstance(null);

        // Same guard as associateDeviceToUser: nothing is sent unless a registration id is stored.
        if(appModel.getGcmRegistrationId() != null)
        {
            DeviceRegistrationPayload payload = new DeviceRegistrationPayload();
            payload.token = appModel.getGcmRegistrationId();

            Gson gson = new Gson();

            ServerResponse response = processRequest(Config.SVC_URL + "DissociateDeviceFromUser", gson.toJson(payload));

            handleResponse(response);            
        }
    }

    public ArrayList<InboxItem> getInbox() throws Exception
    {
        // An explicit null payload makes this a GET, like the one-argument overload.
        ServerResponse response = processRequest(Config.SVC_URL + "GetInbox", null);

        handleResponse(response);            

        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();

        Type wrapperList =
                new TypeToken<ArrayList<InboxItem>>() {}.getType();        

        ArrayList<InboxItem> items = gson.fromJson(response.json, wrapperList);

        return items;
    }

    public ArrayList<MyEvent> getMyEvents() throws Exception
    {
        ServerResponse response = processRequest(Config.SVC_URL + "MyEvents");

        handleResponse(response);            

        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();

        Type wrapperList =
                new TypeToken<ArrayList<MyEvent>>() {}.getType();        

        ArrayList<MyEvent> items = gson.fromJson(response.json, wrapperList);

        return items;  
    } 
    
    public MyEvent getMyEvent(int eventId) throws Exception
    {
        ServerResponse response = processRequest(Config.SVC_URL + "MyEvent" + "/" + eventId);

        handleResponse(response);            

        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();

        return gson.fromJson(response.json, MyEvent.class); 
    } 
    
    public MessageThread getThread(String threadId) throws Exception
    {
        ServerResponse response = processRequest(Config.SVC_URL + "GetThread" + "/" + threadId);

        handleResponse(response);            

        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();

        return gson.fromJson(response.json, MessageThread.class); 
    } 
    
    public User getCurrentUser() throws Exception
    {
        ServerResponse response = processRequest(Config.SVC_URL + "CurrentUser");
        
        handleResponse(response);            

        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();

        User retVal = gson.fromJson(response.json, User.class);
        
        return retVal; 
    }
    
    public EventDetail getEventDetail(int eventId) throws Exception
    {
        ServerResponse response = processRequest(Config.SVC_URL + "Detail/" + eventId);
        
        handleResponse(response);            

        Gson gson = new GsonBuilder()
            .setDateFormat(ISO8601)
            .create();

        EventDetail retVal = gson.fromJson(response.json, EventDetail.class);
        
        return retVal; 
    }    

    public Bitmap getTicketImageStream (int eventId) throws Exception 
    {
        ServerResponse response = processRequest(Config.SVC_URL + "MyTicket" + "/" + eventId);
        
        handleResponse(response);            
        
        // image is set only when the content type contains image/png. A 200 response of any other
        // type returns null.
        return response.image;
    }
    
    public String sendMessage(NewMessage msg) throws Exception 
    {
        Gson gson = new Gson();
        
        String json = gson.toJson(msg);
        
        ServerResponse response = processRequest(Config.SVC_URL + "SendMessage", json);
        
        handleResponse(response);            
        
        // The server returns the id of the thread the message went to, as a JSON string.
        String threadId = gson.fromJson(response.json, String.class);
        
        return threadId;
    }
    
    public List<String> validateBooking(Booking booking) throws Exception
    {
        Gson gson = new Gson();
        
        String json = gson.toJson(booking);
        
        ServerResponse response = processRequest(Config.SVC_URL + "ValidateBooking", json);
        
        handleResponse(response);            
        
        Type type = new TypeToken<List<String>>(){}.getType();
        
        // A list of validation messages from the server.
        List<String> validationMessages = gson.fromJson(response.json, type);  
        
        return validationMessages;
    }
    
    public Deal calculateDeal(Booking booking) throws Exception
    {
        Gson gson = new Gson();
        
        String json = gson.toJson(booking);
        
        ServerResponse response = processRequest(Config.SVC_URL + "CalculateDeal", json);
        
        handleResponse(response);            
        
        Deal deal = gson.fromJson(response.json, Deal.class);
        
        return deal;            
    }    
    
    public BookingResponse confirmBooking(ConfirmBookingPayload confirmBookingPayload) throws Exception
    {
        Gson gson = new Gson();
        
        String json = gson.toJson(confirmBookingPayload);
        
        ServerResponse response = processRequest(Config.SVC_URL + "ConfirmBooking", json);
        
        handleResponse(response);            
        
        return gson.fromJson(response.json, BookingResponse.class);        
    }
    
    public boolean login(String username, String password) throws Exception
    {
        LoginPayload p = new LoginPayload();
        p.username = username;
        p.password = password;
        
        Gson gson = new Gson();

        // The password travels only in this POST body. The request log prints its length, not its
        // content.
        String payload = gson.toJson(p, LoginPayload.class);

        ServerResponse response = processRequest(Config.SVC_URL + "login", payload);   
        
        handleResponse(response); 

        boolean result = gson.fromJson(response.json, boolean.class);  

        // Only on a true result are the username and the token captured from the response cookies
        // stored.
        if(result)
        {
            ApplicationModel appModel = ApplicationModel.getInstance(null);

            appModel.doLogin(username, response.token);

            appModel.save();

            // Runs after the model is updated, because processRequest builds its cookies from that
            // model.
            associateDeviceToUser();
        }        

        return result;
    }    

    public void bookWithCredits(int eventId) throws Exception
    {
        // The body is built by concatenation, so eventId 42 is sent as {eventId:42}.
        ServerResponse response = processRequest(Config.SVC_URL + "bookWithCredits", 
                "{eventId:" + eventId + "}");   
        
        handleResponse(response); 
    }
    
    public ServerResponse processRequest(String url) 
            throws IOException, ClientProtocolException, ConnectivityException 

    {
        // Null payload means GET.
        return processRequest(url, null);
    }

    public ServerResponse processRequest(String url, String payload) 
            throws IOException, ClientProtocolException, ConnectivityException 

    {
        Log.d(TAG, "URL: " + url);

        HttpParams timeout = new BasicHttpParams();
        // Connection timeout of 80000 ms (80 s) and socket read timeout of 60000 ms (60 s), both
        // in milliseconds.
        HttpConnectionParams.setConnectionTimeout(timeout, 80000);
        HttpConnectionParams.setSoTimeout(timeout, 60000);

        ServerResponse retVal = new ServerResponse();

        // A new client for each request, shut down before returning, so no connections or cookies
        // carry over between calls.
        DefaultHttpClient client = new DefaultHttpClient(timeout);

        ApplicationModel appModel = ApplicationModel.getInstance(null);

        // Cookies are attached only when both username and token are present; otherwise the
        // request goes without them.
        if(appModel.getUsername() != null && appModel.getToken() != null)
        {
            BasicCookieStore cookieStore = new BasicCookieStore();

            BasicClientCookie userNameCookie = new BasicClientCookie("username", appModel.getUsername());
            userNameCookie.setPath("/");    
            // HttpClient sends a cookie only when its domain matches the request host, so
            // Config.COOKIE_DOMAIN must match the host in Config.SVC_URL.
            userNameCookie.setDomain(Config.COOKIE_DOMAIN);

            BasicClientCookie tokenCookie = new BasicClientCookie("token", appModel.getToken());
            tokenCookie.setPath("/");    
            tokenCookie.setDomain(Config.COOKIE_DOMAIN);

            cookieStore.addCookie(userNameCookie);
            cookieStore.addCookie(tokenCookie);

            client.setCookieStore(cookieStore);
        }

        HttpRequestBase req;

        // Any non-null payload, even an empty string, makes a POST.
        if(payload != null)
        {
            HttpPost post = new HttpPost(url);
            // Only the size is logged; payloads may carry credentials
            Log.d(TAG, "Payload sent: " + payload.length() + " chars");
            // The body is encoded as UTF-8.
            StringEntity entity = new StringEntity(payload, "UTF-8");
            entity.setContentType("application/json");
            post.setEntity(entity);  
            req = post;
        }
        else 
        {
            req = new HttpGet(url);
        }

        req.setHeader("User-Agent", "ODService-Java");        
        req.setHeader("Accept", "application/json");
        
        HttpResponse response;
        
        try
        {
            // ClientProtocolException is a subclass of IOException, so protocol errors are wrapped
            // as ConnectivityException too.
            response = client.execute(req);            
        }
        catch (IOException exception) 
        {
            throw (ConnectivityException) new ConnectivityException().initCause(exception);
        }
        
        // The session token, where the service has set one
        for (Cookie cookie : client.getCookieStore().getCookies())
        {
            // The store holds the cookies added above plus any the server set. If the server sets
            // no new token, the token that was sent is read back. With several "token" cookies,
            // the last one seen wins.
            if (cookie.getName().equals("token"))
            {
                retVal.token = cookie.getValue();
            }
        }

        int code = response.getStatusLine().getStatusCode();

        String json = null;

        // Content types are matched by substring, so "application/json; charset=utf-8" takes the
        // JSON branch.
        Header contentTypeHeader = response.getFirstHeader("content-type");

        if(contentTypeHeader != null)
        {
            retVal.contentType = contentTypeHeader.getValue();

            Log.d(TAG, "Content-Type header = " + retVal.contentType);

            if(retVal.contentType.contains("json"))
            {
                InputStream stream = response.getEntity().getContent();

                StringBuilder sb = new StringBuilder();
                // No charset is given, so the stream is decoded with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;

                // readLine drops line breaks, so lines are joined without them. That is harmless
                // for JSON, where raw newlines can only be whitespace.
                while((line = reader.readLine())!=null)
                {
                    sb.append(line);
                }            
                reader.close();

                json = sb.toString();

                Log.d(TAG, "RECEIVED JSON:\n" + json);

                retVal.json = json;
                retVal.statusCode = code;                
            }
            else if(retVal.contentType.contains("image/png"))
            {
                Log.d(TAG, "Downloading PNG");

                HttpEntity entity = response.getEntity();
                // The whole entity is buffered before decoding. decodeStream yields null for data
                // it cannot decode.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                InputStream instream = bufHttpEntity.getContent();
                retVal.image = BitmapFactory.decodeStream(instream);
                retVal.json = json;
                retVal.statusCode = code;
            }
            else
            {
                // Any other content type records only the status code; the body is not read and
                // json stays null.
                retVal.json = json;
                retVal.statusCode = code;
            }
        }
        else
        {
            Log.d(TAG, "NO CONTENT-TYPE TAG");

            retVal.json = json;
            retVal.statusCode = code;
        }

        // Releases the client's connections. Each request builds its own client, so none of them
        // is reused.
        client.getConnectionManager().shutdown();

        return retVal;
    }     

    /**
     * Checks run in this order: 401 throws UnauthorizedServiceException, 500 is decoded from its
     * body, and any other code but 200 throws a generic exception. So 201 or 204 also throw, and
     * only 200 returns normally.
     */
    private void handleResponse(ServerResponse response) throws Exception
    {
        if(response.statusCode == 401)
        {
            throw new UnauthorizedServiceException();
        }
        
        if(response.statusCode == 500)
        {
            if(response.json == null)
            {
                throw new Exception("Server error. No json-formatted response.");
            }
            else
            {                    
                // The whole body is searched for the class name, and BusinessException is tested
                // before UnexpectedServiceException, so a body containing both names takes this
                // branch.
                if(response.json.contains("BusinessException"))
                {
                    // Gson fills the public fields message and booking_error_code from the JSON
                    // keys of the same names.
                    BusinessException result = new Gson().fromJson(response.json, BusinessException.class);  
                    
                    // The JSON key message fills the public field, not the Throwable detail
                    // message. A new exception is built so that getMessage() returns the server
                    // text.
                    BusinessException ex = new BusinessException(result.message);
                    
                    ex.booking_error_code = result.booking_error_code;

                    throw ex;                        
                }
                else if(response.json.contains("UnexpectedServiceException"))
                {
                    // error_code is filled from the JSON, and this deserialised instance is thrown
                    // as it is.
                    UnexpectedServiceException result = new Gson().fromJson(response.json, UnexpectedServiceException.class);
                    
                    throw result;
                }
                else
                {
                    throw new Exception("Server error. JSON formatted. It's not of a recognised type: " 
                            + response.json);
                }
            }
        }
        else if(response.statusCode != 200)
        {
            throw new Exception("The server returned an unrecognised status code: " + response.statusCode);
        }       
    }
    
    /**
     * Result of one request: json is set only for JSON content types, image only for PNG, and
     * token from the cookie store.
     */
    private class ServerResponse
    {
        public int statusCode;
        public String json;
        public Bitmap image;
        public String contentType;        
        public String token;
    }    
    
    /**
     * Field names are used as the JSON keys of the login body.
     */
    private class LoginPayload
    {
        public String username;
        public String password;
    }
    
    private class DeviceRegistrationPayload
    {
        public String token;
        /**
         * Each registration payload sends deviceType "android" alongside the token.
         */
        public String deviceType = "android";
    }  
    
    /**
     * Field names are used as the JSON keys of the SaveMatch body.
     */
    private class SaveMatchPayload
    {
        public String matchType; 
        public boolean hasMetPerson;
        public String userId;
        public int userEventId;
    }
    
        
}

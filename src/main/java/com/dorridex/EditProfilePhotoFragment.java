/*
 * Shows and replaces the current user's profile photo. When the view is built it downloads the
 * existing photo named by the profile. The user can then take a new one with the camera into a
 * fixed temporary file, or pick one through a content chooser. Either way the image is decoded
 * downsampled by a power of two, rotated by ExifUtil from the file's metadata, shown, and uploaded
 * at once as a JPEG in a multipart POST carrying the login as cookies. The bitmap is cached in
 * _photo; setRetainInstance keeps it across recreation, and onResume puts it back on the new
 * ImageView.
 */
package com.dorridex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.model.ApplicationModel;
import com.dorridex.model.Profile;
import com.dorridex.util.Config;
import com.dorridex.util.ExifUtil;
import com.dorridex.util.IOUtils;
import com.dorridex.util.UIAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class EditProfilePhotoFragment extends Fragment implements View.OnClickListener {

	private final String TAG = "EditProfilePhotoFragment";
	/**
	 * Most recent bitmap, whether downloaded, captured or picked; save uploads this one.
	 */
	private Bitmap _photo = null;
	private Profile _profile=null;
	private ImageView _image;
	private Button _takePictureButton, _galleryButton;
	private TextView _instructionsTextView;
	
	/**
	 * MAX_DIM is the requested width both in the download query and in the local decode, where the
	 * requested height is 0. JPG_QUALITY is the 0 to 100 compression quality of the upload.
	 */
	private final int MAX_DIM=1000, JPG_QUALITY=90;
	
	static final int REQUEST_IMAGE_CAPTURE = 1;  //take photo with camera request
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }
    
    public void setProfile(Profile p) {
        this._profile = p;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_edit_profile_photo, null);

		_image = (ImageView)v.findViewById(R.id.photoHolder);
		_takePictureButton = (Button) v.findViewById(R.id.action_take_photo);
		_takePictureButton.setOnClickListener(this);
		_galleryButton = (Button)v.findViewById(R.id.action_from_gallery);
		_instructionsTextView =(TextView)v.findViewById(R.id.instructions);
		
		// Opens a chooser over apps that can return an openable image; EXTRA_LOCAL_ONLY asks for
		// content already on the device.
		_galleryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
                 intent.setType("image/*");
			     intent.setAction(Intent.ACTION_GET_CONTENT);
			     intent.addCategory(Intent.CATEGORY_OPENABLE);
				 intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			     startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
			}
		});
		
		if (_profile != null && _profile.profilePhotoUrl != null) {
			loadPhoto(_profile.profilePhotoUrl);
		}
		return v;
	}
	
	@Override
	public void onResume()
	{
		// Puts the cached bitmap onto the ImageView created for this view instance, for example
		// after rotation, without downloading again.
		if (_photo != null)
			_image.setImageBitmap(_photo);
		super.onResume();
	}
	
	private void loadPhoto(final String photoUrl) {
		// A cached bitmap skips the download.
		if (_photo != null) {
			_image.setImageBitmap(_photo);
		} else {
			new UIAsyncTask<Void, Void, Bitmap>(this.getFragmentManager(), this.getActivity(), false, "Loading photo...", "Please wait...") {

				@Override
				public Bitmap doBackgroundWork(Void... params) throws Exception {
					// For example, a photoUrl of /p/1.jpg requests Config.BASE_URL followed by
					// /p/1.jpg?width=1000, so photoUrl is joined directly onto BASE_URL.
					String url = Config.BASE_URL + photoUrl +"?width=" + MAX_DIM;
					Log.d(TAG, "Downloading image from: " + url);
					byte[] buf = IOUtils.toByteArray((InputStream)new URL(url).getContent());
					return BitmapFactory.decodeByteArray(buf, 0, buf.length);
				}

				@Override
				public void onSuccess(Bitmap result) {
					_photo = result;
					_image.setImageBitmap(result);
				}

			}.execute();


			
		}
	}
	
	private void dispatchTakePictureIntent() {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // The camera app writes the full picture to the temp file instead of returning it in the
	    // result intent, which is why onActivityResult reads the file. If no app can handle the
	    // capture intent, the tap does nothing.
	    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(getActivity())));
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
	            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	    }
	}
	
	/**
	 * Makes a folder named after the package directly under the external storage root and returns
	 * the same image.tmp inside it on every call, so each capture overwrites the last.
	 */
	private File getTempFile(Context context){
        // <external storage>/<package name>/image.tmp
            final File path = new File( Environment.getExternalStorageDirectory(), context.getPackageName() );
            if(!path.exists()){
                    path.mkdir();
            }
            return new File(path, "image.tmp");
    }
	
    private static final int SELECT_PICTURE = 2;

    private String selectedImagePath;

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  
          // Results from other requests, or cancelled ones, are ignored.
          if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
                  try {
                          final File file = getTempFile( this.getActivity() );
                          // Decodes the temp file the camera just wrote, then corrects orientation
                          // using the same file's EXIF data.
                          _photo = EditProfilePhotoFragment.decodeSampledBitmapFromResource(file.getAbsolutePath(), MAX_DIM, 0);
                          _photo = ExifUtil.rotateBitmap(file.getAbsolutePath(), _photo);
                          Log.d(TAG, "IMAGE DMIENSIONS: W=" + _photo.getWidth() + ", H=" + _photo.getHeight());
                          _image.setImageBitmap(_photo);
                          save();
                  } catch (Exception e) { 
                          e.printStackTrace();
                          Toast.makeText(getActivity(), "Sorry, there was an error accessing that image", Toast.LENGTH_LONG).show();
                  }
          } else if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
        	  
              // The chooser returns a content URI, which getPath turns into a file path so the
              // same file-based decode and EXIF rotation can be used.
              Uri selectedImageUri = data.getData();
              try {
	              selectedImagePath = getPath(selectedImageUri);
	              _photo = decodeSampledBitmapFromResource(selectedImagePath, MAX_DIM, 0);
	              // decodeFile returns null for a file it can't decode; nothing is shown or
	              // uploaded then.
	              if (_photo == null) {
	            	  Toast.makeText(getActivity(), "Sorry, there was an error accessing that image. Try using one from the camera roll", Toast.LENGTH_LONG).show();
	              } else {
		             _photo = ExifUtil.rotateBitmap(selectedImagePath, _photo);
		             _image.setImageBitmap(_photo);
		             save();
	              }
              } catch (Exception ex) {
            	  ex.printStackTrace();
            	  Toast.makeText(getActivity(), "Sorry, there was an error accessing that image. Try using one from the camera roll", Toast.LENGTH_LONG).show();
              }
          }
      }

      
      private String getPath(Uri uri) {
          String s = null;
          if (uri != null) {
              // Asks the content provider for the MediaStore DATA column, which holds a file path.
              String[] projection = { android.provider.MediaStore.Images.Media.DATA };
              @SuppressWarnings("deprecation")
              Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
              if (cursor != null) {
                  int column_index = cursor
                          .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                  cursor.moveToFirst();
                  s = cursor.getString(column_index);
              } else {
                  // With no cursor, the URI's own path is used as it is, which suits file URIs.
                  s = uri.getPath();
              }
          }

          return s;
      }
      
  	/**
  	 * Picks the largest power of two that keeps half the raw width and half the raw height above
  	 * the requested sizes. With the height of 0 used here, only width limits it. A 4000 by 3000
  	 * image gives halves 2000 and 1500; the loop doubles to 2 and stops, since 2000/2 = 1000 is
  	 * not above 1000, so it decodes at 2000 by 1500. Images up to 2000 wide keep 1. Wider images
  	 * end up between reqWidth and about twice reqWidth.
  	 */
  	public static int calculateInSampleSize(
  			BitmapFactory.Options options, int reqWidth, int reqHeight) {
  		// Raw height and width of image
  		final int height = options.outHeight;
  		final int width = options.outWidth;
  		int inSampleSize = 1;

  		if (height > reqHeight || width > reqWidth) {

  			// Calculate ratios of height and width to requested height and
  			// width
  			final int halfHeight = height / 2;
  			final int halfWidth = width / 2;

  			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
  			// height and width larger than the requested height and width.
  			while ((halfHeight / inSampleSize) > reqHeight
  					&& (halfWidth / inSampleSize) > reqWidth) {
  				inSampleSize *= 2;
  			}
  		}

  		return inSampleSize;
  	}
  	
  	
	public static Bitmap decodeSampledBitmapFromResource(
			String path, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass allocates no pixels and only fills outWidth and outHeight, which
		// calculateInSampleSize reads.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() ==R.id.action_take_photo)
			dispatchTakePictureIntent();
	}
	
	private void save() {
		
		new UIAsyncTask<Void, Void, Void>(getFragmentManager(), getActivity(), true, "Saving", "Please wait...", 300)
		{

			@Override
			public Void doBackgroundWork(Void... params) throws Exception {
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Recompresses the downsampled, rotated bitmap, so the upload is this JPEG and not
				// the original file.
				_photo.compress(Bitmap.CompressFormat.JPEG, JPG_QUALITY, bos);
				
				byte[] data = bos.toByteArray();
				DefaultHttpClient client = new DefaultHttpClient();
				
				ApplicationModel appModel = ApplicationModel.getInstance(null);
				// Login cookies are attached only when both username and token are known;
				// otherwise the POST goes out without them.
				if (appModel.getUsername() != null && appModel.getToken() != null) {
					BasicCookieStore cookieStore = new BasicCookieStore();
					BasicClientCookie userNameCookie = new BasicClientCookie("username", appModel.getUsername());
					userNameCookie.setPath("/");
					userNameCookie.setDomain(Config.COOKIE_DOMAIN);
					
					BasicClientCookie tokenCookie = new BasicClientCookie("token", appModel.getToken());
					tokenCookie.setPath("/");
					tokenCookie.setDomain(Config.COOKIE_DOMAIN);
					cookieStore.addCookie(userNameCookie);
					cookieStore.addCookie(tokenCookie);
					client.setCookieStore(cookieStore);  
				}
				
				
				HttpPost post = new HttpPost(Config.SVC_URL + "CurrentUserProfilePhoto");
				MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
				// BROWSER_COMPATIBLE mode writes the part headers the way a browser form upload
				// does; the single part is named photo with file name photo.jpg.
				entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				entityBuilder.addPart("photo", new ByteArrayBody(data, ContentType.DEFAULT_BINARY, "photo.jpg"));
				HttpEntity entity = entityBuilder.build();
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				int code = response.getStatusLine().getStatusCode();
				// The connection manager is shut down before the status check, so a non-200 reply
				// still releases it. Any status other than 200 then throws, and that exception is
				// what marks the upload as failed.
				client.getConnectionManager().shutdown();
				Log.d(TAG, "STATUS CODE: " + code);
				if (code != 200)
					throw new Exception("The server returned status code " + code);
				Log.d(TAG, "Uploaded profile image!");
				return null;
			}

			@Override
			public void onSuccess(Void result) {
				Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_LONG).show();
			}
			
		}.execute();
	}
}

/*
 * Shows photo thumbnails that ship as app assets in a grid or a list, opens a photo in a detail
 * screen on tap, and offers set-as-wallpaper and share from a long-press context menu. onCreate
 * sizes the columns from the display and attaches a ThumbnailAdapter, whose ThumbnailHolders send
 * taps to openPhoto and build the context menu. onContextItemSelected reads the action from the
 * menu group id and the adapter position from the item id. Setting a wallpaper first asks for
 * write-storage permission and keeps the position in pendingPosition until
 * onRequestPermissionsResult. It then either streams the asset to WallpaperManager or copies it
 * into the public pictures folder and offers it through an attach-data chooser, while
 * wallpaperPending is shared with a receiver that shows a success toast.
 */
package com.mivorio.dev672710.app690303;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery177622 extends MivorioActivity implements OnPhotoClickListener {
	/**
	 * Static so the static ThumbnailHolder can read it; it decides whether the share menu item and
	 * the context-menu listener are added.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads, so a flag change after that does not reach
	 * already-loaded code.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private static MivorioActivity.AdHelper helper = new MivorioActivity.AdHelper();
	
	ThumbnailAdapter adapter;
	/**
	 * -1 means not looked up yet; onCreate resolves it only while it still holds -1.
	 */
	int galleryId = -1;
	/**
	 * Set to 2 just before a wallpaper permission request; onRequestPermissionsResult only acts on
	 * code 2.
	 */
	int permissionRequestCode;
	/**
	 * Position saved across the asynchronous permission request so the result callback knows which
	 * photo to use.
	 */
	private int pendingPosition;
    private int selectedIndex = -1;
    /**
     * True only between this activity calling setStream and the next wallpaper-changed broadcast;
     * WallpaperReceiver reads and clears it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Square thumbnail edge in pixels, computed in onCreate and handed to the adapter as the cell
     * size.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * 1 selects a grid with spacing; 0 and any other value select a vertical list.
     */
    private int layoutType = 1;

	@Override
	protected final boolean shouldShowAds() {
		return helper.isEnabled(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
		}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery177622_activity_title);
	}

	@Override
	protected final boolean isDetailActivity() {
		return false;
	}

	@Override
	protected final String getScreenName() {
		return "Photo Index";
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_index_main);
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Register the intent receiver for wallpaper
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // activity's whole life.
        this.registerReceiver(wallpaperReceiver, filter);
    	
    	if (galleryId == -1)
    	{
    		galleryId = GalleryIdProvider.getGalleryId(this);
    	}
        setupActivity();
        
        recyclerView = findViewById(R.id.recycler);
    	if (recyclerView != null)
    	{
    		Display display   = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	    // Starts from a third of the shorter screen side, rounds the column count up, then
    	    // widens the columns to fill the width. For a 1920x1080 landscape display: min(640,
    	    // 360) = 360, 1920 / 360 = 5, 5 < 5.33 so 6 columns, and 1920 / 6 = 320 px each. For
    	    // 1080x1920: 360, 3 columns, 360 px.
    	    columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
    	    spanCount = display.getWidth() / columnWidth;
    	    // Rounding up keeps each column no wider than the first estimate; the last division
    	    // removes the leftover gap except for an integer remainder.
    	    if (spanCount < ((double)display.getWidth() / columnWidth))
    	      spanCount++;
    	    columnWidth = display.getWidth() / spanCount;
    	    
	    	recyclerView.setHasFixedSize(true);
	    	
	        switch (layoutType)
	        {
	        case 0:
	            layoutManager = new LinearLayoutManager(this);
	        	break;
	        case 1:
	            layoutManager = new GridLayoutManager(this, spanCount);
	        	break;
	        default:
	            layoutManager = new LinearLayoutManager(this);
	        	break;
	        }
	        recyclerView.setLayoutManager(layoutManager);

	        // specify an adapter
	        adapter = new ThumbnailAdapter(this, columnWidth, this);

	        if (layoutType == 1)
	        {
	      	  // Spacing is only added in grid mode; list mode has no decoration.
	      	  recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
	        }

	        recyclerView.setAdapter(adapter);
    	}
    	
		// The banner is loaded here and again in reloadAds into the same layout.
		LinearLayout contentAdLayout  = findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

    @Override
    public final void reloadAds() {
    	super.reloadAds();
    	
		LinearLayout contentAdLayout  = findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout);
    }

    @Override
	public boolean onContextItemSelected(MenuItem item)
    {
		// The item id carries the adapter position set in onCreateContextMenu.
		// RecyclerView.NO_POSITION (-1) means the holder had no position, so the item is passed to
		// the superclass.
		int position = item.getItemId();
		if (position == RecyclerView.NO_POSITION)
		{
			return super.onContextItemSelected(item);
		}
    	// The group id selects the action: 1 is wallpaper, 3 is share. Group 2 is consumed with no
    	// action, and any other group goes to the superclass.
    	switch(item.getGroupId()) {
    	case 1:
    		if (wallpaperEnabled)
    		{
    			// Request permission first
    			permissionRequestCode = 2;
        		// Both values are stored before the permission check because the grant arrives
        		// later in onRequestPermissionsResult.
        		pendingPosition = position;

    			if (ContextCompat.checkSelfPermission(Gallery177622.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

        	        // Explanation for permission request first
        			if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Gallery177622.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        				String message = getString(R.string.file_save_permission_request);

        				// Show a dialog with OK and Cancel
        				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        				    public void onClick(DialogInterface dialog, int which) {
        				        switch (which){
        				        case DialogInterface.BUTTON_POSITIVE:
                    				// Request permission
                    				android.support.v4.app.ActivityCompat.requestPermissions(Gallery177622.this,
                    		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    		                permissionRequestCode);
        				            break;

        				        case DialogInterface.BUTTON_NEGATIVE:
        				            //No button clicked
        				            break;
        				        }
        				    }
        				};

        				builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogListener)
        				    .setNegativeButton(android.R.string.cancel, dialogListener).create().show();
        			}
        	        else {
        	            // Request permission. It's possible this can be auto answered if device policy
        	            // sets the permission in a given state or the user denied the permission
        	            // previously and checked "Never ask again".
        	            android.support.v4.app.ActivityCompat.requestPermissions(Gallery177622.this,
        	                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
        	                    permissionRequestCode);
        	        }
        		}
        		// If permission is already granted
        		else
        		{
        			// With permission already held, the wallpaper is set right away without a
        			// request round-trip.
        			setWallpaper(position);
        		}
    		}
    		break;
    	case 2:
    		break;
    	case 3:
    		if (shareEnabled)
    		{
    			Intent intent = null;
    			Intent sendIntent = new Intent(Intent.ACTION_SEND);
    			sendIntent.setType("image/jpeg");
    			// Returns the asset-relative path, or an empty string when the array entry is
    			// empty; no chooser is started in that case.
    			String path = getPhotoPath(position);
    			if (path != "")
    			{
    				// Share the asset through the app's content provider
    				sendIntent.putExtra(Intent.EXTRA_STREAM,
    						Uri.parse("content://com.mivorio.dev672710.app690303.provider.FileAssetProvider/" + path));
    				// A chooser lets the user pick the target app for the image/jpeg stream.
    				intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
    			}
    			if (intent != null)
    			{
    				startActivity(intent);
    			}
    		}
    		break;
    	default:
    		return super.onContextItemSelected(item);
    	}
    	// Reached for groups 1, 2 and 3, marking the menu event as consumed even when the action
    	// was disabled.
    	return true;
    }
    
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // An empty grantResults array, seen when the request is interrupted, leaves the wallpaper
        // unset.
        switch (requestCode) {
        case 2:
            // Check if the only required permission has been granted
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		setWallpaper(pendingPosition);
            }
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	private String getPhotoPath(int position)
	{
		String result = "";
        // Positions come from the adapter, which lists a different array, so this array must hold
        // the matching full-size file at each index; an index past its end throws
        // ArrayIndexOutOfBoundsException.
        String[] photoFiles = Gallery177622.this.getResources().getStringArray(R.array.Gallery177622_photo_files);
		if (photoFiles[position] != "")
			result = "Gallery177622/gallery_690303_672710_177622/" + photoFiles[position];
		return result;
	}
    
    /**
     * Sets the wallpaper in one of two ways. Before Gingerbread, when the helper does not ask for
     * a chooser, it streams the asset directly. Otherwise it copies the photo into the gallery and
     * asks another app to apply it.
     */
    private void setWallpaper(int position)
    {
    	if (wallpaperEnabled)
    	{
    	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
    	    		!WallpaperHelper.useChooser())
    	    {
    			// Use setStream API (SDK 5+)
    	    	String path = getPhotoPath(position);

    	    	if (path != "")
    			{
    				try {
    	    			// Set before setStream so the wallpaper-changed broadcast caused by this
    	    			// call produces the success toast; cleared again if opening or streaming
    	    			// fails.
    	    			wallpaperPending = true;
    					// try-with-resources closes the asset stream whether or not setStream
    					// throws.
    					try (InputStream input = getResources().getAssets().open(path)) {
    						WallpaperManager manager = WallpaperManager.getInstance(this);
    						manager.setStream(input);
    					}
    				} catch (IOException e) {
    	    			wallpaperPending = false;
    					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    				}
    			}   
    		} else {
    			if (wallpaperEnabled)
    			{
				
		    		String path = getPhotoPath(position);

		    		if (path != "")
		    		{
			    		// Saved under the wallpaper name, for example wallpaper.jpg, or
			    		// wallpaper1.jpg if that already exists.
			    		Uri imageURI = copyPhotoToGallery(position, wallpaperEnabled);
			
			    		File imageFile = new File(imageURI.getPath());
					
			    		// Obtain content URI rather than file URI
			    		String filePath = imageFile.getAbsolutePath();
		    			ContentResolver cr = getContentResolver();
			    		// Looks up the MediaStore row whose DATA column equals the copied file's
			    		// absolute path, to get a content URI that other apps can open.
			    		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
			    				new String[]{filePath}, null );
					
			    		Uri contentURI = null;

			    		if (cursor != null && cursor.moveToFirst())
			    		{
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							contentURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			    		} else if (imageFile.exists()) {
			    			ContentValues values = new ContentValues();
			    			values.put(MediaStore.Images.Media.DATA, filePath);
			    			contentURI = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    		}
			    		if (cursor != null)
			    			cursor.close();
					
			    		if (contentURI != null)
			    		{
							// Let the user pick the app that sets the image
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							// ACTION_ATTACH_DATA with an image type reaches apps that offer "set
							// as"; the mimeType extra repeats the type for receivers that read it
							// from extras.
							intent.setDataAndType(contentURI, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags give the chosen app access to the MediaStore URI it
							// receives.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		
				            try {
				                startActivity(chooserIntent);
				            } catch (ActivityNotFoundException e) {
				            	// Reached when no app handles the chooser: the system wallpaper
				            	// picker is shown if available, otherwise the asset is streamed
				            	// directly as in the first branch.
				            	if (WallpaperHelper.hasWallpaperPicker())
				            	{
				            		WallpaperHelper.showWallpaperPicker(this);
				            	} else {
				            		try {
			    	    				if (path != "")
			    	    				{
			    	    					try {
			    	    		    			// Same flag handling as the direct branch, so the
			    	    		    			// receiver can report success.
			    	    		    			wallpaperPending = true;
			    	    						try (InputStream input = getResources().getAssets().open(path)) {
			    	    							WallpaperManager manager = WallpaperManager.getInstance(this);
			    	    							manager.setStream(input);
			    	    						}
			    	    					} catch (IOException e2) {
			    	    		    			wallpaperPending = false;
			    	    						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			    	    					}
			    	    				}
				            		} catch (NullPointerException npe) {
				            		}
				            	}
		                	}
						}
					}
    			}
    		}
    	}
    }
    
    /**
     * Copies an image from the app assets to the gallery
     * @param position			Position of the photo within the photo list
     * @param wallpaper			whether the copy is saved under the wallpaper name
     */
    private Uri copyPhotoToGallery(int position, boolean wallpaper)
    {
        Uri resultUri = null;
    	String filePath = getPhotoPath(position);
    	String fileName = "";
    	String extension = "";
    	
    	if(filePath != "")
    	{
        	// Generate a file name for saving on the SD card
        	Uri fileUri = Uri.parse(filePath);
        	if(fileUri != null)
        	{
	        	String assetFileName = fileUri.getLastPathSegment();
	        	// The extension includes the dot: for an asset path ending in a12.jpg the last
	        	// segment is a12.jpg and the extension is .jpg.
	        	extension = assetFileName.substring(assetFileName.lastIndexOf("."));

	        	if (wallpaper){
	        		// Use a different name for wallpapers
	        		if(assetFileName != null && !"".equals(assetFileName))
	        		{
	            	extension = assetFileName.substring(assetFileName.lastIndexOf("."));
	            	// In wallpaper mode every photo shares the seed name, so repeated copies
	            	// become wallpaper.jpg, wallpaper1.jpg and so on.
	            	fileName = "wallpaper";
	        		} else {
	        			// If no name is available, use a generic name
	        			fileName = "wallpaper";
	        			extension = ".jpg";
	        		}
	        	} else {
	        		// Keep the asset's own name
	        		if(assetFileName != null && !"".equals(assetFileName))
	        		{
	            	fileName = assetFileName;
	        		} else {
	        			// If no name is available, use a generic name
	        			fileName = "image";
	        			extension = ".jpg";
	        		}
	        	}
	        	
	    		File rootDir = null;
	    		// Froyo and later get the public pictures directory from the platform; older
	    		// builds assemble the same Pictures subfolder path by hand.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
	    		{
	        		rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Kaligrafi Wallpaper");
	    		} else {
	        		rootDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kaligrafi Wallpaper");
	    		}
	    		
	    		// Save the file in the public pictures folder
	    		if (!rootDir.exists())
	    			rootDir.mkdirs();

	    		// Copy the file from assets to SD card
	    		// Try to generate a unique file name
	    		String fileURI = null;
	    		String path = rootDir.getAbsolutePath();
	    		if (path != null)
	    		{
	    			fileURI = uniqueFileName(path, fileName, extension);
	    		}
	    		
	    		File photoFile = null;
	    		if (fileURI != null)
	    		{
		    		resultUri = Uri.parse(fileURI);
					if (resultUri != null)
						photoFile = new File(resultUri.getPath());
	    		}

				if (photoFile != null)
				{
					try {
						// openFd only works for assets stored uncompressed in the APK; otherwise
						// it throws an IOException, handled below.
						copyAsset(getResources().getAssets().openFd(filePath), photoFile);
						// The scan broadcast asks the media scanner to index the new file so
						// gallery apps and MediaStore can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partly written copy is deleted before the failure toast.
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
        	}
    	}
    	
    	return resultUri;
    }
    
	/** 
	 * Get a unique filename based on a seed
	 * @param directory			directory to seek a unique name from
	 * @param seed				seed value for the filename
	 * @param extension			file extension
	 * @return					unique filename seeking for seed - seedX (X = index number)
	 */
	private static String uniqueFileName(final String directory, final String seed, final String extension)
	{
		int index = 0;
		String filename = seed + extension;
		File newFile = new File(directory, filename);

		while (newFile.exists())
		{
			index++;
			filename = seed + index + extension;
			newFile = new File(directory, filename);
		}
		
		return "file://" + directory + File.separator + filename;
	}
	
	/**
	 * Utility method to copy a file to the SD card from an archive
	 * @param aInput		the archive to extract from
	 * @param aOutput		the file to extract to
	 * @throws IOException
	 */
	private static void copyAsset(AssetFileDescriptor aInput, File aOutput) throws IOException
	{
		InputStream istr = null;
		BufferedInputStream input = null;
		BufferedOutputStream output = null;

		try
		{
			istr = aInput.createInputStream();
			input = new BufferedInputStream(istr);
			output = new BufferedOutputStream(new FileOutputStream(aOutput));

			// Copies in 8 KiB chunks until read returns -1 at end of stream; only the n bytes
			// actually read are written each time.
			int DEFAULT_BUFFER_SIZE = 1024 * 8;
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int n = 0;
			
			while (-1 != (n = input.read(buffer)))
			{
				output.write(buffer, 0, n);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			// Closing the buffered output flushes its remaining bytes to the file, and closing the
			// buffered input also closes the descriptor stream it wraps. A close failure is
			// rethrown to the caller.
			try
			{
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}
	
	/**
	 * Receives every wallpaper change but toasts only when wallpaperPending is set, then clears it
	 * so one change gives one toast. The chooser path never sets the flag, so wallpapers applied
	 * by another app show no toast here.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
	    public void onReceive(final Context context, final Intent intent) {
	        // When the home content wallpaper is changed by this app, show a toast
			if (Gallery177622.this.wallpaperPending)
			{
		        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		        Gallery177622.this.wallpaperPending = false;
			}
	    }
	}
	/**
	 * Open the selected photo in a viewer
	 * @param position
	 */
	@Override
	public final void openPhoto(int position)
	{
        try {
			// The detail screen is looked up by class name; if that class is absent, the tap does
			// nothing.
			Class<?> photoClass = Class.forName("com.mivorio.dev672710.app690303.Gallery177622_Content");
	        Intent intent = new Intent(this, photoClass);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // The detail screen receives the tapped adapter position under index_position;
	        // CLEAR_TOP reuses an existing instance of it in the task.
	        intent.putExtra("index_position",  position);
	        IntentLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
			return;
		}
	}
	
    /**
     * Static holder that reads the outer class's static flags. It sizes the thumbnail as a size x
     * size square and sends taps and context-menu creation back through the listener.
     */
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        ImageView thumbnail = null;
        private OnPhotoClickListener listener;

        public ThumbnailHolder(View view, int size, final OnPhotoClickListener listener) {
            super(view);
            this.listener = listener;
            view.setOnClickListener(ThumbnailHolder.this);
            // The context-menu listener is attached only when at least one menu action is enabled,
            // so a long press otherwise shows no menu.
            if (wallpaperEnabled || shareEnabled)
            {
                view.setOnCreateContextMenuListener(ThumbnailHolder.this);
            }
            
            this.thumbnail = view.findViewById(R.id.thumbnail);
            if (this.thumbnail != null)
            {
                this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            }
        }
        
        @Override
        public final void onClick(View v) {
            if (listener != null)
            {
                // getAdapterPosition can be NO_POSITION (-1) while the list is being laid out;
                // that value is passed to openPhoto unchanged.
                int index = getAdapterPosition();
                listener.openPhoto(index);
            }
        }

        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
        	// The adapter position is stored as the item id and the action as the group id (1
        	// wallpaper, 3 share), which onContextItemSelected decodes.
        	int index = getAdapterPosition();
        	menu.setHeaderTitle(R.string.photo_context_menu_title);

        	if (wallpaperEnabled)
        	{
        		// Add that to a menu item we can later find and extract the ID
        		menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
        	}

        	if (shareEnabled)
        	{
        		// Add that to a menu item we can later find and extract the ID
        		menu.add(3, index, 0, R.string.photo_context_menu_share);
        	}
    	}
    }
    
    /**
     * Supplies one cell per entry of the photo index array; each cell is a square of the column
     * width computed in onCreate.
     */
    public final static class ThumbnailAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private int thumbSize;
        private OnPhotoClickListener listener;
        String[] photoFiles;
        Resources resources;
        int photoFilesArrayId = R.array.Gallery177622_photo_index_files;
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	View v = LayoutInflater.from(parent.getContext())
				          .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v, thumbSize, listener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	// Prepare a filename for loading the thumbnail
        	ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
        	if (thumbHolder != null)
            {
	        	if (thumbHolder.thumbnail != null) {
	
	                // Thumbnails are read from the same asset folder as the full photos, using the
	                // index array's file names.
	                final String filePath = "Gallery177622/gallery_690303_672710_177622/" + photoFiles[position];
	        		ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, filePath);
	            	// The tag records which file this view is waiting for; it is cleared when the
	            	// cached drawable is shown directly.
	            	thumbHolder.thumbnail.setTag(filePath);
	            	
	                // When getDrawable returns null, loading the image is left to the task handed
	                // to it.
	                final BitmapDrawable image = imageCache.getDrawable(filePath, task);
	                if (image != null) {
	                	thumbHolder.thumbnail.setImageDrawable(image);
	                	thumbHolder.thumbnail.setTag(null);
	                }
	        	}
            }
        }
       
        public ThumbnailAdapter(Context context, int thumbSize, OnPhotoClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            imageCache  = ImageCache.getInstance(context);
            resources = context.getResources();
            
            // Read once in the constructor; getItemCount and onBindViewHolder both index this
            // array, so positions stay within its length.
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
	}
}

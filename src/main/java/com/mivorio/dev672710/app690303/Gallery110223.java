/*
 * Shows the gallery's bundled asset images in a grid and offers a detail screen on tap, plus
 * sharing and setting the image as wallpaper from a long-press context menu. A wallpaper request
 * goes from the context menu, through a storage-write permission check, to setWallpaper.
 * setWallpaper either streams the asset straight to WallpaperManager, or copies it to a public
 * pictures folder with exportImage, registers it in the media store and opens an "attach data"
 * chooser. The wallpaperPending flag is shared with WallpaperReceiver, which onCreate registers
 * and onDestroy unregisters. onCreate also computes thumbnailSize before the adapter exists,
 * because each view holder reads it when it is created.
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Gallery110223 extends MivorioActivity {

	PhotoAdapter adapter;
	/**
	 * Static, so one helper is shared by every instance of this activity. shouldShowAds queries it
	 * with the key "none".
	 */
	private static MivorioActivity.AdHelper helper = new MivorioActivity.AdHelper();
	protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means "not set yet"; onCreate replaces it with AppInfo's default. The grid itself is
     * built from columnCount.
     */
    int spanCount = -1;
    /**
     * Set to 2 before the rationale dialog appears, so the dialog's request uses the same code
     * that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;

    /**
     * Keeps the long-pressed adapter position across the asynchronous permission request, so
     * onRequestPermissionsResult can pass it to setWallpaper.
     */
    private int selectedPosition;

    private int pendingIndex = -1;

    /**
     * Fixed when the activity is constructed. It decides whether the wallpaper menu entry is added
     * and whether setWallpaper does anything.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * True only between a direct setStream call and either its IOException or the next
     * wallpaper-changed broadcast.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Edge length of a square thumbnail in pixels. onCreate sets it, and the PhotoViewHolder
     * constructor reads it.
     */
    private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
	 */
	private int layoutType = 1;

	private Uri exportImage(int index,boolean setting_wallpaper) {

		Uri myWallpaperUri = null;
		String path = getPhotoPath(index);
		String wallpaperUriStr = "";

		if (path != ""){

			Uri uri = Uri.parse(path);
			
			if (uri!=null){

				String tmpName = uri.getLastPathSegment();				
				String fileExt = tmpName.substring(tmpName.lastIndexOf("."));
				String fileName = "image";
				
				if (setting_wallpaper){
					if (!(tmpName == null || "".equals(tmpName))) {
						fileName = "wallpaper";	
						fileExt = tmpName.substring(tmpName.lastIndexOf("."));
					} else {
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
				} else {

					if (!(tmpName == null || "".equals(tmpName))) {
						fileName = tmpName;	
					} else {
						fileName = "image";
						fileExt = ".jpg";
					}
				}


				/* Get the directory for the user's public pictures directory. */ 
			    File filesDir;	    	
				// From API 8 the platform's public Pictures directory is used; older builds build
				// the same path under external storage by hand.
				if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){				
					filesDir = new File(  android.os.Environment.getExternalStoragePublicDirectory(
							 android.os.Environment.DIRECTORY_PICTURES), java.io.File.separator + "Kaligrafi Wallpaper");	    		    
				} else {				
					filesDir = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kaligrafi Wallpaper");
				}

				// Creates the folder and its parents on the first export, so the copy below has a
				// directory to write into.
				if (!filesDir.exists()){
					filesDir.mkdirs();
				}
			    
			    String image_path = uniqueFilePath( filesDir.getAbsolutePath() , fileName , fileExt );	

				if (image_path != null){
					wallpaperUriStr = image_path;
					myWallpaperUri = Uri.parse(wallpaperUriStr);
				}

				if (myWallpaperUri!=null){

					File destFile = new File (myWallpaperUri.getPath());

					if ( destFile != null){

						try {
							// openFd needs the asset stored uncompressed in the package. Otherwise
							// it throws an IOException, which is caught here: no scan broadcast is
							// sent, any partial copy is removed and the failure is shown.
							copyAssetToFile( this.getResources().getAssets().openFd(path) , destFile);
							// The scan lets the copy show up in the media store, where
							// setWallpaper looks it up by path.
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							mediaScanIntent.setData(myWallpaperUri);
							this.sendBroadcast(mediaScanIntent);						
						} catch (IOException e) {
							e.printStackTrace();						
							destFile.delete();
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}

					}
				} 

			}
		}

		return myWallpaperUri;
	}

	/**
	 * Maps a position to an asset path under the gallery folder, using the photo_files array. An
	 * index outside that array throws. The adapter counts items from the photo_index_files array,
	 * and both arrays are indexed by the same position.
	 */
	private String getPhotoPath(int index){

		String myPath = "";
		String photo_files [] = this.getResources().getStringArray(R.array.Gallery110223_photo_files);

		if (photo_files[index] != "")
			myPath = "Gallery110223/gallery_690303_672710_110223/" +  photo_files[index];

		return myPath;

	}
	
	private static String uniqueFilePath(String dir_path , String file_name , String ext) {
	    File file = new File(dir_path , file_name + ext);
	    for (int fileIdx = 1; file.exists() ; fileIdx++) {
	        file = new File(dir_path, file_name + fileIdx + ext);
	    }	   	     
	    return  "file://" + dir_path + File.separator + file.getName();
	}
	

	/**
	 * Copies the asset in 8 KB chunks through buffered streams and logs any IOException before
	 * rethrowing it. The streams are closed in finally, and closing the buffered output flushes
	 * its last bytes. An exception thrown while closing replaces any earlier one.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException
	{
		java.io.InputStream input = null;
		java.io.OutputStream output = null;

		try
		{
			byte[] buffer = new byte[8192];

			input = new java.io.BufferedInputStream(asset.createInputStream());
			output = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file));

			int length;

			while ((length = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, length);
			}
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
				if (output != null)
				{
					output.close();
				}
			}
			catch (java.io.IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Does nothing unless canSetWallpaper is true. Below API 9, and only when
	 * WallpaperHelper.useChooser() is false, it streams the asset directly. Otherwise it exports
	 * the image, resolves a media-store content Uri and offers the system "set as" chooser.
	 */
	private void setWallpaper(int index) {

		String path = "";

		// check for permission to set wallpaper
		if (canSetWallpaper) {


			// check if api < 9
			boolean useSetStream = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
			useSetStream = useSetStream && !WallpaperHelper.useChooser();
			if (useSetStream) {
				path = getPhotoPath(index);
				if (path!=""){
					try {
						// Raised before setStream so that the wallpaper-changed broadcast produced
						// by this call shows the success toast.
						this.wallpaperPending = true;
						try (InputStream ims = this.getResources().getAssets().open(path)) {
							WallpaperManager.getInstance(this).setStream(ims);
						}
					} catch (IOException e) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// check permission
				if (canSetWallpaper){
					path = getPhotoPath(index);

					if (path!=""){

						Uri myWallpaperUri = exportImage(index , canSetWallpaper);
						Uri contentUri = null;

						File myFile = new File (myWallpaperUri.getPath());
						String fileAbsolutePath = myFile.getAbsolutePath();

						// look up the image in the media store, or register it there
						ContentResolver mContentResolver = getContentResolver();

						// Finds an existing media-store row whose DATA column equals the exported
						// file's absolute path, so the chooser gets a content Uri rather than a
						// file Uri.
						Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.ImageColumns._ID	}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {fileAbsolutePath}, null);
						if (cursor != null && cursor.moveToFirst()) {
							int idx=cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));								
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(idx));

						} else if (myFile.exists()) {
							
							// No row matched (for example, the scan has not finished yet), so a
							// row holding only the path is inserted.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, fileAbsolutePath);														
							contentUri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);								
						}
						if (cursor != null) {
							cursor.close();
						}

						if (contentUri!=null){
							Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
							attach.setDataAndType(contentUri, "image/*");
							attach.putExtra("mimeType", "image/*");
							Intent chooser = Intent.createChooser( attach , this.getString( R.string.set_as_chooser_title ) );
							// NEW_TASK lets the chosen app start in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// If no app handles ACTION_ATTACH_DATA, the system wallpaper
								// picker is tried next; the last resort is a direct setStream of
								// the asset.
								if (WallpaperHelper.hasWallpaperPicker()) {
									WallpaperHelper.showWallpaperPicker(this);
								} else {

									// nothing else available, set the stream directly
									try {
										if (path!=""){
											try {
												this.wallpaperPending = true;
												try (InputStream ims = this.getResources().getAssets().open(path)) {
													WallpaperManager.getInstance(this).setStream(ims);
												}
											} catch (IOException ioe) {
												this.wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException x) {
									}																															
								}
							}
						} 
					}				

				}
			}
		}
	}

	@Override
	protected final boolean isDetailActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery110223_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		// Ads are shown according to the shared helper's answer for this activity.
		return Gallery110223.helper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_index_main);	
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * The item id carries the adapter position that onCreateContextMenu stored, and the group id
	 * picks the action: 1 sets the wallpaper, 3 shares, and 2 is consumed without action.
	 * NO_POSITION and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
			case 1: {
				if (canSetWallpaper) {
					//on screen permission request
					permissionRequestCode = 2;
					selectedPosition = id;
					// If storage write permission is already granted, the wallpaper is set at
					// once. Otherwise the rationale dialog or a direct request runs, and the
					// result returns through onRequestPermissionsResult with code 2.
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat
								.shouldShowRequestPermissionRationale(this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							final Context context = this;
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										//Yes button clicked
										ActivityCompat.requestPermissions(Gallery110223.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										break;

									default:
										break;
									}
								}
							};
							
							// Both buttons share one listener, but only the positive button starts
							// the request; cancel just dismisses the dialog.
							new AlertDialog.Builder( context ).setMessage( message ).setPositiveButton( android.R.string.ok, okListener ).setNegativeButton( android.R.string.cancel, okListener ).create().show();

						} else {
							// ask the user for the permission
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
					} else {
						setWallpaper(selectedPosition);
					}
				}
				return true;
			}
			case 2: {
				 // do nothing
				return true;
			}
			case 3: {
				if (canShare) {
					Intent chooser = null;
					if (canShare) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						String path = getPhotoPath(id);
						if (path!=""){
							// Shares through a content Uri built from a provider authority plus
							// the asset path, so the receiving app reads the bytes from that
							// provider. The MIME type is always image/jpeg.
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev672710.app690303.provider.FileAssetProvider/" + path));
							chooser = Intent.createChooser(intent, this
									.getString(R.string.share_using));
						}
					}

					if (chooser != null) {
						startActivity(chooser);
					}
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	

		super.onCreate(savedInstanceState);

		// Registered before the layout is set up and unregistered in onDestroy, so the receiver
		// lives as long as the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(this.wallpaperReceiver, filter);

		// use default span count
		if (this.spanCount == -1) {
			this.spanCount = AppInfo.getSpanCount(this);
		}

		// set layout
		setupActivity();
				
		recyclerView = findViewById(R.id.recycler);        
        if(recyclerView != null){	        	

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Starts from a third of the shorter screen side, rounds the column count up, then
			// shrinks the cells to fill the width exactly. At 1080x1920 this gives 360, 3 columns
			// and a 360 px cell. At 1920x1080 it gives 360, then 5.33 rounded up to 6 columns, so
			// 1920/6 = 320 px.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = (display.getWidth() / thumbnailSize) ;
			if ((double)columnCount < ((double)display.getWidth() / (double)thumbnailSize)){
				columnCount = columnCount + 1;
			}
			thumbnailSize = display.getWidth() / columnCount;	                

			recyclerView.setHasFixedSize(true);		
			// specify the layout manager this controls the layout:

			switch(layoutType){            
			case 0: //linear layout
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1://grid layout
				layoutManager = new GridLayoutManager(this,columnCount);
				break;
			default://linear layout
				layoutManager = new LinearLayoutManager(this);
			}

			recyclerView.setLayoutManager(layoutManager);
			// create the adapter and fill it
			adapter=new PhotoAdapter(this);
			if( layoutType == 1)
				recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
			recyclerView.setAdapter(adapter);					

        }

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentAdLayout);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// A cancelled request delivers empty arrays, so only a non-empty grant sets the wallpaper,
		// using the position saved before the request.
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(selectedPosition);
			}
			return;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Supplies one thumbnail cell per entry in the photo index array and fetches each drawable
	 * through the shared ImageCache.
	 */
	public final class PhotoAdapter extends  RecyclerView.Adapter {

		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageCache= null;

		int photoIndexFilesId = R.array.Gallery110223_photo_index_files;
		Resources resources = Gallery110223.this.getResources();
		/**
		 * Initialised when the adapter is constructed, from the enclosing activity's resources.
		 */
		String[] photoFiles = resources.getStringArray(photoIndexFilesId);

		public PhotoAdapter(Context c) {
			this.context = c;
			this.inflater = LayoutInflater.from(c);
			this.imageCache = ImageCache.getInstance(c);
		}

		@Override
        public final int getItemCount() {
			return photoFiles.length;			
		}


		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

			PhotoViewHolder myViewHolder = (PhotoViewHolder)holder;
			if(myViewHolder != null ){

				if (myViewHolder.thumbnail != null){

					String fileName = "Gallery110223/gallery_690303_672710_110223/" + photoFiles[position];
					ImageLoadTask task = new ImageLoadTask(  myViewHolder.thumbnail , fileName );  
					// The tag holds the requested file name while no cached drawable is shown. On
					// a cache hit the drawable is set at once and the tag is cleared; on a miss
					// the task is handed to getDrawable.
					myViewHolder.thumbnail.setTag(fileName);
					BitmapDrawable drawable = imageCache.getDrawable(fileName, task);

					if(drawable != null){
						//In case cached drawable is available, load this in imageview
						myViewHolder.thumbnail.setImageDrawable(drawable);
						myViewHolder.thumbnail.setTag(null);

					}
				}
			}

		}

		/**
		 * Tapping a cell opens the detail activity. The long-press menu is attached only if at
		 * least one of its two actions is enabled.
		 */
		public final class  PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,	View.OnCreateContextMenuListener {

			public PhotoViewHolder(View view) {
				super(view);   
				view.setOnClickListener(this);
				if (canSetWallpaper || canShare) {
					view.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = view.findViewById(R.id.thumbnail);
				if (thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));                
			}

			ImageView thumbnail = null;

			@Override
			public final void onClick(View v) {
				int clickedPosition = getAdapterPosition();
				try {					
					// The detail activity is looked up by name. If the class is missing the tap
					// does nothing; otherwise the position is passed as "index_position".
					Class<?> cls = Class.forName("com.mivorio.dev672710.app690303.Gallery110223_Content");					
					Intent show = new Intent(Gallery110223.this, cls);
					show.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					show.putExtra("index_position", clickedPosition);
					IntentLauncher.start(Gallery110223.this, show);

				} catch (ClassNotFoundException e) {
					// do nothing if fails
				}

			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The menu item id is the adapter position, and the group ids 1 and 3 match the
				// cases in onContextItemSelected.
				int id = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
				}

				if (canShare) {
					menu.add(3, id, 0, R.string.photo_context_menu_share);
				}
			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(
				final ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);    	
			return new PhotoViewHolder(view);

		}
	}

    /**
     * Shows the success toast only when a direct setStream from this activity is pending, so
     * wallpaper changes made elsewhere stay silent. It clears the flag afterwards, so each request
     * gets one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        WallpaperReceiver() {  }

        @Override
        public final void onReceive( Context context, Intent intent ) {
            if ( Gallery110223.this.wallpaperPending ) {
                Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
                Gallery110223.this.wallpaperPending = false;
            }
        }

    }
}

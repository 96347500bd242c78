/*
 * Shows a swipeable pager of photos bundled as app assets, whose file names, titles and captions
 * come from parallel string-array resources indexed by page position. onCreate connects the
 * PhotoPagerAdapter to the PhotoViewPager, opens the page passed as "index_position", and
 * registers a wallpaper-change receiver that onDestroy unregisters. Menu actions either share the
 * current photo through a content-provider URI or set it as wallpaper. Setting a wallpaper first
 * asks for external-storage write permission, then exports the asset to Pictures and offers it
 * through an attach-data chooser, falling back to WallpaperManager. One captionsVisible flag is
 * shared by all pages, saved under "CaptionState", and pushed to the fragments as pages scroll or
 * captions are toggled.
 */
package com.mivorio.dev672710.app690303;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery110223_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one helper is shared by every instance of this activity; only shouldShowAds
	 * queries it.
	 */
	private static MivorioActivity.AdHelper appHelper = new MivorioActivity.AdHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingIndex = -1;

	private boolean restoreIndexFromIntent = true;
	/**
	 * Read once when the activity is constructed; it gates the context-menu item, the options-menu
	 * item and setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before WallpaperManager.setStream and cleared by the receiver or on IOException, so
	 * the success toast appears only for wallpaper changes this activity started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starting value only; onCreate and onRestoreInstanceState overwrite it from the saved state.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	private ImageCache imageCache = null;


	/**
	 * Copies the asset at index into Pictures/<subDir> under a free name and asks the media
	 * scanner to index it. When asWallpaper is true, the base name is always "wallpaper", so
	 * repeated exports get numbered names. The URI is returned even when the copy throws; the
	 * partial copy is then removed and the failure is shown.
	 */
	private Uri exportPhotoFile(int index, boolean asWallpaper) {
		String src = getPhotoAssetPath(index);
		if (src == ""){
			return null;
		}

		// Create export file
		Uri uri = Uri.parse (src);
		if (uri == null){
			return null;
		}
		String srcFileName = uri.getLastPathSegment();
		// The extension keeps its dot, e.g. a last segment of "rose.png" gives ".png".
		String fileExt = srcFileName.substring(srcFileName.lastIndexOf("."));

		String fileBaseName;
		String subDir = "Kaligrafi Wallpaper";
		if (asWallpaper) {
			if (srcFileName == null || ("".equals(srcFileName))) {
				fileBaseName = "wallpaper";
				fileExt = ".jpg";
			} else {
				fileExt = srcFileName.substring(srcFileName.lastIndexOf("."));
				fileBaseName = "wallpaper";
			}
		} else {
			if (srcFileName == null || ("".equals(srcFileName))) {
				fileBaseName = "image";
				fileExt = ".jpg";
			} else {
				fileBaseName = srcFileName;
			}
		}
		File picturesDir;
		// On API 8 and later the public Pictures directory is used; older builds assemble the same
		// path from the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			picturesDir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES)
					, File.separator + subDir);
		} else {
			picturesDir = new File(
					Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + subDir);
		}
	    // If the directories cannot be created, opening the FileOutputStream fails with an
	    // IOException, which the catch below handles.
	    if (!picturesDir.exists()){
	    	picturesDir.mkdirs();
	    }
	    String dirPath = picturesDir.getAbsolutePath();
	    String fileUrl = null;
	    if (dirPath != null){
	    	fileUrl = uniqueFileUrl(dirPath, fileBaseName, fileExt);
	    }

	    Uri fileUri = null;
	    File localFile = null;
	    if (fileUrl != null){
	    	fileUri = Uri.parse(fileUrl);
	    	if (fileUri != null){
	    		localFile = new File(fileUri.getPath());
	    	}
	    }
		if (localFile != null){
			try {
                // AssetManager.openFd works only for assets stored uncompressed in the APK; for
                // other assets it throws an IOException, which reaches the catch below.
                copyAssetToFile(getResources().getAssets().openFd(src), localFile);
                // The scan request is asynchronous, so the media-store row may not exist yet when
                // setAsWallpaper queries for it right after this returns.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                return fileUri;
            } catch (IOException e) {
				e.printStackTrace();
				localFile.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return fileUri;
			}
		}
		return fileUri;
	}

	private static String uniqueFileUrl(String dirPath, String baseName, String extension) {
		String fileName = baseName + extension;
		int index = 0;
		File file = new File(dirPath, fileName);

		while (file.exists()) {
			fileName = baseName + ++index + extension;
			file = new File(dirPath, fileName);
		}
		return "file://" + dirPath + File.separator + fileName;
	}

	/**
	 * instantiateItem returns the adapter's existing fragment for that position or creates one
	 * through getItem. Indexes outside the page range are ignored, so passing position+1 on the
	 * last page does nothing.
	 */
	private void updateFragmentCaptions(int index, boolean captionsVisible, boolean animate){
		if (index >=0 && index < pagerAdapter.getCount()){
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
			if (fragment != null){
				fragment.setCaptionVisible(captionsVisible, animate);
			}
		}
	}

	/**
	 * Copies in 8 KB chunks and closes both streams in finally; an error while copying or closing
	 * is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	private Intent createShareIntent(int index) {
		Intent shareIntent = null;

		if (shareEnabled) {
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String assetPath = getPhotoAssetPath(index);
				Uri uri = null;
				if (assetPath != ""){
					uri = Uri.parse("content://com.mivorio.dev672710.app690303.provider.FileAssetProvider/" + assetPath);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					shareIntent = null;
				}
			}
		}

		if (shareIntent != null) {
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}

		return shareIntent;
	}

	/**
	 * Maps a page index to its asset path, e.g. entry "a.jpg" gives
	 * Gallery110223/gallery_690303_672710_110223/a.jpg. Out-of-range indexes give "".
	 */
	private String getPhotoAssetPath(int index){
		String[] files = getResources().getStringArray(R.array.Gallery110223_photo_files);

		boolean validIndex = (index >= 0 && index < files.length);
		if (validIndex && files[index] != "") {
			return Gallery110223_Assets_Path + "/gallery_690303_672710_110223/" + files[index];
		}

		return "";
	}

	/**
	 * Sets the photo at index as wallpaper. Newer builds hand it to another app through a chooser,
	 * with fallbacks when no app can take it; older builds stream the asset straight into
	 * WallpaperManager.
	 */
	private void setAsWallpaper(int index) {
		Uri uri = null;

		if (!wallpaperEnabled) {
			return;
		}

		// This branch exports the photo to shared storage and resolves a MediaStore URI for it,
		// because other apps cannot read this app's assets directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
			if (wallpaperEnabled) {
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {
					Uri fileUri = exportPhotoFile(index, wallpaperEnabled);

                    File file = new File(fileUri.getPath());
                    String filename = file.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks up the media-store row whose DATA column equals the exported path. The
                    // scan broadcast may not have been processed yet, which is why an insert
                    // follows.
                    Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] {filename}, null);

					if (imageCursor != null && imageCursor.moveToFirst()) {
						int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
						uri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					} else if (file.exists()) {
						// Registers the exported file with only its path so a content URI can be
						// handed to other apps.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filename);
						uri = cr.insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (imageCursor != null) {
						imageCursor.close();
					}

					if (uri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent chooser = Intent.createChooser(intent,
						getString(R.string.set_as_chooser_title));

						// NEW_TASK lets the chosen app start in its own task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException ex) {
							// Fail gracefully
							if (WallpaperHelper.hasWallpaperPicker()) {
								// Reached when no activity handles the chooser. The system picker
								// is used if available; otherwise the asset is written directly
								// with WallpaperManager.
								WallpaperHelper.showWallpaperPicker(this);

							} else {
								try {
									if (assetPath != "") {
										try {
											// Set before setStream so the WALLPAPER_CHANGED
											// broadcast that setStream triggers finds it true and
											// shows the success toast.
											wallpaperPending = true;
											try (InputStream in = getResources().getAssets().open(assetPath)) {
												WallpaperManager wm = WallpaperManager.getInstance(this);
												wm.setStream(in);
											}

										} catch (IOException ex2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}

								} catch (NullPointerException ex3) {

								}
							}

						}
					}
				}
			}

		} else {
			// The older path needs no export. The asset stream goes straight to WallpaperManager,
			// and try-with-resources closes it.
			try {
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {
					wallpaperPending = true;
					try (InputStream in = getResources().getAssets().open(assetPath)) {
						WallpaperManager wm = WallpaperManager.getInstance(this);
						wm.setStream(in);
					}

				}

			} catch (IOException e) {
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Request code 2, matched by onRequestPermissionsResult so that a grant continues with
	 * setAsWallpaper.
	 */
	private int permissionRequestCode;

	/**
	 * When permission is already granted it sets the wallpaper for the current page at once.
	 * Otherwise it requests permission, with a rationale dialog first if needed, and
	 * onRequestPermissionsResult finishes the job using the page current at grant time.
	 */
	private void requestStoragePermission(){
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				String msg = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button requests the permission; Cancel closes the dialog and
						// nothing else happens.
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery110223_Content.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;

						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}

		} else {
			int photoIndex = viewPager.getCurrentItem();
			setAsWallpaper (photoIndex);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {


	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Updates the page being dragged and the one sliding in beside it, so a newly shown page
		// already matches the caption state.
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position + 1, captionsVisible, false);


	}

	@Override
	protected final boolean isDetailActivity() {
		return true;
	}

	@Override
	public final void onPageSelected(int position) {
		viewPager.activeView = null;

		updateFragmentCaptions(position, captionsVisible, false);

	}

	@Override
	public final String[] getActivityClasses() {
		// Supplies the activity class names from a shared array resource to the base activity.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return  getString (R.string.Gallery110223_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return appHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// Group ids match those given to menu.add in onCreateContextMenu: 1 is wallpaper and 3 is
		// share.
		int photoIndex = viewPager.getCurrentItem();
		if (photoIndex != -1) {
			switch (item.getGroupId()) {
				default:
					result = super.onContextItemSelected(item);
                    break;
				case 3: {
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(photoIndex);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}
				case 2:
					break;
				case 1:{
					if (wallpaperEnabled) {
                        requestStoragePermission();
					}
                    break;
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActivity();

		if (savedInstanceState != null) {
			// Falls back to true when the bundle lacks the key.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

		} else {
			captionsVisible = captionsEnabledByDefault;
		}

		imageCache = ImageCache.getInstance(this);

        // Register for wallpaper changed events.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		// Converts 16dp to pixels for the gap between pages, e.g. 32 px at density 2.0.
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
		viewPager.setPageMargin(margin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		int photoIndex = -1;
		if (restoreIndexFromIntent) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// With no extra the index stays -1 and the pager stays on its first page.
				// setCurrentItem with false jumps without animation.
				photoIndex = extras.getInt("index_position", -1);
			}
			if (photoIndex != -1) {
				viewPager.setCurrentItem(photoIndex, false);
			}
		}

		LinearLayout contentBannerLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentBannerLayout);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Group ids 1 and 3 are what onContextItemSelected switches on; item ids are all 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);

		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions toggle from the XML menu is removed only when captions are off by
			// default.
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// The share item is added in code with id R.id.share, which onOptionsItemSelected
			// handles, and is always shown in the action bar.
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				share.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper: {
					requestStoragePermission();
				break;
			}
			case R.id.share: {
					int photoIndex = viewPager.getCurrentItem();
					Intent shareIntent = createShareIntent(photoIndex);
					startActivity(shareIntent);
				break;
			}

			case R.id.captions:{
				// Toggle captions
				captionsVisible = !captionsVisible;
				// Update fragments
				int current = viewPager.getCurrentItem();
				updateFragmentCaptions(current, captionsVisible, true);
				// The current page is updated with animate true. Other live pages are switched
				// without it, and pages already collected are skipped.
				for (int i = 0; i < pagerAdapter.getCount(); i++){
					// fragmentRefs holds only pages that went through instantiateItem; entries of
					// destroyed pages have been cleared, so get returns null and those pages are
					// skipped.
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = null;
					if (fragmentRef != null) {
						fragment = (PhotoViewerFragment)fragmentRef.get();
					}
					if ((i != current) && (fragment != null)) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
                break;
			}

			default:{
				result = super.onOptionsItemSelected(item);
            }
		}
		return result;
	}


	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Matches the request code used in requestStoragePermission.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					int photoIndex = viewPager.getCurrentItem();
					setAsWallpaper (photoIndex);

				}
				break;
			}
			// other 'case' lines to check for other
			// permissions this app might request
			default:{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key and default as onCreate, so the flag agrees with the saved state
			// either way.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Restored both in onCreate and in onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);

		}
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
	 * Fires on every wallpaper change, including changes made by other apps; the toast shows only
	 * while wallpaperPending is set.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state. The
	 * weak position-to-fragment map lets the caption toggle reach live pages without keeping them
	 * in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// The referent is cleared but the map entry stays; the caption loop treats a cleared
			// reference like a missing one.
			WeakReference<Fragment> fref = fragmentRefs.get(position);
			if (fref != null) {
				fref.clear();
			}
		}

		@Override
		public final int getCount() {
			// Reread from resources on each call, so the page count always matches the files
			// array.
			return getResources().getStringArray(R.array.Gallery110223_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;
			Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery110223_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery110223_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery110223_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null) {

					// The titles and captions arrays must be at least as long as the files array,
					// or this index throws. New pages take the current captionsVisible.
					fragment = PhotoViewerFragment.newInstance(Gallery110223_Assets_Path + "/gallery_690303_672710_110223/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);

				}
			}
			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
					// A fragment created again for the same position replaces the earlier
					// reference.
					WeakReference<Fragment> fref = fragmentRefs.get(position);
					if (fref != null) {
						fref.clear();
					}
					fragmentRefs.put(position, new WeakReference<Fragment>(fragment));

			}
			return obj;
		}

	}

	/**
	 * Asset folder that getPhotoAssetPath and getItem both prefix to every photo path.
	 */
	private static final String Gallery110223_Assets_Path = "Gallery110223";
}

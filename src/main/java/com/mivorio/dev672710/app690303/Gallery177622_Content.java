/*
 * Shows a swipeable gallery of photos shipped as app assets, one PhotoViewerFragment per page, and
 * lets the user share the current photo or set it as wallpaper. Three parallel string arrays
 * supply the file names, titles and captions. The adapter builds fragments from them and keeps
 * weak references by position, so the caption toggle can reach pages that already exist.
 * captionState is the one flag every page follows, and it survives recreation through the
 * saved-state bundle. Sharing copies the asset into private storage and hands it out through a
 * file provider. Setting a wallpaper checks storage permission, saves a public copy and offers it
 * through a chooser, with a direct stream as the fallback.
 */
package com.mivorio.dev672710.app690303;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Gallery177622_Content
		extends MivorioActivity
		implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so every instance of this screen shares one helper; shouldShowAds asks it with the
	 * key "none".
	 */
	static private MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedPosition = -1;
	/**
	 * Read once in onCreate to decide whether to jump to the page given by the index_position
	 * extra.
	 */
	private boolean restoreIndexFromIntent = true;
	/**
	 * Fixed when the activity is constructed; when false, both menus drop their wallpaper items
	 * and applyWallpaper does nothing.
	 */
	private boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before a direct WallpaperManager stream, so WallpaperReceiver only shows its toast
	 * for changes this screen started; cleared by the receiver or on IOException.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Current caption visibility that every page follows: new fragments receive it and the
	 * captions menu item flips it. onCreate overwrites this initial value.
	 */
	private boolean captionState = captionsEnabled;
	/**
	 * Null until onCreate, which fetches it before the adapter is attached, so every fragment the
	 * pager builds receives the shared cache.
	 */
	private ImageCache imageCache = null;

	/**
	 * FragmentStatePagerAdapter may destroy off-screen fragments, so fragmentRefs records which
	 * page fragments are still alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		public final int getCount()
		{
			Resources r = Gallery177622_Content.this.getResources();

			// The page count comes from the file array alone; getItem indexes titles and captions
			// with the same position, so they need at least as many entries.
			return r.getStringArray(R.array.Gallery177622_photo_files).length;
		}

		public final Fragment getItem(int position)
		{
			Fragment f = null;
			Resources r = Gallery177622_Content.this.getResources();
			if (r != null)
			{
				String[] images = r.getStringArray(R.array.Gallery177622_photo_files);
				String[] titles = r.getStringArray(R.array.Gallery177622_photo_titles);
				String[] captions = r.getStringArray(R.array.Gallery177622_photo_captions);
				if (images != null && titles != null && captions != null)
				{
					// Builds the asset path the same way getPhotoPath does and passes the current
					// captionState, so a page created after a toggle already matches it.
					f = PhotoViewerFragment.newInstance("Gallery177622" + "/gallery_690303_672710_177622/" +
									images[position],
							titles[position],
							captions[position],
							captionState,
							imageCache);
				}
			}

			return f;
		}

		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// The entry is cleared rather than removed, so the caption loop sees a null referent
			// for destroyed pages and skips them.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}

		public final Object instantiateItem(ViewGroup container, int position)
		{
			// super returns the fragment already held for this position if there is one, otherwise
			// one built by getItem.
			Object object = super.instantiateItem(container, position);

			if (object != null)
			{
				Fragment fragment = (Fragment)object;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
				{
					ref.clear();
				}

				// Replaces any older reference, so each position maps to the fragment the pager
				// holds now.
				fragmentRefs.put(position, new WeakReference<>(fragment));
			}

			return object;
		}

		/**
		 * Maps position to a weak fragment reference, so the map never keeps a destroyed fragment
		 * alive; onOptionsItemSelected reads it directly.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs =
				new HashMap<>();
	}

	/**
	 * Receives every wallpaper change, including ones made by other apps; wallpaperPending limits
	 * the success toast to changes this screen started.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast toast = Toast.makeText(context, getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected final boolean shouldShowAds()
	{
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final int getThemeStyle()
	{
		// Swaps the two unpinned detail themes for their pinned variants; any other theme from
		// super is kept unchanged.
		int theme = super.getThemeStyle();
		if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (theme == R.style.DetailOverrides_UnpinnedNoImage)
			theme = R.style.DetailOverrides_PinnedNoImage;

		return theme;
	}

	@Override
	protected final boolean isDetailActivity()
	{
		return true;
	}

	@Override
	public final String[] getActivityClasses()
	{
		Resources resources = getResources();
		return resources.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getScreenName()
	{
		return "Photo";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Gallery177622_activity_title);
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActivity();

		// A saved bundle takes priority over the default, so recreating the screen keeps the
		// user's caption toggle; the key matches onSaveInstanceState.
		if (savedInstanceState != null)
		{
			this.captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			this.captionState = this.captionsEnabled;
		}

		// Fetched before the adapter exists, because getItem passes it into every fragment.
		this.imageCache = ImageCache.getInstance(this);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the filter admits only wallpaper-changed
		// broadcasts.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.pager);

		// Converts 16 dp to pixels for the current screen density, e.g. 32 px at density 2.0.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());

		pager.setPageMargin(margin);
		pager.setAdapter(pagerAdapter);
		// The activity itself listens for page changes, to keep captions on the visible pages in
		// step with captionState.
		pager.setOnPageChangeListener(this);

		if (restoreIndexFromIntent)
		{
			int selectedIndex = -1;
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null)
				selectedIndex = bundle.getInt("index_position", -1);

			// -1 means there was no bundle or no extra. Passing false to setCurrentItem jumps
			// straight to the page without the scroll animation.
			if (selectedIndex != -1)
			{
				pager.setCurrentItem(selectedIndex, false);
			}
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// reloadAds repeats this same call to refresh the banner.
		AdBannerLoader.loadBanner(this, contentAdLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Must match the registration in onCreate; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public final void reloadAds() {
		super.reloadAds();
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentAdLayout);
	}

	/**
	 * Copies the photo into the app's files directory and returns an ACTION_SEND intent that
	 * points at it. Returns null when sharing is off, the position has no photo or the copy fails.
	 */
	private Intent buildShareIntent(int position)
	{
		Intent shareIntent = null;
		if (shareEnabled)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			final String photoPath = getPhotoPath(position);
			if (photoPath != "")
			{
				// Keeps the asset's extension, e.g. .jpg from .../photo.jpg.
				final String extension = photoPath.substring(photoPath.lastIndexOf("."));
				// A timestamp name such as 1700000000000.jpg gives each share its own file instead
				// of overwriting an earlier one.
				final String filename = System.currentTimeMillis() + extension;
				final File file = new File(this.getFilesDir(), filename);
				try (final InputStream inputStream = getAssets().open(photoPath);
						final FileOutputStream outputStream = new FileOutputStream(file)) {
					final byte[] buffer = new byte[1024];
					int count;
					// Copies in 1 KB chunks until read returns -1 at end of stream, or 0.
					while ((count = inputStream.read(buffer, 0, buffer.length)) > 0)
					{
						outputStream.write(buffer, 0, count);
					}

					// The authority is the package name plus .provider, and it must match the
					// authority of the app's file provider for the URI to be built.
					final Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(),
							this.getPackageName() + ".provider", file);

					// Lets the receiving app read the content URI without any storage permission
					// of its own.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);

					shareIntent = intent;
				}
				catch (Exception e)
				{
					// nothing to share when the photo can't be copied
				}
			}
		}

		return shareIntent;
	}

	/**
	 * Wraps the share intent in a system chooser titled share_using. A null result passes through,
	 * so callers skip startActivity.
	 */
	private Intent createShareChooser(int position)
	{
		Intent chosenIntent = null;
		if (shareEnabled)
		{
			final Intent intent = buildShareIntent(position);
			if (intent != null)
			{
				String shareTitle = getString(R.string.share_using);
				chosenIntent = Intent.createChooser(intent, shareTitle);
			}
		}

		return chosenIntent;
	}

	/**
	 * Maps a position to its asset path, e.g. position 0 with file a.jpg gives
	 * Gallery177622/gallery_690303_672710_177622/a.jpg. Returns the empty literal for a position
	 * outside the file array.
	 */
	private String getPhotoPath(int position)
	{
		String assetPath = "";
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery177622_photo_files);
		if (position >= 0 && position < photoFiles.length)
		{
			String photoFilename = photoFiles[position];
			if (photoFilename != "")
			{
				assetPath = "Gallery177622" + "/gallery_690303_672710_177622/" +
						photoFilename;
			}
		}

		return assetPath;
	}

	/**
	 * Ignores out-of-range positions, then gets the page fragment through instantiateItem, which
	 * reuses the fragment held for that position or creates one if there is none.
	 */
	private void updateFragment(int position, boolean showTitles, boolean animate)
	{
		if (position >= 0 && position < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (fragment != null)
			{
				fragment.setCaptionVisible(showTitles, animate);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Both the page being left and the next page can be visible mid-swipe; for the last page,
		// position + 1 is dropped by updateFragment's bounds check.
		updateFragment(position, captionState, false);
		updateFragment(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		pager.activeView = null;
		updateFragment(position, captionState, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperSupported)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled)
		{
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id)
		{
			case R.id.set_as_wallpaper:
				setAsWallpaper();
				return true;

			case R.id.share:
			{
				int position = pager.getCurrentItem();
				final Intent intent = createShareChooser(position);
				if (intent != null)
				{
					startActivity(intent);
				}
			} return true;

			// Flips captionState, animates the change on the current page, then applies it without
			// animation to every other fragment still alive in fragmentRefs. Pages with no live
			// fragment pick up the new state from getItem when they are created.
			case R.id.captions:
				captionState = !captionState;
				final int currentPosition = pager.getCurrentItem();
				updateFragment(currentPosition, captionState, true);
				for (int i = 0; i < pagerAdapter.getCount(); ++i)
				{
					PhotoViewerFragment fragment = null;
					WeakReference<Fragment> weakFragment = pagerAdapter.fragmentRefs.get(i);
					if (weakFragment != null)
					{
						Fragment possibleFragment = weakFragment.get();
						if (possibleFragment != null)
						{
							fragment = (PhotoViewerFragment) possibleFragment;
						}
					}

					// The current page is skipped because it was already updated with animation
					// above.
					if (i != currentPosition && fragment != null)
					{
						fragment.setCaptionVisible(captionState, false);
					}
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private int permissionRequestCode;

	/**
	 * Needs WRITE_EXTERNAL_STORAGE because applyWallpaper saves a copy to public Pictures. If
	 * granted, the wallpaper is applied at once; otherwise the result comes back through
	 * onRequestPermissionsResult with request code 2.
	 */
	private void setAsWallpaper() {
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// If the user has denied the permission before, a dialog explains why it is needed,
			// and only OK goes on to the system request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery177622_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;

							// Do Nothing
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				final String message = getString(R.string.file_save_permission_request);
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create().show();
			}
			else
			{
				// This literal 2 must match permissionRequestCode and the case in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		}
		else
		{
			int position = pager.getCurrentItem();
			applyWallpaper(position);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// An empty grantResults means the request was interrupted. Only a real grant
				// continues, and it uses the page shown now, not the page shown when the request
				// started.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					final int position = pager.getCurrentItem();
					applyWallpaper(position);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperSupported)
		{
			// Items are told apart by group id, 1 for wallpaper and 3 for share, because
			// onContextItemSelected switches on the group, not the item id.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int position = pager.getCurrentItem();
		if (position != -1)
		{

			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperSupported)
					{
						setAsWallpaper();
					}
					break;

				case 2:
					break;

				case 3:
					if (shareEnabled)
					{
						final Intent intent = createShareChooser(position);
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;

				// Other groups go to super, so items added by the base class still work.
				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Below API 9, unless WallpaperHelper.useChooser() says otherwise, the asset is streamed
	 * straight into WallpaperManager. Otherwise a public copy is registered in MediaStore and
	 * offered through an ACTION_ATTACH_DATA chooser. When no activity handles that, it falls back
	 * to the system wallpaper picker or a direct stream.
	 */
	private void applyWallpaper(int position)
	{
		if (wallpaperSupported)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser())
			{
				String assetPath = getPhotoPath(position);
				if (assetPath != "")
				{
					try
					{
						// Set before the stream, so the WallpaperReceiver broadcast that follows
						// setStream shows the success toast.
						wallpaperPending = true;

						AssetManager assetManager = getResources().getAssets();
						try (InputStream inputStream = assetManager.open(assetPath))
						{
							WallpaperManager manager = WallpaperManager.getInstance(this);
							manager.setStream(inputStream);
						}

					}
					catch (IOException exc)
					{
						// Reset on failure, so a later wallpaper change made by another app does
						// not show a success toast.
						wallpaperPending = false;
						Toast toast = Toast.makeText(this,
								R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					}
				}
				return;
			}

			if (wallpaperSupported)
			{
				String photoPath = getPhotoPath(position);
				if (photoPath != "")
				{
					Uri uri = saveImageFile(position, wallpaperSupported);
					File f = new File(uri.getPath());
					String absolutePath = f.getAbsolutePath();
					Uri imageContentUri = null;
					// Looks for a MediaStore image row whose DATA column equals the saved file's
					// absolute path.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA + "=? ",
							new String[]{absolutePath}, null);
					if (cursor != null && cursor.moveToFirst())
					{
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						// Builds the row's content URI from its id, e.g. id 42 gives
						// EXTERNAL_CONTENT_URI/42.
						imageContentUri = Uri.withAppendedPath(baseUri, "" + id);

					}
					else if (f.exists())
					{
						// If the file is not indexed yet, inserts a row holding only its path, so
						// the attach intent has a content URI to point at.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, absolutePath);
						imageContentUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// Closed after both branches, because the cursor can be non-null and still
					// have no rows.
					if (cursor != null)
					{
						cursor.close();
					}

					if (imageContentUri != null)
					{
						Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(imageContentUri, "image/*");
						attachIntent.putExtra("mimeType", "image/*");
						// Lets whichever app the user picks read the image through the content
						// URI.
						attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						String setAsPrompt = getString(R.string.set_as_chooser_title);
						Intent chooser = Intent.createChooser(attachIntent, setAsPrompt);
						if (chooser != null)
						{
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}

						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException ex) {
							// Falls back to the system wallpaper picker when one is available; the
							// direct stream below runs only when there is none.
							if (WallpaperHelper.hasWallpaperPicker()) {
								WallpaperHelper.showWallpaperPicker(this);
								return;
							}

							// no activity handles the chooser, set the wallpaper directly
							try
							{
								if (photoPath != "")
								{
									try
									{
										wallpaperPending = true;

										AssetManager assetManager = getResources().getAssets();
										try (InputStream inputStream = assetManager.open(photoPath))
										{
											WallpaperManager manager = WallpaperManager.getInstance(this);
											manager.setStream(inputStream);
										}

									}
									catch (IOException exc)
									{
										wallpaperPending = false;
										Toast toast = Toast.makeText(this,
												R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
										toast.show();
									}
								}
							}
							catch (NullPointerException npe)
							{
								// ignored
							}
						}
					}
				}
			}
		}
	}

	private Uri saveImageFile(int position, boolean wallpaperTarget)
	{
		Uri uri = null;

		String photoPath = getPhotoPath(position);
		if (photoPath != "")
		{
			Uri assetUri = Uri.parse(photoPath);
			if (assetUri != null)
			{
				// The last path segment is the bare file name, e.g. a.jpg from
				// Gallery177622/.../a.jpg.
				String path = assetUri.getLastPathSegment();
				String fileExtension = path.substring(path.lastIndexOf("."));

				String filename;
				if (wallpaperTarget)
				{
					filename = "wallpaper";
					if (path != null && !"".equals(path)) {
						fileExtension = path.substring(path.lastIndexOf("."));
					}
					else {
						fileExtension = ".jpg";
					}
				}
				else
				{
					filename = "image";
					if (path != null && !"".equals(path)) {
						filename = path;
					}
					else {
						fileExtension = ".jpg";
					}
				}

				String filePath = null;

				final File publicAlbumPath;
				// API 8 and later use the public Pictures directory; older versions build the same
				// Pictures path by hand under the external storage root. Both add a fixed album
				// folder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					publicAlbumPath = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Kaligrafi Wallpaper");
				} else {
					publicAlbumPath = new File(Environment.getExternalStorageDirectory()
							+ File.separator +
							"Pictures" + File.separator + "Kaligrafi Wallpaper");
				}

				// Creates the album folder, along with any missing parent folders, the first time
				// it is needed.
				if (!publicAlbumPath.exists())
					publicAlbumPath.mkdirs();

				final String albumPath = publicAlbumPath.getAbsolutePath();
				if (albumPath != null) {
					// Picks wallpaper.jpg if that name is free, otherwise wallpaper1.jpg,
					// wallpaper2.jpg and so on.
					filePath = uniqueFilePath(albumPath, filename, fileExtension);
				}
				else {
					filePath = null;
				}

				File f = null;
				if (filePath != null) {
					uri = Uri.parse(filePath);
					if (uri != null)
						f = new File(uri.getPath());
				}
				else {
					uri = null;
				}

				if (f != null)
				{
					try
					{
						// openFd works only on assets stored uncompressed in the APK. A compressed
						// one throws an IOException, which is logged and shown to the user; any
						// partial copy is removed.
						AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(afd, f);
						Intent scanFileIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						// Asks the media scanner to index the new file, so it appears in gallery
						// apps and in MediaStore lookups.
						sendBroadcast(scanFileIntent);

					}
					catch (IOException e)
					{
						e.printStackTrace();
						f.delete();
						Toast toast = Toast.makeText(this,
								R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		}

		return uri;
	}

	private static String uniqueFilePath(String basePath,
			String filename, String extension)
	{
		int i = 0;

		String checkFilename = filename + extension;
		File file = new File(basePath, checkFilename);
		while (file.exists())
		{
			++i;
			checkFilename = filename + i + extension;
			file = new File(basePath, checkFilename);
		}

		return "file://" + basePath + File.separator + checkFilename;
	}

	/**
	 * Streams the asset descriptor into destination through buffered streams with an 8 KB buffer,
	 * closing both streams in finally. On failure the partial file is left for the caller to
	 * delete, as saveImageFile does.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFD, File destination)
			throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			byte buffer[] = new byte[8192];
			inputStream = new BufferedInputStream(assetFD.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destination));
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, bytesRead);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Rethrown after logging, so saveImageFile can delete the partial file and show the
			// failure toast.
			throw e;
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null)
		{
			// onCreate and onRestoreInstanceState both read this back under the same key.
			outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		if (savedState != null)
		{
			// Runs after onCreate, so this read repeats onCreate's; if the key is missing,
			// captions default to shown.
			captionState = savedState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedState);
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
}

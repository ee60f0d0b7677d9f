/*
 * Shows local image files as swipeable pages and lets the user open the page on screen in an image
 * editor, then shows the edited result. initViews reads the file paths from the intent's "array"
 * extra. setupData hands that same list to ImagePagerAdapter, which loads each file through
 * Picasso, scaled to a 1000-pixel width. The menu action starts the editor for the current page
 * with request code 103. onActivityResult writes the editor's output back over the same file,
 * clears Picasso's cache entry for it and rebuilds every page.
 */
package com.dalverix.studybuddy.student.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.utils.AppUtility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity {

	private ViewPager viewPager;
	private ImagePagerAdapter adapter;
	/**
	 * Scales each decoded bitmap to a fixed width of 1000 pixels and keeps the aspect ratio. For
	 * example, a 2000x3000 source has a ratio of 1.5 and becomes 1000x1500.
	 */
	private final Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			double aspectRatio = (double) source.getHeight()
					/ (double) source.getWidth();
			int width = 1000;
			int height = (int) (width * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, width, height,
					false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key to tell transformed results apart in its cache, so the key has
			// to change whenever the output size changes.
			return "cropPosterTransformation" + 1000;
		}

	};
	/**
	 * initViews replaces this with the intent's list. The adapter stores that same reference, so
	 * changes made here through set() are seen by the pager.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();

	@Override
	public int getLayoutResource() {
		return R.layout.activity_image_preview;
	}

	@Override
	public void initViews() {
		setScreenNameRes(R.string.ga_image_preview);
		imagePaths = getIntent().getStringArrayListExtra("array");
	}

	@Override
	public void setupListeners() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

	}

	@Override
	public void setupData() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.title_preview);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		adapter = new ImagePagerAdapter(imagePaths);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void setupToolbar() {

	}

	class ImagePagerAdapter extends PagerAdapter {

		ArrayList<String> paths;

		final LayoutInflater inflater = LayoutInflater
				.from(ImagePreviewActivity.this);

		/**
		 * Keeps the caller's list itself, not a copy.
		 */
		ImagePagerAdapter(ArrayList<String> paths) {
			this.paths = paths;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without attaching it and then added by hand, so the page view
			// itself is returned as the page key. isViewFromObject matches on that identity.
			ViewGroup vg = (ViewGroup) inflater.inflate(
					R.layout.item_image_preview, container, false);
			ImageView image = (ImageView) vg.findViewById(R.id.img);
			// The placeholder shows until the file is decoded and scaled.
			Picasso.with(ImagePreviewActivity.this).load(new File(paths.get(position)))
					.transform(transformation).placeholder(R.drawable.default_placeholder).into(image);
			container.addView(vg);
			return vg;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning POSITION_NONE makes every page be recreated after
		 * notifyDataSetChanged, so an edited image is shown again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.single_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a connection the editor is never started and the item goes straight to the
		// superclass.
		if (!AppUtility.ensureInternet(this)) {
			return super.onOptionsItemSelected(item);
		}
		if (item.getItemId() == R.id.menu1) {
			// With no paths, a prompt to scan a paper is shown instead of opening the editor.
			if (imagePaths.size() == 0) {
				showMessage(getString(R.string.please_scan_paper));
			} else {
				Uri uri = Uri.fromFile(new File(imagePaths.get(viewPager
						.getCurrentItem())));
				// Limits the editor to these seven tools.
				ToolsFactory.Tools[] tools = new ToolsFactory.Tools[] { ToolsFactory.Tools.ENHANCE,
						ToolsFactory.Tools.CROP, ToolsFactory.Tools.ADJUST,
						ToolsFactory.Tools.SHARPNESS, ToolsFactory.Tools.ORIENTATION,
						ToolsFactory.Tools.WHITEN, ToolsFactory.Tools.PERSPECTIVE};
				Intent editor = new AdobeImageIntent.Builder(this)
						.setData(uri)
						.withToolList(tools)
						.build();
				// Request code 103 is the one onActivityResult checks before saving the edit.
				startActivityForResult(editor, 103);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 103) {
			// The editor returns the location of its edited image in the "extra-output-uri" extra.
			Uri imageUri = (Uri) data.getParcelableExtra("extra-output-uri");
			String path = imagePaths.get(viewPager.getCurrentItem());
			// Overwrites the original file, so the page keeps the same path.
			AppUtility.saveUriAsJpeg(path, this, imageUri);
			// Picasso's cached bitmap for this file would otherwise still show the image from
			// before the edit.
			Picasso.with(this).invalidate(new File(path));
			imagePaths.set(viewPager.getCurrentItem(), path);
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page and reloads
			// the file.
			adapter.notifyDataSetChanged();
		}
	}
}

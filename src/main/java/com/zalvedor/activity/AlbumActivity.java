/*
 * Shows the class albums in a grid. Tapping an album swaps the same screen to a grid of that
 * album's photos, and tapping a photo opens PictureActivity with the photo's full address. The two
 * adapters read from the albums and images lists, which the two network callbacks clear and refill
 * in place. showImages records which layout is showing, so back-press and the back area return to
 * the albums before the screen is left. Each switch calls setContentView again, so the grid and
 * back views are looked up and wired anew every time.
 */
package com.zalvedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvedor.bean.Album;
import com.zalvedor.bean.Image;
import com.zalvedor.util.Common;
import com.zalvedor.util.ExitUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级相册：先显示相册，点击相册后在本页显示其中的照片
 */
public class AlbumActivity extends Activity {
	/**
	 * Prefix joined to the relative picture paths that the server returns, for both covers and
	 * photos.
	 */
	private static final String HOST = "http://www.school-portal.example";
	private List<Album> albums = new ArrayList<Album>();
	private List<Image> images = new ArrayList<Image>();
	private BaseAdapter albumAdapter;
	private BaseAdapter imageAdapter;
	/**
	 * True while the photo grid is showing; onBackPressed reads it.
	 */
	private boolean showImages = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both adapters are built before showAlbums, because showAlbums binds albumAdapter to the
		// grid immediately.
		albumAdapter = new BaseAdapter() {
			public int getCount() {
				return albums.size();
			}

			public Object getItem(int position) {
				return albums.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled; album_item is inflated only when convertView is null.
				if (convertView == null) {
					convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.album_item, null);
				}
				Album album = albums.get(position);
				((TextView) convertView.findViewById(R.id.title_album)).setText(album.getCoverName());
				// ImageLoader fills the recycled ImageView asynchronously from HOST plus the cover
				// path the server sent.
				ImageLoader.getInstance().displayImage(HOST + album.getCoverPicUrl(),
						(ImageView) convertView.findViewById(R.id.im_album));
				return convertView;
			}
		};
		imageAdapter = new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public Object getItem(int position) {
				return images.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Same recycling pattern as the album adapter, using image_item rows.
				if (convertView == null) {
					convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.image_item, null);
				}
				Image image = images.get(position);
				((TextView) convertView.findViewById(R.id.title_album)).setText(image.getTitle_album());
				((TextView) convertView.findViewById(R.id.title_time)).setText(image.getTitle_time());
				ImageLoader.getInstance().displayImage(HOST + image.getPhotoPicUrl(),
						(ImageView) convertView.findViewById(R.id.image_img));
				return convertView;
			}
		};
		// showAlbums sets the content view, and initAlbum's callback refreshes albumAdapter
		// whenever its response arrives.
		showAlbums();
		initAlbum();
	}

	/**
	 * 显示相册列表
	 */
	private void showAlbums() {
		// Reset here so that a back-press after returning from the photos closes the activity.
		showImages = false;
		// Replaces the whole view tree, which discards the previous grid and its listeners.
		setContentView(R.layout.activity_album);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(albumAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The album's CoverId selects which photos initImage requests.
				showImages(albums.get(position).getCoverId());
			}
		});
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 显示某个相册的照片
	 */
	private void showImages(String CoverId) {
		showImages = true;
		// Cleared before the new grid is bound, so the photos of a previously opened album do not
		// show while the new ones load.
		images.clear();
		setContentView(R.layout.activity_album_detail);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumActivity.this, PictureActivity.class);
				// Passes the absolute address, HOST plus the photo path, under the "path" extra.
				intent.putExtra("path", HOST + images.get(position).getPhotoPicUrl());
				startActivity(intent);
			}
		});
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the album grid instead of finishing, the same as onBackPressed does.
				showAlbums();
			}
		});
		// The request is made after the grid is bound, so its notifyDataSetChanged reaches the new
		// GridView.
		initImage(CoverId);
	}

	@Override
	public void onBackPressed() {
		// Back from the photo grid shows the albums; back from the albums uses the default
		// behaviour and finishes.
		if (showImages) {
			showAlbums();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 获取相册
	 */
	private void initAlbum() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Common.URL + Common.album;
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Empty when no login has been stored.
		String user = sharedPreferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("user", user);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s);
						// "list" is a JSON string holding the array, so it is parsed a second
						// time.
						JSONArray arr = new JSONArray(obj.getString("list"));
						// Cleared only after the outer object parsed, so a bad body keeps the
						// albums already shown.
						albums.clear();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
							Album album = new Album();
							album.setCoverId(temp.getString("CoverId"));
							album.setCoverName(temp.getString("CoverName"));
							album.setCoverPicUrl(temp.getString("CoverPicUrl"));
							albums.add(album);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called even after a parse error, so the albums read before the error are
					// shown.
					albumAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 获取相册中的照片
	 */
	private void initImage(String CoverId) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Common.URL + Common.albuminfo;
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("user", "");
		RequestParams params = new RequestParams();
		params.put("type", "list");
		params.put("user", user);
		// CoverId limits the response to the photos of one album.
		params.put("CoverId", CoverId);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String s = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(s);
						JSONArray arr = new JSONArray(obj.getString("list"));
						// As with the albums, the list is emptied only once the response body has
						// parsed as an object.
						images.clear();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject temp = arr.getJSONObject(i);
							Image image = new Image();
							image.setPhotoPicUrl(temp.getString("PhotoPicUrl"));
							image.setTitle_album(temp.getString("title_album"));
							image.setTitle_time(temp.getString("title_time"));
							images.add(image);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Refreshes the photo grid that showImages bound.
					imageAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}

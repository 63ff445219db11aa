/*
 * Shows Notice beans in notice_item rows with a title, content, date, publisher and one attachment
 * thumbnail. The list may be null, in which case the count is 0 and no item is bound. Images load
 * through the supplied ImageLoader, using options that cache in memory and on disk and reset the
 * view before loading. A notice with no attachment cancels any pending load on the recycled view
 * and shows the wu drawable instead.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.bean.Notice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private List<Notice> mArrayList;
	private Context context;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;

	public NoticeAdapter(List<Notice> arrayList, Context context, ImageLoader mImageLoader) {
		this.mArrayList = arrayList;
		this.context = context;
		this.mImageLoader = mImageLoader;
		// Built once and shared by every displayImage call this adapter makes.
		mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading().build();
	}

	@Override
	public int getCount() {
		// 判空
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {

		// 判空
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with attachToRoot false returns the row itself, which the list view then
			// places.
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_item, null, false);

			holder.NoticeTitle = (TextView) convertView.findViewById(R.id.title1);
			holder.NoticeContent = (TextView) convertView.findViewById(R.id.content1);
			holder.NoticeTime = (TextView) convertView.findViewById(R.id.time1);
			holder.NoticePeople = (TextView) convertView.findViewById(R.id.people);
			holder.AttachmentInfo_img = (ImageView) convertView.findViewById(R.id.image_img1);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mArrayList != null) {
			Notice listViewItem = mArrayList.get(position);
			holder.NoticeTitle.setText(listViewItem.getNoticeTitle());
			holder.NoticeContent.setText(listViewItem.getNoticeContent());
			// Only the part before the first space is shown, so a time stored as a date followed
			// by a clock time displays just the date.
			String[] timeString = listViewItem.getNoticeTime().split(" ");
			holder.NoticeTime.setText(timeString[0]);
			holder.NoticePeople.setText(listViewItem.getNoticePeople() + "发布");
			try {
				// 附件以";"分隔，只显示第一张图片
				if (!listViewItem.getAttachmentInfo().equals("")) {
					// Each path is prefixed with a fixed server address, and only list.get(0) is
					// displayed, so for "a.jpg;b.jpg" only the first image loads.
					String[] imgs = listViewItem.getAttachmentInfo().split(";");
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < imgs.length; i++) {
						String url = "http://www.school-portal.example" + imgs[i];
						list.add(url);
					}
					String firstUrl = list.get(0);
					mImageLoader.displayImage(firstUrl, holder.AttachmentInfo_img, mDisplayImageOptions);
				} else {
					// Cancelling matters on a recycled view, because an earlier image load could
					// otherwise finish and land on this row.
					mImageLoader.cancelDisplayTask(holder.AttachmentInfo_img);
					holder.AttachmentInfo_img.setImageDrawable(null);
					holder.AttachmentInfo_img.setBackgroundResource(R.drawable.wu);
				}
			} catch (Exception e) {
				// Any exception in the attachment block, such as from a null attachment string, is
				// printed. The row is still returned with its text already set.
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView NoticeTitle;
		private TextView NoticeContent;
		private TextView NoticeTime;
		private TextView NoticePeople;
		private ImageView AttachmentInfo_img;

	}

}

/*
 * Binds a list of search results to list rows that show a title, an address, a price and a
 * picture, and opens a detail screen when a row is tapped. getView reuses a row's inflated child
 * views through a holder stored in the view tag. It fills the text fields, then hands the picture
 * url to loadImage, which takes any drawable the shared loader returns at once and registers a
 * callback for the asynchronous case. The list passed to the constructor is read at every call, so
 * its size and order must match what the list view was last told.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.main.BusSupplyContentActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;
import com.jaltevex.businfo.util.AsyncImageLoader.ImageCallback;

import java.util.List;

public class DefaultInfoAdapter  extends BaseAdapter{
	/**
	 * Backing list held by reference; positions in getView and in the click handlers index
	 * straight into it.
	 */
	private List<SearchResultBean> dataList;
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	
	@SuppressWarnings("static-access")
	public DefaultInfoAdapter(Context context,List<SearchResultBean> dataList){
		this.context=context;
		this.dataList=dataList;
		inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// One loader instance serves every row of this adapter.
		asyncImageLoader = new AsyncImageLoader();
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is also the id, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read before binding and kept as finals so the click listener can use the title without
		// looking it up again.
		final String title=dataList.get(position).getListTitle();
		final String address=dataList.get(position).getAddress();
		final String price=dataList.get(position).getPrice();
		ChildViewHolder childHolder = null;
		// A null convertView means there is no recycled row: inflate one and keep its child
		// lookups in a holder in the tag; otherwise reuse that holder.
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.busopp_group_item, null);
			childHolder.tv_childTitle = (TextView) convertView
					.findViewById(R.id.tv_busoppGroupItemTitle);
			childHolder.tv_address=(TextView)convertView.findViewById(R.id.tv_busoppGroupItemAddress);
			childHolder.tv_price=(TextView)convertView.findViewById(R.id.tv_busoppGroupItemPrice);
			childHolder.iv_busOpp=(ImageView)convertView.findViewById(R.id.iv_busOpp);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		childHolder.tv_childTitle.setText(title);
		childHolder.tv_address.setText(address);
		childHolder.tv_price.setText(price);
		loadImage(dataList.get(position).getImgUrl(),childHolder.iv_busOpp);
		// A fresh listener replaces any earlier one on a recycled row, so a tap always uses this
		// binding's position.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,BusSupplyContentActivity.class);
				intent.putExtra("title", title);
				// articleId is read from the list at tap time, while the title was captured when
				// the row was bound.
				intent.putExtra("articleId", dataList.get(position).getListId());
	            context.startActivity(intent);
			}
		});
		return convertView;
	}
	// Shows the cached image right away, otherwise sets it once the async load finishes, if the
	// row still shows the same url (a recycled row may show another item by then)
	private void loadImage(final String url,final ImageView iv){
		iv.setTag(url);
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new ImageCallback() {
              public void imageLoaded(Drawable imageDrawable) {
              if (!url.equals(iv.getTag())) {
                  return;
              }
              iv.setImageDrawable(imageDrawable);
              iv.setVisibility(View.VISIBLE);
          }
      });
      // On a cache miss this sets a null drawable, clearing the previous item's picture so a
      // recycled row shows no stale image while the load runs.
      iv.setImageDrawable(cacheImage);
      if(cacheImage != null){
          iv.setVisibility(View.VISIBLE);
      }
	}
	/**
	 * Caches the child views of one inflated row, so findViewById runs only when the row is first
	 * created.
	 */
	class ChildViewHolder {
		TextView tv_childTitle;
		TextView tv_address;
		TextView tv_price;
		ImageView iv_busOpp;
	}
}

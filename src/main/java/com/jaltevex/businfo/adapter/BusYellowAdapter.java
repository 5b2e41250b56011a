/*
 * Shows yellow-page entries as rows with a title, an address, a price and an image, and opens
 * BusYellowContentActivity for the tapped entry. getView reuses recycled rows through the
 * ChildViewHolder stored in the view tag, binds the text captured from the entry, starts the image
 * load and replaces the row's click listener. The listener sends the title and address captured at
 * bind time, plus the entry's list id read at tap time. loadImage marks the ImageView with its url
 * so that a load finishing after the row was rebound is dropped.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.main.BusYellowContentActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;

import java.util.List;

/**
 * 商业黄页列表数据的adapter
 *
 */
public class BusYellowAdapter extends BaseAdapter {
	private Context context;
	private List<SearchResultBean> dataList;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	
	public BusYellowAdapter(Context context, List<SearchResultBean> dataList){
		this.context = context;
		this.dataList = dataList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is the position itself, so it follows the slot and not the entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so the listener can use the title and address after getView returns.
		final String title = dataList.get(position).getListTitle();
		final String address = dataList.get(position).getAddress();
		final String price = dataList.get(position).getPrice();
		ChildViewHolder viewHolder = null;
		
		// Child views are looked up only for a newly inflated row; recycled rows reuse the holder
		// from the tag.
		if(convertView == null){
			viewHolder = new ChildViewHolder();
            // Inflated without a parent, so the row ignores layout params set on the XML root.
            convertView = inflater.inflate(R.layout.busopp_group_item, null);
            viewHolder.tv_childTitle =(TextView) convertView.findViewById(R.id.tv_busoppGroupItemTitle);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_busoppGroupItemAddress);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_busoppGroupItemPrice);
            viewHolder.iv_busOpp = (ImageView) convertView.findViewById(R.id.iv_busOpp);
            convertView.setTag(viewHolder);
		} else {
            viewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_childTitle.setText(title);
		viewHolder.tv_address.setText(address);
		viewHolder.tv_price.setText(price);
        loadImage(dataList.get(position).getImgUrl(), viewHolder.iv_busOpp);
		// A new listener is set on each bind so that a recycled row opens the entry it now shows,
		// not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BusYellowContentActivity.class);//启动黄页内容界面
				intent.putExtra("title", title);
				// Looked up by position when the row is tapped, unlike the title and address,
				// which are fixed at bind time.
				intent.putExtra("articleId", dataList.get(position).getListId());
				intent.putExtra("address", address);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
     * 加载图片Drawable
     * @param imgUrl
     */
    private void loadImage(final String imgUrl, final ImageView iv){
        // A cached drawable is shown at once; on a miss the old picture is cleared and the
        // callback sets the new one after loading, unless the row has since been bound to another
        // url. The view turns visible only once an image arrives.
        iv.setTag(imgUrl);
        Drawable cacheImage = asyncImageLoader.loadDrawable(imgUrl,
                new AsyncImageLoader.ImageCallback() {
                    // 请参见实现：如果第一次加载url时下面方法会执行
                    public void imageLoaded(Drawable imageDrawable) {
                    	// For example, if the row was rebound from urlA to urlB before urlA
                    	// loaded, the tag reads urlB and urlA's drawable is discarded.
                    	if (imgUrl.equals(iv.getTag())) {
                    		iv.setImageDrawable(imageDrawable);
                    		iv.setVisibility(View.VISIBLE);
                    	}
                    }
                });
        // On a miss this sets null, clearing a recycled row's old picture until the callback
        // arrives.
        iv.setImageDrawable(cacheImage);
        if (cacheImage != null) {
        	iv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Keeps a row's four child views so that findViewById runs once per inflated row.
     */
    class ChildViewHolder { 
    	TextView tv_childTitle, tv_address, tv_price; 
    	ImageView iv_busOpp;
    } 
}

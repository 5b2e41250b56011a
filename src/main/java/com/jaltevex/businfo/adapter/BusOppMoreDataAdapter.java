/*
 * Binds a list of search results to busopp_group_item rows, each showing a title, an address, a
 * price and a picture fetched through AsyncImageLoader. getView reuses recycled rows through a
 * ChildViewHolder kept in the view's tag and fills the text fields. It then passes the image url
 * and ImageView to loadImage, which tags the ImageView with the url so that a load finishing after
 * the row was rebound is ignored. The last row gets a different background from the others, so row
 * backgrounds depend on the list size at bind time.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.SearchResultBean;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;

import java.util.List;

/**
 * 商机各组的更多项内容适配器
 */
public class BusOppMoreDataAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	private List<SearchResultBean> busOppList;
	private AsyncImageLoader asyncImageLoader;
	private String classId;
	
	public BusOppMoreDataAdapter(Context context, List<SearchResultBean> busOppList, String classId){
		this.context = context;
		this.busOppList = busOppList;
		this.classId = classId;
		asyncImageLoader = new AsyncImageLoader();
	}
	@Override
	public int getCount() {
		return busOppList.size();
	}

	@Override
	public Object getItem(int position) {
		return busOppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row position, so an id does not stay with its item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String title = busOppList.get(position).getListTitle();
		
		ChildViewHolder viewHolder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the tag set below, which avoids repeated findViewById calls.
		if(convertView == null){
			viewHolder = new ChildViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout params declared on the XML root are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.busopp_group_item, null);
            viewHolder.tv_childTitle =(TextView) convertView.findViewById(R.id.tv_busoppGroupItemTitle);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_busoppGroupItemAddress);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_busoppGroupItemPrice);
            viewHolder.iv_busOpp = (ImageView) convertView.findViewById(R.id.iv_busOpp);
            convertView.setTag(viewHolder);
		} else {
            viewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_childTitle.setText(busOppList.get(position).getListTitle());
		viewHolder.tv_address.setText(busOppList.get(position).getAddress());
		viewHolder.tv_price.setText(busOppList.get(position).getPrice());
		loadImage(busOppList.get(position).getImgUrl(), viewHolder.iv_busOpp);
		loadImage(busOppList.get(position).getImgUrl(), viewHolder.iv_busOpp);
//		子项最后一项在结束时添加背景
		if(position == busOppList.size() - 1){
			// Both branches set a background because a recycled row that was once the last row
			// must lose that background when it shows another position. For example, with 5 items
			// position 4 gets second_grade_lastitembg1, and positions 0 to 3 get
			// second_grade_title_bg.
			convertView.setBackgroundResource(R.drawable.second_grade_lastitembg1);
		}else{
			convertView.setBackgroundResource(R.drawable.second_grade_title_bg);
		}
		
		return convertView;
	}

	/**
     * 加载图片Drawable
     * @param imgUrl
     */
    private void loadImage(final String imgUrl, final ImageView iv){
        // A cached drawable comes back at once and is shown here; on a miss null is returned, the
        // old picture of a recycled row is cleared, and the callback sets the image when loading
        // ends, unless the row has been bound to another url meanwhile. The view is made visible
        // only once an image is set.
        iv.setTag(imgUrl);
        Drawable cacheImage = asyncImageLoader.loadDrawable(imgUrl,
                new AsyncImageLoader.ImageCallback() {
                    // 请参见实现：如果第一次加载url时下面方法会执行
                    public void imageLoaded(Drawable imageDrawable) {
                    	// For example, a row tagged with urlA is recycled and retagged with urlB.
                    	// When urlA finishes, equals fails and urlB's picture is kept.
                    	if (imgUrl.equals(iv.getTag())) {
                    		iv.setImageDrawable(imageDrawable);
                    		iv.setVisibility(View.VISIBLE);
                    	}
                    }
                });
        iv.setImageDrawable(cacheImage);
        if (cacheImage != null) {
        	iv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Caches one row's child views, stored with setTag, so each inflated row is searched only
     * once.
     */
    class ChildViewHolder { 
    	TextView tv_childTitle, tv_address, tv_price; 
    	ImageView iv_busOpp;
    } 
}

/*
 * Backs a grid of twelve fixed logo drawables in a set order, with a flag image shown only on the
 * selected position. Cells are reused through a holder kept as the view tag. Each getView resets
 * both the logo and the flag's visibility, because a recycled cell may still show another
 * position's state.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ralvitor.calendar.play.R;

public class HeadSwitchAdapter extends BaseAdapter{

	private LayoutInflater inflater;

	private int[] headLogos = {
			R.drawable.astro_head_logo_baiyang,
			R.drawable.astro_head_logo_jinniu,
			R.drawable.astro_head_logo_shuangzi,
			R.drawable.astro_head_logo_juxie,
			R.drawable.astro_head_logo_shizi,
			R.drawable.astro_head_logo_chunv,
			R.drawable.astro_head_logo_tianping,
			R.drawable.astro_head_logo_tianxie,
			R.drawable.astro_head_logo_sheshou,
			R.drawable.astro_head_logo_mojie,
			R.drawable.astro_head_logo_shuiping,
			R.drawable.astro_head_logo_shuangyu
	};

	/**
	 * -1 means no cell is flagged until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;

	/**
	 * set the current selecting position
	 */
	public void setSelectedIndex(int index){
		// This does not refresh the grid, so the value only shows in cells built or rebuilt
		// afterward.
		this.selectedIndex = index;
	}

	public HeadSwitchAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return headLogos.length;
	}

	@Override
	public Object getItem(int position) {
		return headLogos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeadViewHolder holder;
		if (convertView == null){
			holder = new HeadViewHolder();
			convertView = inflater.inflate(R.layout.astro_head_switch_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView);
			holder.flagView = (ImageView) convertView.findViewById(R.id.img_flag);
			convertView.setTag(holder);
		}else{
			holder = (HeadViewHolder) convertView.getTag();
		}

		holder.image.setImageResource(headLogos[position]);
		if(selectedIndex == position){
			holder.flagView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the space the flag occupies.
			holder.flagView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class HeadViewHolder{
		public ImageView image;
		public ImageView flagView;
	}
}

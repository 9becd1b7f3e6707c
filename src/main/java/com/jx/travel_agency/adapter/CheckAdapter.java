/*
 * Shows a list of GoodesBean products, each with a count and plus and minus icons that move units
 * between the item's count and its stock. Plus takes one unit from stock into the count and minus
 * gives one back, so count plus stock stays the same for each item. After each change the list is
 * redrawn, and the whole product list is passed to the Onclick callback along with a money string.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.bean.GoodesBean;

import java.util.ArrayList;

public class CheckAdapter extends BaseAdapter {
	private Context activityContext;// 上下文
	/**
	 * Held by reference; the click handlers change these beans in place, so the caller's list sees
	 * the new counts.
	 */
	private ArrayList<GoodesBean> goods;// 数据的数组
	private Onclick onclick;// 点击回调接口

	/*
	 * 构造方法
	 */
	public CheckAdapter(ArrayList<GoodesBean> goods, Context activityContext,Onclick onclick) {
		this.activityContext = activityContext;
		this.goods = goods;
		this.onclick=onclick;
	}

	/*
	 * 重写父类的getcount方法返回数据的长度
	 */
	@Override
	public int getCount() {
		return goods.size();
	}

	/*
	 * 返回指定位置的元素
	 */
	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	/*
	 * 返回指定位置元素的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * 返回view实例(non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// 加载item_product的item布局
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_product, null);
			// 用一个viewholder封装起来
			holder = new ViewHolder();
			holder.tvGoodsName=convertView.findViewById(R.id.item_pName);
			holder.tvGoodsPrice=convertView.findViewById(R.id.item_pPrice);
			holder.tvGoodsNum=convertView.findViewById(R.id.item_pNum);
			holder.ivReduce=convertView.findViewById(R.id.item_pReduce);
			holder.ivAdd=convertView.findViewById(R.id.item_pAdd);
			// 把holder存到convertView中
			convertView.setTag(holder);
		} else {
			// 如果不为空拿缓存区的
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvGoodsName.setText(goods.get(position).getName());
		holder.tvGoodsNum.setText(goods.get(position).getNum()+"");
		
		holder.ivReduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count of 0 stops reduce here, so the count never goes negative; for example,
				// num 1 with stock 4 becomes num 0 with stock 5.
				if(goods.get(position).getNum()!=0){
					goods.get(position).setNum(goods.get(position).getNum()-1);
					goods.get(position).setStock(goods.get(position).getStock()+1);
					CheckAdapter.this.notifyDataSetChanged();
					// price is never changed before it is passed, so money always arrives as
					// "0.0".
					double price=0.00;
					onclick.data(""+price,goods);
				}
			}
		});
		
		holder.ivAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add stops when stock reaches 0, so the count can never exceed count plus stock
				// as it stood at the start.
				if(goods.get(position).getStock()!=0){
					goods.get(position).setNum(goods.get(position).getNum()+1);
					goods.get(position).setStock(goods.get(position).getStock()-1);
					CheckAdapter.this.notifyDataSetChanged();
					double price=0.00;
					onclick.data(""+price,goods);
				}
			}
		});
		return convertView;
	}
    /*
     * 定义接口回调
     */
	public interface Onclick {
		/**
		 * goods is the same list the adapter holds, already holding the updated counts.
		 */
		public void data(String money,ArrayList<GoodesBean> goods);
	}
	/*
	 * ViewHolder来优化加载布局
	 */
	public class ViewHolder {
		public TextView tvGoodsName,tvGoodsPrice,tvGoodsNum;
		public ImageView ivReduce,ivAdd;
	}
}

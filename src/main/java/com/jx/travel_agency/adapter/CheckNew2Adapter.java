/*
 * Shows packages (GoodsEntity), each with its name, a package count and add and reduce buttons,
 * and builds an inner ItemAdapter for the package's products (GoodesBean) with add and reduce for
 * each product. The package buttons set the package count to "1" or "0" and reset every product in
 * that package. The product buttons change counts by barcode across all packages. Every change
 * edits the beans in place and then passes the whole package list to the Onclick callback, so the
 * caller always holds the current selection. Package counts are strings; product counts and stock
 * are numbers.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.bean.GoodsEntity;
import com.jx.travel_agency.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CheckNew2Adapter extends BaseAdapter {
	private Context activityContext;// 上下文
	/**
	 * Held by reference and changed in place by every click handler.
	 */
	private ArrayList<GoodsEntity> goods;// 数据的数组
	private Onclick onclick;// 点击回调接口

	/*
	 * 构造方法
	 */
	public CheckNew2Adapter(ArrayList<GoodsEntity> goods, Context activityContext,Onclick onclick) {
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
			// 加载item_new_goods的item布局
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_new_goods, null);
			// 用一个viewholder封装起来
			holder = new ViewHolder();
			holder.tvIName=convertView.findViewById(R.id.i_name);
			holder.listView=convertView.findViewById(R.id.i_list);
			holder.llcontent=convertView.findViewById(R.id.ll_num);
			holder.tvAdd=convertView.findViewById(R.id.i_add);
			holder.tvReduce=convertView.findViewById(R.id.i_reduce);
			holder.tvNum=convertView.findViewById(R.id.i_num);
			// 把holder存到convertView中
			convertView.setTag(holder);
		} else {
			// 如果不为空拿缓存区的
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind hides the inner product list and shows the package name and count row, so a
		// recycled row does not keep the visibility set for another package.
		holder.listView.setVisibility(View.GONE);
		holder.tvIName.setVisibility(View.VISIBLE);
		holder.llcontent.setVisibility(View.VISIBLE);
		// A package's getNum is a String, so it is shown as is, for example "1".
		holder.tvNum.setText(goods.get(position).getNum());
		holder.tvAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add sets the package to "1" and every product in it to 1, or 0 where it has no
				// stock left. It does not count up, and does nothing when num is already "1".
				if(!goods.get(position).getNum().equals("1")){
					goods.get(position).setNum("1");
					for(int y=0;y<goods.get(position).getProductSendinfo().size();y++){
						goods.get(position).getProductSendinfo().get(y).setNum(Math.min(1, goods.get(position).getProductSendinfo().get(y).getStock()));
					}
					CheckNew2Adapter.this.notifyDataSetChanged();
					onclick.list(goods);
				}
			}
		});
		holder.tvReduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reduce sets the package to "0" and every product in it to 0. A package already
				// at "0" is left alone, and no callback fires.
				if(!goods.get(position).getNum().equals("0")){
					goods.get(position).setNum("0");
					for(int y=0;y<goods.get(position).getProductSendinfo().size();y++){
						goods.get(position).getProductSendinfo().get(y).setNum(0);
					}
					CheckNew2Adapter.this.notifyDataSetChanged();
					onclick.list(goods);
				}
			}
		});
		
		holder.tvIName.setText(goods.get(position).getPackageName());
		// A new ItemAdapter is built on every bind. Its callbacks match by barcode across all
		// packages, so a barcode found in several packages changes in each, within its stock
		// and never below 0.
		ItemAdapter adapternew=new ItemAdapter(goods.get(position).getProductSendinfo(),activityContext,new OnclickItem() {
			@Override
			public void add(String barCode) {
				// Walks every product in every package. For example, if the barcode appears once
				// with num 0 and stock 2 and once with num 1 and stock 1, the first goes to 1 and
				// the second stays at 1.
				for(int i=0;i<goods.size();i++){
					for(int j=0;j<goods.get(i).getProductSendinfo().size();j++){
						if(goods.get(i).getProductSendinfo().get(j).getTSST_BarCode().equals(barCode)
								&& goods.get(i).getProductSendinfo().get(j).getNum() < goods.get(i).getProductSendinfo().get(j).getStock()){
							goods.get(i).getProductSendinfo().get(j).setNum(goods.get(i).getProductSendinfo().get(j).getNum()+1);
						}
					}
				}
				// Only the caller is told here; the inner adapter redraws itself after this
				// callback returns.
				onclick.list(goods);
			}

			@Override
			public void reduce(String barCode) {
				// The same walk as add, but downward: each match above 0 drops by 1, and every
				// other product is left as it was.
				for(int i=0;i<goods.size();i++){
					for(int j=0;j<goods.get(i).getProductSendinfo().size();j++){
						if(goods.get(i).getProductSendinfo().get(j).getTSST_BarCode().equals(barCode)
								&& goods.get(i).getProductSendinfo().get(j).getNum() > 0){
							goods.get(i).getProductSendinfo().get(j).setNum(goods.get(i).getProductSendinfo().get(j).getNum()-1);
						}
					}
				}
				onclick.list(goods);
			}
		});
		// Setting a new adapter replaces the one a recycled row held before, so the row shows this
		// package's products.
		holder.listView.setAdapter(adapternew);
		return convertView;
	}
	
	/**
	 * Binds one package's products. It holds the same product list as the package, so counts
	 * changed by the barcode callbacks appear here when it redraws.
	 */
	private class ItemAdapter extends BaseAdapter {
		private Context activityContext;// 上下文
		private ArrayList<GoodesBean> goods2;// 数据的数组
		private OnclickItem onclick;// 点击回调接口
		/**
		 * These fields point at the views of whichever row was bound last; the click listeners
		 * read goods2 through their captured position, not through these fields.
		 */
		private TextView iiName, iiPrice, iiReduce, iiNum, iiAdd;

		/*
		 * 构造方法
		 */
		public ItemAdapter(ArrayList<GoodesBean> goods, Context activityContext, OnclickItem onclick) {
			this.activityContext = activityContext;
			this.goods2 = goods;
			this.onclick = onclick;
		}

		/*
		 * 重写父类的getcount方法返回数据的长度
		 */
		@Override
		public int getCount() {
			return goods2.size();
		}

		/*
		 * 返回指定位置的元素
		 */
		@Override
		public Object getItem(int position) {
			// getItem and getItemId are not backed by data; rows are reached only by position in
			// getView.
			return null;
		}

		/*
		 * 返回指定位置元素的id
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/*
		 * 返回view实例(non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 加载item_new_item_goods的item布局
			View view = LayoutInflater.from(activityContext).inflate(R.layout.item_new_item_goods, null);
			// A fresh row is inflated on every call, with no recycling, so a price hidden for one
			// product never carries over to another.
			iiName = view.findViewById(R.id.ii_name);
			iiPrice = view.findViewById(R.id.ii_price);
			iiReduce = view.findViewById(R.id.ii_reduce);
			iiNum = view.findViewById(R.id.ii_num);
			iiAdd = view.findViewById(R.id.ii_add);
			iiName.setText(goods2.get(position).getName());
			// Only a price of exactly "0" hides the price text; any other string, such as "0.00",
			// is shown after ¥.
			if(goods2.get(position).getPrice().equals("0")){
				iiPrice.setVisibility(View.GONE);
			}
			iiPrice.setText("¥"+goods2.get(position).getPrice());
			iiNum.setText(goods2.get(position).getNum() + "");

			iiAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vv) {
					// The local check skips the callback when this product is already at its
					// stock; the redraw runs either way.
					if (goods2.get(position).getNum() < goods2.get(position).getStock()) {
						onclick.add(goods2.get(position).getTSST_BarCode());
					}
					ItemAdapter.this.notifyDataSetChanged();
				}
			});

			iiReduce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vv) {
					// Reduce stops at zero, here and in every package the barcode is found in.
					if (goods2.get(position).getNum() != 0) {
						onclick.reduce(goods2.get(position).getTSST_BarCode());
						ItemAdapter.this.notifyDataSetChanged();
					}
				}
			});

			return view;
		}

	}

    /*
     * 定义接口回调
     */
	public interface Onclick {
		/**
		 * Receives the whole package list after every change.
		 */
		public void list(List<GoodsEntity> goods);
	}
	/**
	 * barCode is the product barcode used to find matching products in every package.
	 */
	public interface OnclickItem {
		public void add(String barCode);
		public void reduce(String barCode);
	}
	/*
	 * ViewHolder来优化加载布局
	 */
	public class ViewHolder {
		public TextView tvIName,tvNum,tvAdd,tvReduce;
		public MyListView listView;
		public LinearLayout llcontent;
	}
}

/*
 * Renders a list of GoodesBean goods in one of two forms, picked once by type. Form 1 is a grid
 * cell with name, price and stock; form 2 is a cart row with reduce, add and delete buttons. The
 * form-2 button handlers never change a row's count themselves. They report the product id to the
 * Onclick host, may remove the row from the same list object the caller passed in, hand that list
 * to list() and then redraw. For any other type value, getView binds nothing and returns
 * convertView as given.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.common.ToastUtil;

import java.util.List;

/**
 * 一键收银数据适配器
 */
public class SaleAdapter extends BaseAdapter {

    private Context activityContext;
    private List<GoodesBean> goods;
    /**
     * 1 selects the grid cell layout and 2 the cart row layout; the constructor always overwrites
     * this default.
     */
    private int type = 1;
    private Onclick onclick;

    public SaleAdapter(List<GoodesBean> goods, Context activityContext,int type,Onclick onclick) {
        this.activityContext = activityContext;
        this.type = type;
        this.goods = goods;
        this.onclick = onclick;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (type == 1) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_gv_goods, null);
                holder = new ViewHolder();
                holder.tvGoodsName = convertView.findViewById(R.id.tv_goods_name);
                holder.tvGoodsPrice = convertView.findViewById(R.id.tv_goods_price);
                holder.tvGoodsNum = convertView.findViewById(R.id.tv_goods_stock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvGoodsName.setText(goods.get(position).getName());
            holder.tvGoodsPrice.setText(goods.get(position).getPrice());
            holder.tvGoodsNum.setText("库存："+goods.get(position).getStock());
            // A PL_Stock of "0" hides the stock line, and INVISIBLE keeps its space. Both branches
            // set visibility because a recycled cell may still carry the previous row's state.
            if("0".equals(goods.get(position).getPL_Stock())){
                holder.tvGoodsNum.setVisibility(View.INVISIBLE);
            }else{
                holder.tvGoodsNum.setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_lv_goods, null);
                holder = new ViewHolder();
                holder.tvGoodsName = convertView.findViewById(R.id.tv_goods_name);
                holder.tvGoodsPrice = convertView.findViewById(R.id.tv_goods_price);
                holder.tvGoodsNum = convertView.findViewById(R.id.tv_goods_num);
                holder.ivReduce = convertView.findViewById(R.id.item_pReduce);
                holder.ivAdd = convertView.findViewById(R.id.item_pAdd);
                holder.ivDelete = convertView.findViewById(R.id.item_pDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvGoodsName.setText(goods.get(position).getName());
            holder.tvGoodsPrice.setText("¥" + goods.get(position).getPrice());
            // The empty-string prefix turns the int count into text, since setText given a bare
            // int treats it as a string resource id.
            holder.tvGoodsNum.setText(""+goods.get(position).getNum());
            // Listeners are set again on every bind, so a recycled row's buttons act on the item
            // now at this position.
            holder.ivReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At count 1 a reduce removes the row from goods after reporting the id,
                    // before the list is handed on. At any other count, for example 3, the id is
                    // only reported and the view redrawn; the count itself is not changed here.
                    if(goods.get(position).getNum()==1){
                        onclick.reduce(goods.get(position).getId());
                        goods.remove(position);
                        onclick.list(goods);
                        notifyDataSetChanged();
                    }else{
                        onclick.reduce(goods.get(position).getId());
                        onclick.list(goods);
                        notifyDataSetChanged();
                    }
                }
            });
            holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goods with PL_Stock "0" are added with no stock check. Otherwise add is
                    // reported only while getStock() is not zero. For example, PL_Stock "1" with
                    // stock 0 shows the shortage toast and changes nothing.
                    if("0".equals(goods.get(position).getPL_Stock())){
                        onclick.add(goods.get(position).getId());
                        onclick.list(goods);
                        notifyDataSetChanged();
                    }else{
                        if(goods.get(position).getStock() != 0 ){
                            onclick.add(goods.get(position).getId());
                            onclick.list(goods);
                            notifyDataSetChanged();
                        }else{
                            ToastUtil.showMessage("库存数量不足");
                        }
                    }
                }
            });
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The id and current count are read before the remove, because afterwards the
                   // same position points to the next item or is out of range.
                   onclick.delete(goods.get(position).getId(),goods.get(position).getNum());
                   goods.remove(position);
                   onclick.list(goods);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }


    /**
     * Holds one row's views. Form 1 fills only the name, price and stock views; form 2 also fills
     * the three buttons.
     */
    public class ViewHolder {

        public TextView tvGoodsName;
        public TextView tvGoodsPrice;
        public TextView tvGoodsNum;
        public TextView tvGoodsBackNum;

        public ImageView ivAdd;
        public ImageView ivReduce;
        public ImageView ivDelete;
    }

    /**
     * Host callbacks. reduce, add and delete receive the product id, and delete also receives the
     * count being dropped. list receives the whole current goods list after each change.
     */
    public interface Onclick{
        void reduce(String id);
        void add(String id);
        void  delete(String id,int num);
        void list(List<GoodesBean> goods);
    }

}

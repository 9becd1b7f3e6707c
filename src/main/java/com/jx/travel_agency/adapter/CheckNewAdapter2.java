/*
 * Lists single goods, each with a count the user changes by add and reduce taps, reusing the
 * package row layout with the nested product list hidden. Each tap edits the bean's count in
 * place, kept between zero and the number of comma-separated codes in its barcode string, and
 * passes the whole list to Onclick.list. A nested product adapter and callback of the same shape
 * as in CheckNewAdapter are declared here as well.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.view.MyListView;

import java.util.ArrayList;

public class CheckNewAdapter2 extends BaseAdapter {
    private Context activityContext;
    /**
     * Edited in place by the tap handlers; this same list object is passed to onclick.list.
     */
    private ArrayList<GoodesBean> goods;
    private Onclick onclick;

    public CheckNewAdapter2(ArrayList<GoodesBean> goods, Context activityContext, Onclick onclick) {
        this.activityContext = activityContext;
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_new_goods, null);
            holder = new ViewHolder();
            holder.tvIName = convertView.findViewById(R.id.i_name);
            holder.listView = convertView.findViewById(R.id.i_list);
            holder.llcontent = convertView.findViewById(R.id.ll_num);
            holder.tvAdd = convertView.findViewById(R.id.i_add);
            holder.tvReduce = convertView.findViewById(R.id.i_reduce);
            holder.tvNum = convertView.findViewById(R.id.i_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // All three visibilities are set on every bind, so a reused row always has the list hidden
        // and the name and count shown.
        holder.listView.setVisibility(View.GONE);
        holder.tvIName.setVisibility(View.VISIBLE);
        holder.llcontent.setVisibility(View.VISIBLE);
        // The "" prefix turns the int count into text; passing the int to setText would be read as
        // a string resource id.
        holder.tvNum.setText(""+goods.get(position).getNum());
        // Neither handler redraws the row, so the changed count appears only when this adapter is
        // next redrawn.
        holder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is the number of comma-separated parts of the barcode: "a,b,c" allows
                // counts up to 3. String.split drops trailing empty parts, so "a,b," allows 2.
                if (goods.get(position).getNum()<goods.get(position).getTSST_BarCode().split(",").length){
                    goods.get(position).setNum(goods.get(position).getNum()+1);
                    onclick.list(goods);
                }
            }
        });
        holder.tvReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reduce stops at zero; a tap at zero does nothing and doesn't call the listener.
                if (goods.get(position).getNum()>0){
                    goods.get(position).setNum(goods.get(position).getNum()-1);
                    onclick.list(goods);
                }
            }
        });
        holder.tvIName.setText(goods.get(position).getName());

        return convertView;
    }

    public class ViewHolder {
        public TextView tvIName;
        public TextView tvNum;
        public TextView tvAdd;
        public TextView tvReduce;
        public LinearLayout llcontent;

        public MyListView listView;
    }


    public interface Onclick{
        /**
         * Receives the same list that was edited, after a count change that passed its limit.
         */
        public void list(ArrayList<GoodesBean> list);
    }



    /**
     * One line per product, inflated fresh on each call; add forwards the barcode only while the
     * count is below stock and then redraws regardless, and reduce forwards and redraws only when
     * the count isn't zero.
     */
    private class ItemAdapter extends BaseAdapter {
        private Context activityContext;
        private ArrayList<GoodesBean> goods2;
        private OnclickItem onclick;

        private TextView iiName,iiPrice,iiReduce,iiNum,iiAdd;

        public ItemAdapter(ArrayList<GoodesBean> goods,Context activityContext, OnclickItem onclick){
            this.activityContext=activityContext;
            this.goods2=goods;
            this.onclick=onclick;
        }
        @Override
        public int getCount() {
            return goods2.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view= LayoutInflater.from(activityContext).inflate(R.layout.item_new_item_goods,null);

            iiName=view.findViewById(R.id.ii_name);
            iiPrice=view.findViewById(R.id.ii_price);
            iiReduce=view.findViewById(R.id.ii_reduce);
            iiNum=view.findViewById(R.id.ii_num);
            iiAdd=view.findViewById(R.id.ii_add);

            iiName.setText(goods2.get(i).getName());
            // A price of exactly "0" hides the price view; as the view is never reused, that can't
            // affect another line.
            if (goods2.get(i).getPrice().equals("0")){
                iiPrice.setVisibility(View.GONE);
            }
            iiPrice.setText("¥"+goods2.get(i).getPrice());
            iiNum.setText(goods2.get(i).getNum()+"");

            iiAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goods2.get(i).getNum()<goods2.get(i).getStock()){
                        onclick.add(goods2.get(i).getTSST_BarCode());
                    }
                    notifyDataSetChanged();
                }
            });
            iiReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goods2.get(i).getNum()!=0){
                        onclick.reduce(goods2.get(i).getTSST_BarCode());
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }
    }

    public interface OnclickItem{
        public void add(String barCode);
        public void reduce(String barCode);
    }
}

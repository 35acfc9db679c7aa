/*
 * Binds each approval step of a leave application to a list_item_qjsp row. Each row shows the
 * approver's name and time, a level label taken from rseq, and the decision as either an icon or a
 * status text. Rows are recycled through a ViewHolder kept as the view's tag, and each bind
 * rewrites the visibility and background. A step still waiting on the user that Global holds is
 * marked with a click indicator and a pressable background.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miderex.bx.R;
import com.tellelin.thm.Global;
import com.lantalor.entities.Qingjia.Approvers;

import java.util.ArrayList;

/** Approval flow rows (list_item_qjsp) of a Qingjia; the same as TongYongAdapter for its own Approvers. */
public class Qingjiadapter extends BaseAdapter{
	private ArrayList<Approvers> list;
    private Context context;
    
   /**
    * A null list becomes an empty one, so getCount returns 0 instead of failing. Otherwise the
    * given list object is kept itself, so later changes to it show after notifyDataSetChanged.
    */
   public Qingjiadapter(Context context,ArrayList<Approvers> list){
        if (list == null)
            this.list = new ArrayList<Approvers>();
        else
            this.list = list;
        
        this.context = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder=null;
        View view;
        // A fresh row is inflated without being attached, since the list attaches it, and its
        // views are looked up once into the holder. A recycled row takes them back from its tag.
        if (convertView == null) {
        	holder=new ViewHolder();
        	 view = LayoutInflater.from(context).inflate(
        			R.layout.list_item_qjsp, parent, false);
        	 holder.name=(TextView) view.findViewById(R.id.name);
        	 holder.time=(TextView) view.findViewById(R.id.time);
        	 holder.cl=(TextView) view.findViewById(R.id.cl);
        	 holder.num=(TextView) view.findViewById(R.id.num);
        	 holder.iv=(ImageView) view.findViewById(R.id.iv);
        	 holder.click=(ImageView) view.findViewById(R.id.click);
        	 holder.rel_1=(RelativeLayout) view.findViewById(R.id.rel_1);
             view.setTag(holder);
		}else {
			view=convertView;
			holder=(ViewHolder) view.getTag();
		}
        Approvers appr=list.get(position);
        holder.name.setText(appr.getApprname());
        holder.time.setText(appr.getApprtime());
        
        // The step is marked as actionable only when it belongs to the user Global holds and has
        // no approval time yet, that is, while it is still pending. Both branches set visibility
        // and background because the row may be recycled.
        if(appr.getAppruserid().equals(Global.getUserInstance().getUseroid())
        		&appr.getApprtime().equals("")){
        	holder.click.setVisibility(View.VISIBLE);
        	holder.rel_1.setBackgroundResource(R.drawable.app_list_item_bg);
        }else{
        	holder.click.setVisibility(View.INVISIBLE);
        	holder.rel_1.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // An rseq of "1" to "6" names the approval level, from first-level (初级) to sixth-level
        // approver.
        if(appr.getRseq().equals("1")){
        	holder.num.setText("初级审批人");
        }else if(appr.getRseq().equals("2")){
        	holder.num.setText("二级审批人");
        }else if(appr.getRseq().equals("3")){
        	holder.num.setText("三级审批人");
        }else if(appr.getRseq().equals("4")){
        	holder.num.setText("四级审批人");
        }else if(appr.getRseq().equals("5")){
        	holder.num.setText("五级审批人");
        }else if(appr.getRseq().equals("6")){
        	holder.num.setText("六级审批人");
        }
        // AGR, DIS and REF are decisions shown as an icon in iv with cl hidden. NA (处理中..., in
        // progress) and NEXT (转下一级, passed to the next level) are shown as text in cl with iv
        // hidden.
        if(appr.getAppropin().equals("AGR")){
        	holder.cl.setVisibility(View.INVISIBLE);
        	holder.iv.setVisibility(View.VISIBLE);
        	holder.iv.setImageResource(R.mipmap.agree);
        }else if(appr.getAppropin().equals("DIS")){
        	holder.cl.setVisibility(View.INVISIBLE);
        	holder.iv.setVisibility(View.VISIBLE);
        	holder.iv.setImageResource(R.mipmap.disagree);
        }else if(appr.getAppropin().equals("REF")){
        	holder.cl.setVisibility(View.INVISIBLE);
        	holder.iv.setVisibility(View.VISIBLE);
        	holder.iv.setImageResource(R.mipmap.spback);
        }else if(appr.getAppropin().equals("NA")){
        	holder.iv.setVisibility(View.INVISIBLE);
        	holder.cl.setVisibility(View.VISIBLE);
        	holder.cl.setText("处理中...");
        }else if(appr.getAppropin().equals("NEXT")){
        	holder.iv.setVisibility(View.INVISIBLE);
        	holder.cl.setVisibility(View.VISIBLE);
        	holder.cl.setText("转下一级");
        }
        
        return view;
    }
    public static class ViewHolder {
        TextView name;
        TextView time;
        TextView cl;
        TextView num;
        ImageView iv;
        ImageView click;
        RelativeLayout rel_1;
    }
}

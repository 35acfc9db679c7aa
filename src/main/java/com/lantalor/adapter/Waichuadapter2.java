/*
 * Turns Waichu approvers into read-only reply rows for a ListView, inflating list_item_qjsp2 and
 * keeping tv1, tv2, tv3 and ll in a ViewHolder in the view tag. Approvers with an approval time
 * get a white row with a level label from rseq, a verdict from appropin and the reply; the rest
 * get blank rows.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miderex.bx.R;
import com.lantalor.entities.Waichu.Approvers;

import java.util.ArrayList;

public class Waichuadapter2 extends BaseAdapter{
	private ArrayList<Approvers> list;
    private Context context;
    
   /**
    * A null list becomes an empty list, so no rows are shown; any other list is used as given, not
    * copied.
    */
   public Waichuadapter2(Context context,ArrayList<Approvers> list){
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
        // The id is just the position, not a property of the approver.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder=null;
        View view;
        // A new row is inflated unattached and its child views are looked up once; a recycled row
        // takes its holder from the tag.
        if (convertView == null) {
        	holder=new ViewHolder();
        	 view = LayoutInflater.from(context).inflate(
        			R.layout.list_item_qjsp2, parent, false);
        	 holder.tv1=(TextView) view.findViewById(R.id.tv1);
        	 holder.tv2=(TextView) view.findViewById(R.id.tv2);
        	 holder.tv3=(TextView) view.findViewById(R.id.tv3);
        	 holder.ll=(LinearLayout) view.findViewById(R.id.ll);
             view.setTag(holder);
		}else {
			view=convertView;
			holder=(ViewHolder) view.getTag();
		}
        Approvers appr=list.get(position);
        // Text and background are set only for approvers with a non-empty approval time; other
        // rows are blanked as a new one is, so a reused row keeps no earlier approver's reply.
        if(!appr.getApprtime().equals("")){
        	holder.ll.setBackgroundColor(context.getResources().getColor(R.color.white));
        	// String concatenation puts the reply after a fixed prefix, and a null opinion would
        	// render as null.
        	holder.tv3.setText("回复内容："+appr.getOpinion());
        	if(appr.getRseq().equals("1")){
        		holder.tv1.setText("初级审批：");
        	}else if(appr.getRseq().equals("2")){
        		holder.tv1.setText("二级审批：");
        	}else if(appr.getRseq().equals("3")){
        		holder.tv1.setText("三级审批：");
        	}else if(appr.getRseq().equals("4")){
        		holder.tv1.setText("四级审批：");
        	}else if(appr.getRseq().equals("5")){
        		holder.tv1.setText("五级审批：");
        	}else if(appr.getRseq().equals("6")){
        		holder.tv1.setText("六级审批：");
        	}
        	// For example, rseq "4" with appropin "REF" puts the fourth-level label in tv1 and the
        	// rejected text in tv2.
        	if(appr.getAppropin().equals("AGR")){
        		holder.tv2.setText("同意");
        	}else if(appr.getAppropin().equals("DIS")){
        		holder.tv2.setText("不同意");
        	}else if(appr.getAppropin().equals("REF")){
        		holder.tv2.setText("驳回");
        	}else if(appr.getAppropin().equals("NEXT")){
        		holder.tv2.setText("转下一级");
        	}
        	
        }else{
        	// Passing 0 clears the background, so a recycled row loses the white fill it had when
        	// it showed an answered approver.
        	holder.ll.setBackgroundResource(0);
        	holder.tv1.setText("");
        	holder.tv2.setText("");
        	holder.tv3.setText("");
        }
        return view;
    }
    public static class ViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        LinearLayout ll;
    }
}

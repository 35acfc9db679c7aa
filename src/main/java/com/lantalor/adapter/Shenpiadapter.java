/*
 * Binds approval entries to list_item_shenpi rows. The raw sptype and status codes become Chinese
 * labels through a small code-to-label lookup, and the avatar and fill date are set on every bind.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.miderex.bx.R;
import com.lantalor.entities.Shenpi;

import java.util.ArrayList;

/**
 * Rows of the approval lists (list_item_shenpi): the applicant's picture, "who's which kind of
 * application", when it was filled in, and its status.
 */
public class Shenpiadapter extends BaseAdapter {
    private ArrayList<Shenpi> list;
    private Context context;

    public Shenpiadapter(Context context, ArrayList<Shenpi> list) {
        this.context = context;
        this.list = list;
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_shenpi, parent, false);
        // The title is memname plus 的 plus the type label, so memname "A" with sptype "EXP" gives
        // A的报销 and an unknown type gives A的. Status maps the same way, for example NA becomes 处理中
        // (in progress) and REV becomes 已撤销 (withdrawn); an unknown status shows empty.
        Shenpi sp = list.get(position);
        ((CircleUserImageView) view.findViewById(R.id.iv_head)).setImageUrl2(sp.getUserimageurl());
        ((TextView) view.findViewById(R.id.tv_title)).setText(sp.getMemname() + "的" + label(sp.getSptype(),
                "OFFWORK", "请假", "EXP", "报销", "BUSITRIP", "出差", "GOUT", "外出", "REQUIST", "物品领用", "COMMON", "通用审批"));
        ((TextView) view.findViewById(R.id.tv_date)).setText(sp.getFilldt());
        ((TextView) view.findViewById(R.id.tv_status)).setText(label(sp.getStatus(),
                "NA", "处理中", "AGR", "同意", "DIS", "不同意", "REF", "驳回", "REV", "已撤销"));
        return view;
    }

    /** The label that follows code in pairs (code, label, code, label...), or "". */
    private static String label(String code, String... pairs) {
        // Reads even indexes as codes and returns the element after the first match. pairs must
        // have even length. A null code matches nothing, because equals(null) is false, and falls
        // through to "".
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i].equals(code)) {
                return pairs[i + 1];
            }
        }
        return "";
    }
}

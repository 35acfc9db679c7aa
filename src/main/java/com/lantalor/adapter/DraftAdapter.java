/*
 * Lists saved drafts, mapping each draft's type id to a display name and wiring a delete action
 * into every row. The action asks the server through Global.logDraftDelete to delete that draft.
 * On a response it removes the draft from the list and refreshes; an error leaves the list as it
 * was. The list passed in is the one edited, so the caller's list loses deleted drafts too.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrizo.ui.XSwipeListView;
import com.miderex.bx.R;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;
import com.lantalor.entities.Draft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Rows of the drafts box (item_draft): the draft's kind, its main text and when it was saved. Swiping
 * a row left shows its delete action (swipe_action), which deletes the draft on the server and then
 * drops the row.
 */
public class DraftAdapter extends BaseAdapter {
    /**
     * KINDS and NAMES run in parallel: a type id's index in KINDS picks its name, e.g. "wp" at
     * index 4 gives 物品领用.
     */
    private static final List<String> KINDS = Arrays.asList("qj", "bx", "cc", "wc", "wp", "ty", "d", "w", "m");
    private static final String[] NAMES = {"请假", "报销", "出差", "外出", "物品领用", "通用审批", "日报", "周报", "月报"};
    private Context context;
    private ArrayList<Draft> list;
    private XSwipeListView lv;

    public DraftAdapter(Context context, ArrayList<Draft> list, XSwipeListView lv) {
        this.context = context;
        this.list = list;
        this.lv = lv;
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
                : LayoutInflater.from(context).inflate(R.layout.item_draft, lv, false);
        final Draft draft = list.get(position);
        // An unknown type id gives -1 and an empty label.
        int kind = KINDS.indexOf(draft.getTypeId());
        ((TextView) view.findViewById(R.id.draft_kind)).setText(kind < 0 ? "" : NAMES[kind]);
        ((TextView) view.findViewById(R.id.draft_content)).setText(draft.getContent());
        ((TextView) view.findViewById(R.id.draft_time)).setText(draft.getTime());
        View delete = view.findViewById(R.id.swipe_action);
        // Hidden on every bind, so a reused row starts with its action closed.
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is rebuilt on each bind and holds this row's draft, so a reused row
                // deletes the draft it now shows.
                Global.logDraftDelete(context, true, draft.getHoid(), draft.getTypeId(), new MStringCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Removed by object, not position, which stays right if other rows went
                        // away while the request was out.
                        list.remove(draft);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
            }
        });
        return view;
    }
}

/*
 * Shows every account from AccM as a row of title and description, and reports row taps to a
 * listener along with the account's code from getRid. The constructor refreshes the account list
 * once, so the row count and the rows both read what that refresh loaded. getItemCount uses
 * AccM.getCount, while getItem indexes AccM's accountInfoList directly. Rows whose title equals
 * the application ID given at construction show an extra layout, and all other rows hide it.
 */
package com.bravanex.irukey.doosan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ExtensionAdapter extends RecyclerView.Adapter {

    private ItemClick itemClick;
    private AccM accountManager;
    private Context ctx;
    /**
     * Compared with each row's title in onBindViewHolder, and equals is called on this value
     * there, so it must not be null.
     */
    private String applicationID;

    public ExtensionAdapter(Context ctx, String app) {
        this.ctx = ctx;
        accountManager = AccM.getInstance(ctx);
        accountManager.refreshInfoList();
        applicationID = app;
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(
                R.layout.listitem_extension_main,
                parent, false);

        return new ViewHolder(view);
    }

    /**
     * Reads the list directly by index, so position must lie in 0..getCount()-1 or the lookup
     * throws.
     */
    public AccI getItem(int position) {
        return AccM.getInstance(ctx).accountInfoList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AccI item = getItem(position);
        ViewHolder vh = (ViewHolder)holder;
        vh.text_name.setText(item.getTitle());
        vh.text_desc.setText(item.getDesc());
        // Both branches set visibility because a recycled holder keeps whatever its previous row
        // set; without the GONE branch a reused row could still show the layout.
        if(applicationID.equals(item.getTitle())) {
            vh.layout_to_hide.setVisibility(View.VISIBLE);
        }
        else vh.layout_to_hide.setVisibility(View.GONE);
        // The listener is replaced on each bind so it captures this row's position, and a tap is
        // dropped while no ItemClick has been set.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClick != null) {
                    String realcode = accountManager.getRid(position);
                    itemClick.onClick(view, position, realcode);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return accountManager.getCount();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView text_name;
        private TextView text_desc;
        private LinearLayout layout_to_hide;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            text_name = itemView.findViewById(R.id.text_name);
            text_desc = itemView.findViewById(R.id.text_desc);
            layout_to_hide = itemView.findViewById(R.id.layout_to_hide);
        }
    }

    public interface ItemClick {
        public void onClick(View view, int position, String AccountInfo);
    }
}

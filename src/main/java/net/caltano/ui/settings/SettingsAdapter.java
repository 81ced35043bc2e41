package net.caltano.ui.settings;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.cameracom.android.ctslocker.R;

import net.caltano.base.ActionHandler;
import net.caltano.settings.SettingsItem;
import net.caltano.settings.SettingsItemList;

/**
 * Rows of a settings list; a tap opens the row's target.
 */
public final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {
    public SettingsItemList items;

    static final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SettingsItem item;

        Holder(TextView view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (item != null && !TextUtils.isEmpty(item.target)) {
                ActionHandler.handle(Uri.parse(item.target));
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTextSize(18);
        view.setTextColor(0xFF212121);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SettingsItem item = items.get(position);
        TextView view = (TextView) holder.itemView;
        holder.item = item;
        if (item.isDivider()) {
            view.setText(null);
            view.setPadding(0, 0, 0, 0);
            view.setHeight(2);
            view.setBackgroundColor(0xFFBDBDBD);
            return;
        }
        view.setPadding(32, 16, 32, 16);
        view.setBackgroundColor(0xFFFFFFFF);
        view.setText(item.isCheckable()
                ? item.title + "  " + view.getContext().getString(item.selected ? R.string.on : R.string.off)
                : item.title);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

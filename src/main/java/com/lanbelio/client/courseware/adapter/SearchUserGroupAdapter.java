/*
 * Flattens searched users and groups into one RecyclerView list of mixed items, where each row is
 * an ArtUserEntity, an ArtGroupEntity or a String marking a "more" row. setAll rebuilds the list
 * from both inputs using the more-flags set beforehand. onBindViewHolder shows the matching name
 * and routes clicks on a more row to the registered listener.
 */
package com.lanbelio.client.courseware.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanbelio.client.R;
import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Users first, then groups. With a kind's more-flag on, that kind shows its first rows and a "more" row.
 */
public class SearchUserGroupAdapter extends RecyclerView.Adapter<SearchUserGroupAdapter.ViewHolder> {
    /**
     * Rows kept per kind when its more-flag is on; a kind needs more than this many to get a more
     * row.
     */
    private static final int MAX_ROWS = 3;
    private static final String MORE_USER = "更多用户";
    private static final String MORE_GROUP = "更多群聊";
    private final Context mContext;
    private final List<Object> items = new ArrayList<>();
    /**
     * Read only when setAll runs, so changing a flag takes effect on the next setAll.
     */
    private boolean moreUser;
    private boolean moreGroup;
    private OnClickMoreListener onClickMoreListener;

    public interface OnClickMoreListener {
        void onMoreUserListener();

        void onMoreGroupListener();
    }

    public SearchUserGroupAdapter(Context context, int contactsType) {
        mContext = context;
    }

    public void setOnClickMoreListener(OnClickMoreListener onClickMoreListener) {
        this.onClickMoreListener = onClickMoreListener;
    }

    public void setMoreUser(boolean moreUser) {
        this.moreUser = moreUser;
    }

    public void setMoreGroup(boolean moreGroup) {
        this.moreGroup = moreGroup;
    }

    public void setAll(List<ArtUserEntity> users, List<ArtGroupEntity> groups) {
        items.clear();
        // Users go in before groups, so group positions start after the users and any more-user
        // row.
        addPart(users, moreUser, MORE_USER);
        addPart(groups, moreGroup, MORE_GROUP);
        notifyDataSetChanged();
    }

    private void addPart(List<?> part, boolean more, String moreRow) {
        // A null list adds nothing, and the other kind is still shown.
        if (part == null)
            return;
        // Example: with the flag on, four users give users 0-2 and the more row at index 3, while
        // exactly three users give just those three.
        if (more && part.size() > MAX_ROWS) {
            items.addAll(part.subList(0, MAX_ROWS));
            items.add(moreRow);
        } else {
            items.addAll(part);
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_user_group, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Object item = items.get(position);
        if (item instanceof ArtUserEntity) {
            holder.name.setText(((ArtUserEntity) item).username);
        } else if (item instanceof ArtGroupEntity) {
            holder.name.setText(((ArtGroupEntity) item).name);
        } else {
            // Any item that is not an entity is one of the more-row strings added by addPart.
            holder.name.setText((String) item);
        }
        // Entity rows get a null listener, so a holder recycled from a more row stops reacting to
        // clicks.
        holder.itemView.setOnClickListener(item instanceof String ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickMoreListener == null)
                    return;
                // Any string other than the user one counts as the group more row.
                if (MORE_USER.equals(item))
                    onClickMoreListener.onMoreUserListener();
                else
                    onClickMoreListener.onMoreGroupListener();
            }
        } : null);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_name)
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

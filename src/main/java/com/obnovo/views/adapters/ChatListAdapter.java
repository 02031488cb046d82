/*
 * Shows one row per chat contact from a list the caller passes in, and turns a tap on a row into a
 * ChatEvent posted on the default EventBus. Each bind reads the contact's app state, name,
 * employee id, last message and its time, and gender from the model at that position. The list is
 * kept by reference. A caller that changes it then calls refreshData to redraw every row, and the
 * item count always follows the list's current size.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.ChatEvent;
import com.obnovo.model.TripChatListModel;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.views.activity.ChatActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    private ArrayList<TripChatListModel> listData;
    private Context context;
    /**
     * Used only when a row is tapped, to add the stored vehicle number to the posted event.
     */
    private CommonSharedPreferences preferences = null;

    public ChatListAdapter(Context context, ArrayList<TripChatListModel> listData) {
        this.context = context;
        this.listData = listData;
        preferences = new CommonSharedPreferences(this.context);
    }

    @NonNull
    @Override
    public ChatListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // APP_STATE "OPEN", in any case, gives "online" with the green background. Any other
        // value, null included, gives "offline" with the red one, because equalsIgnoreCase is
        // false for null. Both branches set a background, so a reused row never keeps its old
        // colour.
        String appStatus = "offline";
        if ("OPEN".equalsIgnoreCase(listData.get(position).getAPP_STATE())) {
            appStatus = "online";
        }

        if ("online".equalsIgnoreCase(appStatus)) {
            holder.textViewAppStatus.setBackground(this.context.getDrawable(R.drawable.bg_tv_chat_status_grn));
        } else {
            holder.textViewAppStatus.setBackground(this.context.getDrawable(R.drawable.bg_tv_chat_status_red));
        }

        holder.textViewAppStatus.setText(appStatus);
        // Shows the name and employee id together; for example, NAME "A" and EMP_ID "17" give "A
        // (17)".
        holder.textViewId.setText(listData.get(position).getNAME() + " (" + listData.get(position).getEMP_ID() + ")");
        holder.textViewLastMsg.setText(listData.get(position).getLAST_TEXT_MSG());
        holder.textViewLastMsgTime.setText(listData.get(position).getLAST_TEXT_MSG_TIME());
        // Gender "F" or "M", in any case, picks the matching picture; any other value passes
        // resource id 0 to the image view.
        int resourceid = 0;
        if ("F".equalsIgnoreCase(listData.get(position).getGENDER())) {
            resourceid = R.drawable.female;
        }
        if ("M".equalsIgnoreCase(listData.get(position).getGENDER())) {
            resourceid = R.drawable.male;
        }
        holder.imageView.setImageResource(resourceid);

        // The event carries the row's employee id and app state, the stored vehicle number, and
        // the route id and time. The route values are read from ChatActivity's static fields when
        // the tap happens, not when the row was bound.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ChatEvent(listData.get(position).getEMP_ID(),
                        preferences.getVehicleNumber(), ChatActivity.ROUTE_ID, ChatActivity.ROUTE_TIME,
                        listData.get(position).getAPP_STATE()));
            }
        });

    }


    @Override
    public int getItemCount() {
        return listData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textViewAppStatus;
        public TextView textViewId;
        public TextView textViewLastMsg;
        public TextView textViewLastMsgTime;
        public RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textViewAppStatus = itemView.findViewById(R.id.app_status);
            textViewId = itemView.findViewById(R.id.id);
            textViewLastMsg = itemView.findViewById(R.id.last_msg);
            textViewLastMsgTime = itemView.findViewById(R.id.last_msg_time);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }

    public void refreshData() {
        notifyDataSetChanged();
    }


}

/*
 * Lists chat messages read straight from the static Chat.chatMsgsList, so the adapter owns no data
 * and its item count is that list's current size; whoever changes the list calls refreshData to
 * redraw. Each row shows an icon for the sender, the message text and its time. Messages marked as
 * navigation get a trailing marker character. Tapping one sent by a non-driver posts its
 * coordinates, when both are present, as a ChatActivityMapDirectionEvent on the default EventBus;
 * tapping one sent by the driver only shows a toast.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.ChatActivityMapDirectionEvent;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.views.Chat;

import de.greenrobot.event.EventBus;

public class ChatMsgsAdapter extends RecyclerView.Adapter<ChatMsgsAdapter.ViewHolder> {

    private Context context;
    private String TAG = "Chatting Screen";

    public ChatMsgsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ChatMsgsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_msg_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // USER picks the icon: "D" for the driver, and "M" or "F" for the matching person icon.
        // The switch compares exactly, so "d" falls to the default and leaves the image as it was.
        // A null USER would make the switch throw, so every message needs one.
        String user = Chat.chatMsgsList.get(position).getUSER();
        switch (user) {
            case "D":
                holder.imUser.setImageResource(R.drawable.blu_driver);
                break;
            case "M":
                holder.imUser.setImageResource(R.drawable.ic_wht_male);
                break;
            case "F":
                holder.imUser.setImageResource(R.drawable.ic_wht_female);
                break;
            default:
                break;
        }

        String navigation = Chat.chatMsgsList.get(position).getNAVIGATION();
        // NAVIGATION "YES", in any case, marks a message that carries a map point; null or any
        // other value does not.
        boolean isNavigation = "YES".equalsIgnoreCase(navigation);

        // Debug logging runs only when the development flag is "Y".
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Chat Msg Item", position + " User : " + user + " Navig : " + navigation);
        }

        holder.textViewMsgTime.setText(Chat.chatMsgsList.get(position).getTEXT_MSG_TIME());

        if (isNavigation) {
            holder.textViewMsg.setText(Chat.chatMsgsList.get(position).getTEXT_MSG() + " \uD83D\uDCCD");
        } else {
            holder.textViewMsg.setText(Chat.chatMsgsList.get(position).getTEXT_MSG());
        }

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both coordinates are trimmed and must be non-empty before the event goes out. A
                // point such as " 12.9 ", " 77.6 " is posted as "12.9", "77.6", while a blank
                // longitude posts nothing.
                if (isNavigation && !"D".equalsIgnoreCase(user)) {
                    String latitude = Chat.chatMsgsList.get(position).getLATITUDE().trim();
                    String longitude = Chat.chatMsgsList.get(position).getLONGITUDE().trim();
                    if (latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0) {
                        EventBus.getDefault().post(new ChatActivityMapDirectionEvent(latitude, longitude));
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e(TAG, "Navigate Chat Click  Lat : " + latitude + " Lng : " + longitude);
                        }
                    }
                } else {
                    // This branch is reached for driver messages and for plain messages; only a
                    // navigation message from the driver gives the toast, and a plain message does
                    // nothing.
                    if (isNavigation && context != null) {
                        CommonAlertDialogUtils.showToast(context, "Your Map Location Point Sent");
                    }
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        return Chat.chatMsgsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imUser;
        public TextView textViewMsg;
        public TextView textViewMsgTime;
        public RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imUser = itemView.findViewById(R.id.im_user);
            textViewMsg = itemView.findViewById(R.id.tv_msg);
            textViewMsgTime = itemView.findViewById(R.id.tv_msg_time);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }

    public void refreshData() {
        notifyDataSetChanged();
    }
}

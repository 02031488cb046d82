/*
 * Lists canned chat messages in a RecyclerView. When a row is tapped, its message id and text are
 * published as a PredefinedChatEvent on the default EventBus, so any subscriber registered there
 * receives the choice. Rows are inflated from predefined_chat_list_item and bound by position from
 * listData.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.PredefinedChatEvent;
import com.obnovo.model.PredefinedChatMsgs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PredefinedChatListAdapter extends RecyclerView.Adapter<PredefinedChatListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<PredefinedChatMsgs> listData;
    PredefinedChatDetailsListener listener;
    public PredefinedChatListAdapter(Context context,ArrayList<PredefinedChatMsgs> listData){
        this.context=context;
        this.listData = listData;

    }



    @Override
    public PredefinedChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.predefined_chat_list_item, parent, false);

            return new PredefinedChatListAdapter.ViewHolder(view);
        }


    @Override
    public void onBindViewHolder(final PredefinedChatListAdapter.ViewHolder holder, final int position) {


        holder.textViewMsg.setText(listData.get(position).getMESSAGE());



        // A new listener is set on every bind, so a recycled row posts the message for its current
        // position and not the one it showed before.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-time position is looked up in listData only at tap time, so the list
                // must not change between a bind and the tap unless the row is bound again.
                EventBus.getDefault().post(new PredefinedChatEvent(listData.get(position).getMESSAGE_ID(),listData.get(position).getMESSAGE()));
            }
        });
    }

    @Override
    public int getItemCount() {

        return listData.size();
    }



    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textViewMsg;
        public RelativeLayout relativeLayout;
        /**
         * Both views are looked up once per inflated row and reused on each later bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textViewMsg = (TextView)itemView.findViewById(R.id.tv_msg);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);

        }
    }

    public interface  PredefinedChatDetailsListener {
        void onPredefinedMsgSend(String messageId,String msg);
    }
}

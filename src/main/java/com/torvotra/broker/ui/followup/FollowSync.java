package com.torvotra.broker.ui.followup;

import android.content.Context;

import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.ui.followup.followtodo.FollowTodoSync;
import com.torvotra.broker.ui.followup.followup.FollowDoneSync;
import com.torvotra.broker.ui.followup.message.MessageSync;
import com.torvotra.broker.util.SecureUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowSync {

    private Context mContext;

    public FollowSync(Context context){
        mContext = context;
    }

    public void startSync(){
        FollowTodoSync followTodoSync = new FollowTodoSync();
        followTodoSync.startSync();

        FollowDoneSync followDoneSync = new FollowDoneSync();
        followDoneSync.startSync();

        MessageSync messageSync = new MessageSync();
        messageSync.startSync();
    }

    /**
     * 将某个潜客的所有跟进记录转移到另外一个潜客名下
     * @param fromCid
     * @param toCid
     */
    public static void moveFollowFromCustomerToOther(String fromCid, String toCid){
        //1. fork pending follows
        List<FollowTodo> fromTodos = FollowTodoHelper.getInstance().getFollowTodoListByCid(fromCid);
        int size = fromTodos == null ? 0 : fromTodos.size();

        if(size > 0){
            List<FollowTodo> followTodoList = new ArrayList<>(size);
            for(int i=0; i<size; i++){
                FollowTodo curTodoClient = fromTodos.get(i);
                // The copy moves to toCid and is flagged unsynced. Its server id is blanked and it
                // gets a fresh local id from SecureUtil.getBappceid(), so it shares no identifier
                // with the original.
                FollowTodo todo = FollowTodo.copyFrom(curTodoClient);
                todo.setCid(toCid);
                todo.setIs_web_sync(0);
                todo.setServer_followtodo_id("");
                todo.setBapp_ftodo_id(SecureUtil.getBappceid());
                followTodoList.add(todo);

                //更新旧潜客的
                curTodoClient.setStatus(-1);
                // The original stays in the database and is flagged unsynced, so its status change
                // goes up in the same upload.
                curTodoClient.setIs_web_sync(0);
            }

            // The copies are inserted before the originals are updated, and these are two separate
            // helper calls. The upload starts only after both writes.
            FollowTodoHelper.getInstance().insertTx(followTodoList);
            FollowTodoHelper.getInstance().updateTx(fromTodos);
            //上传
            FollowTodoSync.uploadFollow();
        }

        //2. fork done follows
        List<FollowDone> fromDones = FollowDoneHelper.getInstance().getFollowDoneListByCid(fromCid);
        size = fromDones == null ? 0 : fromDones.size();
        if(size > 0){
            List<FollowDone> followDoneList = new ArrayList<>(size);
            for(int i=0; i<size; i++){
                FollowDone oriDone = fromDones.get(i);
                FollowDone done = FollowDone.copyFrom(oriDone);
                done.setCid(toCid);
                done.setIs_web_sync(0);
                done.setServer_followdone_id("");
                done.setBapp_fdone_id(SecureUtil.getBappceid());
                followDoneList.add(done);

                //更新旧潜客的
                oriDone.setStatus(-1);
                oriDone.setIs_web_sync(0);
            }

            FollowDoneHelper.getInstance().insertTx(followDoneList);
            FollowDoneHelper.getInstance().updateTx(fromDones);
            //上传
            FollowDoneSync.upLoadFollowDone();
        }
    }

    /**
     * 标记删除某个潜客下的所有跟进记录
     * @param cid
     */
    public static void deleteCustomerFollow(String cid){
        // Both helpers are called for the same cid. A cid with no records still makes both calls.
        FollowTodoHelper.getInstance().setDeletedByCid(cid);
        FollowDoneHelper.getInstance().setDeletedByCid(cid);
    }

}

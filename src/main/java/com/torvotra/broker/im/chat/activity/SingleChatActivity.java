/*
 * Shows a one-to-one conversation with a back button and a chat-detail button. The detail button
 * appears once setTitleText knows the conversation type, and it stays hidden for Assistant and
 * TradeHelper conversations. For a TradeHelper conversation with unread messages, initConversation
 * plays a falling-coin effect. The effect adds 40 coin images to animLayout, moves each one along
 * its own randomized curve with a ValueAnimator, and removes each coin when its animation ends.
 */
package com.torvotra.broker.im.chat.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.utils.ChatCacheUtils;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.model.ChatUser;
import com.torvotra.broker.im.friends.ChatDetailActivity;
import com.torvotra.broker.util.AppUtil;
import com.torvotra.broker.util.PxDpUtils;

import java.util.Random;

public class SingleChatActivity extends BaseChatActivity {

    private View backBtn;
    private TextView titleTv;
    private ImageView chatDetailBtn;
    private View title;
    private RelativeLayout animLayout;
    private Random random;

    public static void open(Context context, String conversationId) {
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra(ChatConstants.CONVERSATION_ID, conversationId);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_chat_single);
    }

    @Override
    public void initTitle() {
        titleTv = (TextView) findViewById(R.id.title_name);
        backBtn = findViewById(R.id.title_back);
        chatDetailBtn = (ImageView) findViewById(R.id.title_chat_detail);
        title = findViewById(com.torvotra.commonlib.R.id.title);
        animLayout = (RelativeLayout) findViewById(R.id.anim_layout);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Hidden until setTitleText has checked the conversation type.
        chatDetailBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setTitleText(String title) {
        if (type == ConversationType.Assistant || type == ConversationType.TradeHelper) {
            chatDetailBtn.setVisibility(View.INVISIBLE);
        } else {
            chatDetailBtn.setVisibility(View.VISIBLE);
            chatDetailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoChatDetail();
                }
            });
        }
        titleTv.setText(title);
    }

    /**
     * Finds the other participant of the conversation. It looks that user up in the cache by
     * conversation id and user id, then opens the detail screen with the result.
     */
    private void gotoChatDetail() {
        String targetId = ConversationHelper.getOtherPersonId(conversation);
        ChatUser chatUser = ChatCacheUtils.getCachedUser(conversationId, targetId);
        ChatDetailActivity.open(this, chatUser, conversationId);
    }

    @Override
    public void initConversation() {
        // Runs the base setup first, because the checks below read type and hasUnreadMsg only
        // after it.
        super.initConversation();
        if (type == ConversationType.TradeHelper) {
            findView(R.id.broker_forbidden_tip).setVisibility(View.GONE);
            if (hasUnreadMsg) {
                startMoneyAnim();
            }
        }
    }

    private void startMoneyAnim() {
        // Each coin starts invisible and gets its index. startParabolaAnim delays each start by
        // index × 20 ms, so the 40th coin starts 780 ms after the first.
        random = new Random();
        for (int i = 0; i < 40; i++) {
            ImageView imgGold = new ImageView(this);
            imgGold.setBackgroundResource(R.drawable.goldcoin);
            imgGold.setVisibility(View.INVISIBLE);
            animLayout.addView(imgGold);
            startParabolaAnim(imgGold, i);
        }
    }

    private void startParabolaAnim(final View view, final int index) {
        // Random values for each coin: a start x within the screen width and a maxHeight of
        // 500–799 dp. The horizontal drift is xRandom (100–299) × xRandomFrac (0–3), going left or
        // right at random.
        final float x = random.nextInt(AppUtil.getScreenWidth(this));
        final int maxHeight = random.nextInt(300) + 500;
        final float xRandomFrac = random.nextFloat() * 3;
        final int xRandom = random.nextInt(200) + 100;
        final boolean isLeft = random.nextBoolean();
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(2000);
        // Only a dummy value is given. The evaluator ignores its start and end points and computes
        // each position from the fraction alone.
        valueAnimator.setObjectValues(new PointF(0, 0));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                if (isLeft) {
                    point.x = x - xRandom * fraction * xRandomFrac;
                } else {
                    point.x = x + xRandom * fraction * xRandomFrac;
                }
                // Raises the coin above its siblings in animLayout on every frame.
                view.bringToFront();
                // y = 900·f² + (f − 0.6)·H, where H is maxHeight converted to px. For H = 1000, y
                // is −600 at f = 0, 125 at f = 0.5 and 1300 at f = 1. The slope 1800·f + H stays
                // positive, so the coin starts above the layout and falls the whole time.
                point.y = 0 + 100 * (fraction * 3) * (fraction * 3) + (fraction - 0.6f) * PxDpUtils.dip2px(SingleChatActivity.this, maxHeight);
                return point;
            }
        });
        valueAnimator.setStartDelay(index * 20);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Keeps the coin hidden for the first 5% of the run, which is 100 ms of the 2000
                // ms.
                if (animation.getAnimatedFraction() > 0.05) {
                    view.setVisibility(View.VISIBLE);
                }
                PointF p = (PointF) animation.getAnimatedValue();
                view.setX(p.x);
                view.setY(p.y);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes each coin when its animation ends, so the 40 added views do not pile up
                // in animLayout.
                animLayout.removeView(view);
            }
        });
    }
}

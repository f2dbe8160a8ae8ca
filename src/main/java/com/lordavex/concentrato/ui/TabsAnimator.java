/*
 * Slides a tab strip horizontally out of view and back in over 300 ms. hideTabs moves it from
 * offset 0 to its own width and makes it invisible when the slide ends; showTabs moves it from its
 * width back to 0 and makes it visible as the slide starts. Each call first cancels the last
 * animation of the opposite direction. A call only starts a slide when the strip is not already in
 * the target visibility.
 */
package com.lordavex.concentrato.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.astuetz.PagerSlidingTabStrip;

public class TabsAnimator {
    /**
     * INVISIBLE rather than GONE, so the strip keeps its layout space while hidden.
     */
    private final int VIEW_HIDDEN = View.INVISIBLE;
    private final PagerSlidingTabStrip mTabs;

    /**
     * The last hide and show animations are kept so an opposite call can cancel one that is still
     * running.
     */
    private Animation mCurrentHideAnim;
    private Animation mCurrentShowAnim;

    public TabsAnimator(PagerSlidingTabStrip tabs) {
        mTabs = tabs;
    }

    public void hideTabs(){
        if(mCurrentShowAnim != null) {
            mCurrentShowAnim.cancel();
        }

        // During a hide slide the strip is still VISIBLE, because visibility changes only at the
        // end.
        if(mTabs != null && mTabs.getVisibility() != VIEW_HIDDEN) {
            // Offsets are absolute pixels: for a 480 px wide strip, x goes from 0 to 480, pushing
            // it off to the right by its full width.
            final TranslateAnimation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, mTabs.getWidth(),
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f);
            anim.setDuration(300);
            anim.setAnimationListener(hideAnimationListener);
            mCurrentHideAnim = anim;
            mTabs.startAnimation(anim);
        }
    }

    public void showTabs(){
        if(mCurrentHideAnim != null) {
            mCurrentHideAnim.cancel();
        }

        // After a finished hideTabs the strip is INVISIBLE, so this check passes.
        if(mTabs != null && mTabs.getVisibility() != View.VISIBLE) {
            // Reverse of the hide slide: it starts one strip width to the right and ends at offset
            // 0.
            final TranslateAnimation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, mTabs.getWidth(),
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f);
            anim.setDuration(300);
            anim.setAnimationListener(showAnimationListener);
            mCurrentShowAnim = anim;
            mTabs.startAnimation(anim);
        }
    }

    private final Animation.AnimationListener hideAnimationListener
            = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hiding waits until the slide ends, so the strip stays drawn while it moves out.
            mTabs.setVisibility(VIEW_HIDDEN);
        }
    };


    private final Animation.AnimationListener showAnimationListener =
            new Animation.AnimationListener(){

        @Override
        public void onAnimationStart(Animation animation) {
            // Made visible at the start so the strip is drawn during the whole slide in.
            mTabs.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {}
    };

}

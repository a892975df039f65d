/*
 * Helpers for Android view code. switchView chains an exit animation into an enter animation.
 * ViewFinder looks views up by id and sets text, images and click handlers on them. Each
 * ViewFinder searches through a FindWrapper, backed by either one view's subtree or a window, and
 * the buildFinder overloads choose which. Every ViewFinder helper goes through find, so an id with
 * no view yields null.
 */
package com.base.util.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewUtils {

    /**
     * Only when the exit animation ends does enter start its animation. Exit is set GONE and enter
     * VISIBLE in that same callback, so the two views never animate at once. Both animations are
     * loaded from exit's context.
     */
    public static void switchView(final View exit, int exitAnimId, final View enter, int enterAnimId) {

        final Animation exitAnimation = AnimationUtils.loadAnimation(exit.getContext(), exitAnimId);
        final Animation enterAnimation = AnimationUtils.loadAnimation(exit.getContext(), enterAnimId);
        // On each repeat of the enter animation, enter is set VISIBLE again.
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {
                enter.setVisibility(View.VISIBLE);
            }
        });
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the enter animation here, rather than next to exit.startAnimation, is
                // what runs the two one after the other.
                enter.startAnimation(enterAnimation);
                exit.setVisibility(View.GONE);
                enter.setVisibility(View.VISIBLE);
            }
        });

        exit.startAnimation(exitAnimation);
    }

    public static ViewFinder buildFinder(View view) {
        return new ViewFinder(new ViewFinder.ViewWrapper(view));
    }

    public static ViewFinder buildFinder(Window window) {
        return new ViewFinder(new ViewFinder.WindowWrapper(window));
    }

    /**
     * Searches the activity's window, so ids anywhere in its view hierarchy are found.
     */
    public static ViewFinder buildFinder(Activity activity) {
        return new ViewFinder(new ViewFinder.WindowWrapper(activity.getWindow()));
    }


    public static class ViewFinder {
        private final FindWrapper wrapper;

        /**
         * V is inferred from the caller's target type, so TextView t = find(id) compiles for any
         * id. A type mismatch surfaces as ClassCastException where the result is used as that
         * type.
         */
        public <V extends View> V find(int id) {
            return (V) wrapper.findViewByid(id);
        }

        public ViewFinder(FindWrapper wrapper) {
            this.wrapper = wrapper;
        }

        public ImageView imageView(int id) {
            return find(id);
        }

        public TextView textView(int id) {
            return find(id);
        }

        public Button btn(int id) {
            return find(id);
        }

        /**
         * find returns null for an unknown id, so setOnClickListener then throws
         * NullPointerException. setText and setDrawable behave the same way.
         */
        public View onClick(int id, View.OnClickListener listener) {
            View view = find(id);
            view.setOnClickListener(listener);
            return view;
        }

        /**
         * Adapts the runnable to a listener that ignores the clicked view.
         */
        public View onClick(int id, final Runnable runnable) {
            return onClick(id, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runnable.run();
                }
            });
        }

        /**
         * Sets one shared listener on every listed id, and an empty list does nothing. Ids are
         * looked up in order, so an unknown id throws after the earlier ids are already wired.
         */
        public void onClick(View.OnClickListener listener, int... arr) {
            if (arr.length > 0) {
                for (int id : arr) {
                    find(id).setOnClickListener(listener);
                }
            }
        }

        public void onClick(final Runnable runnable, int... arr) {
            onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runnable.run();
                }
            }, arr);
        }

        public TextView setText(int id, CharSequence text) {
            TextView view = find(id);
            view.setText(text);
            return view;
        }

        public ImageView setDrawable(int id, Drawable drawable) {
            ImageView view = find(id);
            view.setImageDrawable(drawable);
            return view;
        }

        /**
         * Lets ViewFinder search a View subtree or a Window through a single code path.
         */
        private interface FindWrapper {
            View findViewByid(int id);
        }

        static private class ViewWrapper implements FindWrapper {
            final private View view;

            ViewWrapper(View view) {
                super();
                this.view = view;
            }

            @Override
            public View findViewByid(int id) {
                return view.findViewById(id);
            }
        }

        static private class WindowWrapper implements FindWrapper {
            final private Window window;

            WindowWrapper(Window window) {
                super();
                this.window = window;
            }

            @Override
            public View findViewByid(int id) {
                return window.findViewById(id);
            }
        }
    }
}

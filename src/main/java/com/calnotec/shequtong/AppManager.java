/*
 * Keeps one process-wide stack of weak references to the app's BaseActivity screens, so screens
 * can be looked up or closed by simple class name, or all finished at once. addActivity pushes a
 * screen and removeActivity drops it; because the references are weak, a screen can still be
 * garbage-collected while listed, and each lookup skips entries whose screen is gone. The stack is
 * static and shared by every caller, and each method that reads or changes it holds the stack's
 * own lock. onRestartApp ties these together: it clears stored user preferences, finishes each
 * screen still referenced, then opens the main screen.
 */
package com.calnotec.shequtong;

import android.content.Context;

import com.calnotec.shequtong.activitys.BaseActivity;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {
    /**
     * Static, so every caller works on the same stack; a weak entry whose activity was collected
     * returns null from get() and is skipped by every lookup below.
     */
    private static Stack<WeakReference<BaseActivity>> mActivityStack = new Stack<WeakReference<BaseActivity>>();
    private static AppManager mAppManager;

    private AppManager() {
    }

    /**
     * Creates the single instance on first call; since the stack is static, the instance itself
     * holds no state.
     */
    public static AppManager getInstance() {
        if (mAppManager == null) {
            mAppManager = new AppManager();
        }
        return mAppManager;
    }

    // 添加Activity 到堆栈
    public void addActivity(BaseActivity activity) {
        if (mActivityStack == null) {
            mActivityStack = new Stack<WeakReference<BaseActivity>>();
        }
        synchronized (mActivityStack) {
            mActivityStack.push(new WeakReference<BaseActivity>(activity));
        }
    }

    // 获取当前Activity（堆栈中最后一个压入的）
    public BaseActivity getTopActivity() {
        // peek() on an empty Stack throws EmptyStackException, which is swallowed here so an empty
        // stack gives null; a cleared weak reference also gives null.
        synchronized (mActivityStack) {
            WeakReference<BaseActivity> activityRef = null;
            try {
                activityRef = mActivityStack.peek();
            } catch (Exception e) {
            }
            return activityRef == null ? null : activityRef.get();
        }
    }

    // 结束当前Activity（堆栈中最后一个压入的）
    public BaseActivity popActivity() {
        synchronized (mActivityStack) {
            BaseActivity activity = null;
            if (!mActivityStack.isEmpty()) {
                WeakReference<BaseActivity> activityRef = mActivityStack.pop();
                if (activityRef != null) {
                    activity = activityRef.get();
                }
            }
            return activity;
        }
    }

    /**
     * Matches by identity and removes only the first match; the break right after remove ends the
     * loop before the iterator's next step could see the changed stack.
     */
    public void removeActivity(BaseActivity activity) {
        synchronized (mActivityStack) {
            for (WeakReference<BaseActivity> ref : mActivityStack) {
                BaseActivity act = ref.get();
                if (act != null && act == activity) {
                    mActivityStack.remove(ref);
                    break;
                }
            }
        }
    }

    /**
     * Pops every entry without calling finish, so the screens stay open and are only no longer
     * tracked.
     */
    public void clearAllActivity() {
        synchronized (mActivityStack) {
            while (!mActivityStack.isEmpty()) {
                popActivity();
            }
            mActivityStack.clear();
        }
    }

    /**
     * Pops from the top, so the most recently added screen is finished first; popActivity takes
     * the same lock again, which Java monitors allow, and collected entries are popped and
     * skipped.
     */
    public void killAll() {
        synchronized (mActivityStack) {
            while (!mActivityStack.isEmpty()) {
                BaseActivity activity = popActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    // 结束指定Activity
    // 根据Activity类文件名来结束Activity
    public void finishActivity(String className) {
        synchronized (mActivityStack) {
            for (WeakReference<BaseActivity> ref : mActivityStack) {
                BaseActivity activity = ref.get();
                if (activity != null
                        && activity.getClass().getSimpleName().equals(className)) {
                    mActivityStack.remove(ref);
                    activity.finish();
                    break;
                }
            }
        }
    }

    // 返回指定的Activity
    public BaseActivity findActivity(String className) {
        synchronized (mActivityStack) {
            for (WeakReference<BaseActivity> ref : mActivityStack) {
                BaseActivity activity = ref.get();
                if (activity != null
                        && activity.getClass().getSimpleName().equals(className)) {
                    return activity;
                }
            }
        }
        return null;
    }

    // 获取Activity栈
    public static Stack<WeakReference<BaseActivity>> getActivityStack() {
        return mActivityStack;
    }

    /**
     * 重新启动app
     */
    public void onRestartApp(Context context) {
        UserPreferenceUtil.getInstance().clearAll();
        killAll();
        UIHelper.startMain(context, MainActivity.TAB_MAIN);
    }
}

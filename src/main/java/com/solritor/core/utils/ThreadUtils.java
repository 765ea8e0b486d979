/*
 * Schedules Runnables onto the main thread, the calling thread's Looper, a given Handler or a new
 * thread, and wraps interface implementations so their void methods run on the main thread. The
 * main Looper's thread and a Handler bound to it are captured once when the class loads.
 * isMainThread compares against that thread, and runOnMainThread either runs inline or posts
 * through that shared Handler. runThenOnMainThread and createMainThreadProxy both build on
 * runOnMainThread. cancelMainThreadCallbacks can only remove work that went through the shared
 * main Handler.
 */
package com.solritor.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 线程工具类<br>
 *
 */
public final class ThreadUtils {
    private static Handler mainHandler;
    private static Thread mainThread;

    static {
        Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        mainHandler = new Handler(mainLooper);
    }

    /**
     * 是否是MainThread
     */
    public static boolean isMainThread() {
        return mainThread == Thread.currentThread();
    }

    /**
     * post一个Runnable到当前线程的Looper
     */
    public static void postToCurrentLooper(Runnable r) {
        // The calling thread must already have a prepared Looper; on a plain thread
        // Looper.myLooper() gives null and no Handler can be bound to it.
        new Handler(Looper.myLooper()).post(r);
    }

    /**
     * 延迟post一个Runnable到当前线程的Looper
     */
    public static void postToCurrentLooperDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.myLooper()).postDelayed(r, delayMillis);
    }

    /**
     * post一个Runnable
     */
    public static void postToHandler(Handler handler, Runnable r) {
        handler.post(r);
    }

    /**
     * post一个Runing
     */
    public static void postToHandlerDelayed(Handler handler, Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /**
     * 运行在MainThread
     */
    public static void runOnMainThread(Runnable r) {
        // On the main thread the Runnable runs synchronously before this returns and so can never
        // be cancelled; from any other thread it is queued and runs later.
        if (isMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * 运行在MainThread
     *
     * @param delayMillis in milliseconds
     */
    public static void runOnMainThreadDelayed(Runnable r, long delayMillis) {
        // This always posts, even when called from the main thread, so the Runnable never runs
        // inline here.
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * 运行在新的线程上
     */
    public static void runOnNewThread(Runnable r) {
        new Thread(r).start();
    }

    /**
     * 运行第一个Runnable在子线程，再运行第二个Runnable在主线程或者子线程（该方法不一定在主线程上运行）
     */
    public static void runThenOnMainThread(final Runnable first, final Runnable second,
            final boolean onMainThread) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // second starts only after first returns; if first throws, the worker thread ends
                // and second never runs.
                first.run();

                if (onMainThread) {
                    ThreadUtils.runOnMainThread(second);
                } else {
                    second.run();
                }
            }
        }).start();
    }

    /**
     * 取消在主线程运行的回调
     */
    public static void cancelMainThreadCallbacks(Runnable r) {
        // Only pending posts of this exact Runnable instance in the main Handler's queue are
        // removed; a run already started, or one done inline by runOnMainThread, is unaffected.
        mainHandler.removeCallbacks(r);
    }

    /**
     * 使得接口的所有方法都运行在主线程上<br>
     * 注意
     * 只有返回值是void的方法才取保所有得方法都运行在主线程上
     */
    @SuppressWarnings("unchecked")
    public static <T> T createMainThreadProxy(final Class<T> interfaceClass, final T object) {
        // Without an interface or a target no proxy can be built, so the object passed in is
        // handed back unwrapped.
        if (interfaceClass == null) {
            DebugLog.debug("createMainThreadCallback Fail, interfaceClass should not be null");
            return object;
        }

        if (object == null) {
            DebugLog.debug("createMainThreadCallback Fail, interfaceClass should not be null");
            return object;
        }

        Object proxy = Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[]{
                interfaceClass
        }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args)
                    throws IllegalAccessException, InvocationTargetException {
                // Void calls go through runOnMainThread and the proxy returns null at once, so the
                // caller does not wait for the target and exceptions thrown by the target are only
                // printed, never rethrown.
                if (method.getReturnType().equals(void.class)) {
                    ThreadUtils.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            method.setAccessible(true);

                            try {
                                method.invoke(object, args);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return null;
                } else {
                    DebugLog.error("createMainThreadCallback Error, the returntype of " + method.getName() + " should be void");
                    // Non-void methods, such as hashCode or toString, run on the calling thread
                    // and their result is returned directly.
                    return method.invoke(object, args);
                }
            }
        });

        return (T) proxy;
    }

}

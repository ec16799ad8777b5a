/*
 * Event bus keyed by a channel class, with the handler lists in one static map guarded by the
 * class lock. add registers a handler once per channel, and remove drops it from every channel.
 * notifyEvent copies the channel's list under the lock and dispatches outside it, so handlers run
 * without the lock and may add or remove handlers. dispatch walks the handler's class chain up to
 * CallbackHandler and invokes each public method whose MessageHandler id equals the event and
 * whose parameters fit the arguments. An exception from a handler reaches notifyEvent's caller and
 * the remaining handlers for that event do not run.
 */
package com.welvavan.sdk.framework.base.notification;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event bus: handlers register on a channel class; an event with an id reaches each registered
 * handler's public methods annotated with that id whose parameters fit the arguments.
 */
public class EventNotifyCenter {

    /**
     * RUNTIME retention lets dispatch see the annotation through getAnnotation.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    /**
     * Every read and write happens under the EventNotifyCenter class lock.
     */
    private static final Map<Class<?>, List<CallbackHandler>> sHandlers = new HashMap<Class<?>, List<CallbackHandler>>();

    public static synchronized void add(Class<?> channel, CallbackHandler handler) {
        List<CallbackHandler> list = sHandlers.get(channel);
        if (list == null) {
            list = new ArrayList<CallbackHandler>();
            sHandlers.put(channel, list);
        }
        // contains uses equals, so adding the same handler twice is a no-op and it gets each event
        // once.
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    /** Removes the handler from every channel. */
    public static synchronized void remove(CallbackHandler handler) {
        for (List<CallbackHandler> list : sHandlers.values()) {
            list.remove(handler);
        }
    }

    /** Dispatches on the caller's thread. */
    public static void notifyEvent(Class<?> channel, int msg, Object... args) {
        List<CallbackHandler> copy;
        synchronized (EventNotifyCenter.class) {
            List<CallbackHandler> list = sHandlers.get(channel);
            if (list == null) {
                return;
            }
            // The copy lets a handler change the registrations during delivery without affecting
            // this pass.
            copy = new ArrayList<CallbackHandler>(list);
        }
        for (CallbackHandler handler : copy) {
            dispatch(handler, msg, args);
        }
    }

    /** Dispatches later on the main looper. */
    public static void notifyEventUiThread(final Class<?> channel, final int msg, final Object... args) {
        // Posts to the main looper and returns at once; handlers run later, on the main thread,
        // with the captured arguments.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyEvent(channel, msg, args);
            }
        });
    }

    private static void dispatch(CallbackHandler handler, int msg, Object[] args) {
        // Visits each class from the handler's own class up to, but not including,
        // CallbackHandler, so handler methods declared in superclasses are found as well.
        for (Class<?> c = handler.getClass(); c != null && c != CallbackHandler.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                MessageHandler annotation = method.getAnnotation(MessageHandler.class);
                // Methods that do not match are skipped without error, and an event that matches
                // nothing is dropped.
                if (annotation == null || annotation.message() != msg || !Modifier.isPublic(method.getModifiers())
                        || !fits(method.getParameterTypes(), args)) {
                    continue;
                }
                // Needed when the declaring class is not public, for example an anonymous handler
                // class in another package, even though the method itself is public.
                method.setAccessible(true);
                try {
                    method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the handler's own exception so the caller sees it; a checked cause
                    // is wrapped in a RuntimeException.
                    Throwable cause = e.getCause();
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        // args is the varargs array: notifyEvent(channel, 1025, code, true) gives two arguments,
        // which fit onLoginResult(LoginCode, boolean).
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> type = params[i].isPrimitive() ? boxed(params[i]) : params[i];
            // A null argument fits any reference parameter but no primitive one. Primitives match
            // through their boxed type only, so a Boolean fits a boolean parameter, but an Integer
            // does not fit a long parameter.
            if (args[i] == null ? params[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Anything not listed above falls to Character, which is right for char.
     */
    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == long.class) {
            return Long.class;
        } else if (primitive == float.class) {
            return Float.class;
        } else if (primitive == double.class) {
            return Double.class;
        } else if (primitive == short.class) {
            return Short.class;
        } else if (primitive == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}

// Stand-in for xUtils 2's ViewUtils: binds @ViewInject fields and @OnClick / @OnItemClick methods by view id, by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Looks the ids up under root. Fields and methods of the handler's own classes are bound,
     * superclasses included, up to the first framework class. A view that is missing or does not
     * fit the field is logged and skipped.
     */
    public static void inject(Object handler, View root) {
        // Superclasses are walked here, while xUtils's ViewUtils reads only the declared fields
        // and methods of the handler's own class.
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    Log.w(TAG, "no view for " + c.getSimpleName() + "." + field.getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Throwable e) {
                    Log.e(TAG, "cannot inject " + c.getSimpleName() + "." + field.getName(), e);
                }
            }
            // Only @OnClick and @OnItemClick are wired here, while xUtils also handles other event
            // annotations such as @OnLongClick and @OnItemLongClick.
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(new EventListener(handler, method));
                        }
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    for (int id : onItemClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            setOnItemClickListener(view, new EventListener(handler, method));
                        }
                    }
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    /** The view need not be an AdapterView: any public setOnItemClickListener will do. */
    private static void setOnItemClickListener(View view, AdapterView.OnItemClickListener listener) {
        try {
            Method setter = view.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class);
            setter.invoke(view, listener);
        } catch (Exception e) {
            Log.e(TAG, "cannot set item click listener on " + view.getClass().getName(), e);
        }
    }

    private static final class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        private final Object handler;
        private final Method method;

        EventListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
            method.setAccessible(true);
        }

        @Override
        public void onClick(View v) {
            call(v);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            call(parent, view, position, id);
        }

        private void call(Object... args) {
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(handler);
                } else {
                    method.invoke(handler, args);
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the xUtils view-injection library, which no registry serves: only the members this app calls.
 * inject(handler, root) sets each @ViewInject field of the handler's class to root.findViewById(id), and
 * gives each view named by an @OnClick method a click listener that calls that method with the view.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Object handler, View root) {
        Class<?> type = handler.getClass();
        try {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    field.set(handler, root.findViewById(viewInject.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                method.setAccessible(true);
                InjectedClickListener listener = new InjectedClickListener(handler, method);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
        }
    }
}
